package com.orange.labs.shoppingassistant;

/**
 * A validation error: the field it belongs to and the message to show under it.
 */
public class ErrorModel {

    private ErrorTypes errorType;
    private String message;

    public ErrorModel(ErrorTypes errorType, String message) {
        this.errorType = errorType;
        this.message = message;
    }

    public ErrorTypes getErrorType() {
        return errorType;
    }

    public String getMessage() {
        return message;
    }
}
