package com.orange.labs.shoppingassistant.model;

/**
 * A main category the assistant offers.
 */
public class MainCatItem {

    private String category;

    public String getCategory() {
        return category;
    }
}
