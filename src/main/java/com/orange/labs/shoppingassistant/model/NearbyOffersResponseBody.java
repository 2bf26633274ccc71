/*
 * One community offer from the server: its id, shop, name and image, its like and dislike counts,
 * and whether the current user liked or disliked it. Nothing in this code sets the fields, so they
 * take their values from the parsed answer, left at zero and false when absent.
 */
package com.orange.labs.shoppingassistant.model;

/**
 * One community offer of places/community-offers.
 */
public class NearbyOffersResponseBody {

    private String _id;
    private String shopName;
    private String offerName;
    private String offerImage;
    private int numberOfLikes;
    private int numberOfDislikes;
    private boolean liked;
    private boolean disliked;

    public String get_id() {
        return _id;
    }

    public String getShopName() {
        return shopName;
    }

    public String getOfferName() {
        return offerName;
    }

    public String getOfferImage() {
        return offerImage;
    }

    public int getNumberOfLikes() {
        return numberOfLikes;
    }

    public int getNumberOfDislikes() {
        return numberOfDislikes;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isDisliked() {
        return disliked;
    }
}
