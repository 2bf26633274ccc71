package com.orange.labs.shoppingassistant.model;

/**
 * A chat bubble. Id "1" marks the user's own message, any other id the assistant's.
 */
public class BotAndSelfMessageModel {

    private String message;
    private String id;

    public BotAndSelfMessageModel(String message, String id) {
        this.message = message;
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }
}
