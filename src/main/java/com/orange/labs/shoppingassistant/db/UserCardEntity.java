/*
 * Room row of user_cards pairing a user id with a card number; the two-column key lets one user
 * hold many cards but each pair only once.
 */
package com.orange.labs.shoppingassistant.db;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

/**
 * Links a user to one of the cards.
 */
@Entity(tableName = "user_cards", primaryKeys = {"userId", "cardNumber"})
public class UserCardEntity {

    @NonNull
    public Long cardNumber;
    @NonNull
    public String userId;

    public UserCardEntity(@NonNull Long cardNumber, @NonNull String userId) {
        this.cardNumber = cardNumber;
        this.userId = userId;
    }
}
