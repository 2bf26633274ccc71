package com.orange.labs.shoppingassistant.model;

/**
 * Answer of places/like and places/dislike. The app acts on its arrival and reads none of its fields.
 */
public class LikeDislikeResponseBody {
}
