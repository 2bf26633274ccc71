package com.orange.labs.shoppingassistant.model;

/**
 * Answer of places/forgot and of the reset link: the server's message to show.
 */
public class ForgotResetPasswordResponseBody {

    private String message;

    public String getMessage() {
        return message;
    }
}
