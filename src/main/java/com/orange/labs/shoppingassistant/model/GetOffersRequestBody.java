package com.orange.labs.shoppingassistant.model;

/**
 * Body of places/offers: the shop whose offers are asked for, and the shopper's category.
 */
public class GetOffersRequestBody {

    private String shopName;
    private String category;

    public GetOffersRequestBody(String shopName, String category) {
        this.shopName = shopName;
        this.category = category;
    }
}
