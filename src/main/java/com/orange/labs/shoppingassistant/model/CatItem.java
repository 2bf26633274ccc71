package com.orange.labs.shoppingassistant.model;

/**
 * A category the assistant offers, with its icon.
 */
public class CatItem {

    private String category;
    private String iconUrl;

    public String getCategory() {
        return category;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
