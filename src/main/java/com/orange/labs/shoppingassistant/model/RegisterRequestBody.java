/*
 * Holds the sign-up form sent to places/registration: username, email, phone number, password and
 * its confirmation.
 */
package com.orange.labs.shoppingassistant.model;

/**
 * Body of places/registration. The phone number includes the country code.
 */
public class RegisterRequestBody {

    private String username;
    private String email;
    private String phoneNumber;
    private String password;
    /**
     * The confirmation is sent in the body next to the password, so the server receives both.
     */
    private String confirmPassword;

    public RegisterRequestBody(String username, String email, String phoneNumber, String password,
                               String confirmPassword) {
        this.username = username;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.confirmPassword = confirmPassword;
    }

    /**
     * Only the two passwords have getters; the other fields are only sent.
     */
    public String getPassword() {
        return password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }
}
