package com.orange.labs.shoppingassistant.model;

import java.io.Serializable;

/**
 * An item for sale near the shopper. It travels to the item details screen inside an Intent.
 */
public class DirectBuyNearestResponse implements Serializable {

    private String _id;
    private String itemName;
    private String itemDesc;
    private int quantity;
    private double price;
    private String itemImageFullLink;

    public String get_id() {
        return _id;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public String getItemImageFullLink() {
        return itemImageFullLink;
    }
}
