package com.orange.labs.shoppingassistant.model;

/**
 * A saved card as listed to its user: its id and number.
 */
public class RegisterCardsModel {

    private int id;
    private long cardNumber;

    public RegisterCardsModel(int id, long cardNumber) {
        this.id = id;
        this.cardNumber = cardNumber;
    }

    public int getId() {
        return id;
    }

    public long getCardNumber() {
        return cardNumber;
    }
}
