/*
 * Holds the items of places/nearby-items; the list stays null when the answer lacks it.
 */
package com.orange.labs.shoppingassistant.model;

import java.util.List;

/**
 * Answer of places/nearby-items.
 */
public class BuyNowResponse {

    private List<DirectBuyNearestResponse> nearestItems;

    public List<DirectBuyNearestResponse> getNearestItems() {
        return nearestItems;
    }
}
