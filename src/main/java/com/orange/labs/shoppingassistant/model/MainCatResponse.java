package com.orange.labs.shoppingassistant.model;

import java.util.ArrayList;

/**
 * The assistant's payload listing main categories.
 */
public class MainCatResponse {

    private ArrayList<MainCatItem> mainCategories;

    public ArrayList<MainCatItem> getMainCategories() {
        return mainCategories;
    }
}
