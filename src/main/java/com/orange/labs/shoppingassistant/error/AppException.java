package com.orange.labs.shoppingassistant.error;

/**
 * A failed call, carrying the message to show to the user.
 */
public class AppException extends Exception {

    private String errorMessage;

    public AppException(String errorMessage, Throwable cause) {
        super(errorMessage, cause);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
