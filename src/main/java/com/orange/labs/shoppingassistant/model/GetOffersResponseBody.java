package com.orange.labs.shoppingassistant.model;

/**
 * Answer of places/offers: the page that lists the shop's offers.
 */
public class GetOffersResponseBody {

    private String offersUrl;

    public String getOffersUrl() {
        return offersUrl;
    }
}
