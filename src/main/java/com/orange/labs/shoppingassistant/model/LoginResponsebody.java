package com.orange.labs.shoppingassistant.model;

/**
 * Answer of places/login and of the profile call places/{userId}: a status code, the server's
 * message and the user.
 */
public class LoginResponsebody {

    private int codeStatus;
    private String message;
    private User user;

    public int getCodeStatus() {
        return codeStatus;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }

    public static class User {
        private String userId;
        private String username;
        private String email;
        private String phoneNumber;

        public String getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public String getEmail() {
            return email;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }
}
