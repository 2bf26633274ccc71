/*
 * Names the offer and the voting user; one shape serves both the like and the dislike call.
 */
package com.orange.labs.shoppingassistant.model;

/**
 * Body of places/like and places/dislike.
 */
public class LikeDislikeRequestBody {

    private String offerId;
    private String userId;

    public LikeDislikeRequestBody(String offerId, String userId) {
        this.offerId = offerId;
        this.userId = userId;
    }
}
