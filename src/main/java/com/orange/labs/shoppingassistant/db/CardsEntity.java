package com.orange.labs.shoppingassistant.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

/**
 * A saved payment card. A card number is kept once: saving it again replaces it. The security
 * code is never kept.
 */
@Entity(tableName = "cards", indices = @Index(value = "cardNumber", unique = true))
public class CardsEntity {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public Long cardNumber;
    public String expiryDate;
    public String holderName;

    public CardsEntity(Long cardNumber, String expiryDate, String holderName) {
        this.cardNumber = cardNumber;
        this.expiryDate = expiryDate;
        this.holderName = holderName;
    }
}
