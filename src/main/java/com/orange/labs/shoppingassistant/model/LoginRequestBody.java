/*
 * Carries the email and password posted to places/login, fixed at construction and read back
 * through the getters.
 */
package com.orange.labs.shoppingassistant.model;

/**
 * Body of places/login.
 */
public class LoginRequestBody {

    private String email;
    private String password;

    public LoginRequestBody(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
