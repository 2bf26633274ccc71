package com.orange.labs.shoppingassistant.model;

/**
 * Body of places/forgot: the mail the reset link goes to.
 */
public class ForgotPasswordRequestBody {

    private String mail;

    public ForgotPasswordRequestBody(String mail) {
        this.mail = mail;
    }

    public String getMail() {
        return mail;
    }
}
