/*
 * Room row of users keyed by userId; only the id is @NonNull, so name may be null.
 */
package com.orange.labs.shoppingassistant.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A user who saved a card.
 */
@Entity(tableName = "users")
public class UserEntity {

    @PrimaryKey
    @NonNull
    public String userId;
    public String name;

    public UserEntity(@NonNull String userId, String name) {
        this.userId = userId;
        this.name = name;
    }
}
