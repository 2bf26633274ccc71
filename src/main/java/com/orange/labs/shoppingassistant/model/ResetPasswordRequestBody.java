package com.orange.labs.shoppingassistant.model;

/**
 * Body posted to the reset link: the new password, twice.
 */
public class ResetPasswordRequestBody {

    private String password;
    private String confirmPassword;

    public ResetPasswordRequestBody(String password, String confirmPassword) {
        this.password = password;
        this.confirmPassword = confirmPassword;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }
}
