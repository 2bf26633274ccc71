/*
 * Wraps the categories list of an assistant payload; it is null when the payload omits it.
 */
package com.orange.labs.shoppingassistant.model;

import java.util.ArrayList;

/**
 * The assistant's payload listing categories.
 */
public class CategoryResponse {

    private ArrayList<CatItem> categories;

    public ArrayList<CatItem> getCategories() {
        return categories;
    }
}
