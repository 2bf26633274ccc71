package com.orange.labs.shoppingassistant.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

/**
 * A saved payment card. A card number is kept once: saving it again replaces it.
 */
@Entity(tableName = "cards", indices = @Index(value = "cardNumber", unique = true))
public class CardsEntity {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public Long cardNumber;
    public String expiryDate;
    public String holderName;
    public Integer cvv;

    public CardsEntity(Long cardNumber, String expiryDate, String holderName, Integer cvv) {
        this.cardNumber = cardNumber;
        this.expiryDate = expiryDate;
        this.holderName = holderName;
        this.cvv = cvv;
    }
}
