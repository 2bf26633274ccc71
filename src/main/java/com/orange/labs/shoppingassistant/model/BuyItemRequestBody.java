/*
 * Carries the item id, the quantity and the buyer's user id as the body of places/buy; only the
 * constructor sets them.
 */
package com.orange.labs.shoppingassistant.model;

/**
 * Body of places/buy.
 */
public class BuyItemRequestBody {

    private String itemId;
    private int quantity;
    private String userId;

    public BuyItemRequestBody(String itemId, int quantity, String userId) {
        this.itemId = itemId;
        this.quantity = quantity;
        this.userId = userId;
    }
}
