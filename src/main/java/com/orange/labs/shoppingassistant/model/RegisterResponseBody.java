/*
 * Reports only the server's codeStatus for a registration, which is zero when absent.
 */
package com.orange.labs.shoppingassistant.model;

/**
 * Answer of places/registration.
 */
public class RegisterResponseBody {

    private int codeStatus;

    public int getCodeStatus() {
        return codeStatus;
    }
}
