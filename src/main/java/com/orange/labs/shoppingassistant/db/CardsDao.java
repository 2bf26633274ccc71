/*
 * Room DAO that writes users, cards and user-card links with replace on conflict, lists one user's
 * cards by joining the links on the card number, and deletes a card by its id.
 */
package com.orange.labs.shoppingassistant.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.orange.labs.shoppingassistant.model.RegisterCardsModel;

import java.util.List;

@Dao
public interface CardsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(UserEntity user);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCard(CardsEntity card);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUserCard(UserCardEntity userCard);

    /**
     * The join uses the card number, not the id, so a card saved again under a new id still
     * matches its existing links.
     */
    @Query("SELECT cards.id, cards.cardNumber FROM cards INNER JOIN user_cards"
            + " ON user_cards.cardNumber = cards.cardNumber WHERE user_cards.userId = :userId")
    List<RegisterCardsModel> getUserCards(String userId);

    /**
     * Returns the number of rows deleted, 0 for an unknown id; the rows in user_cards are not
     * touched by this statement.
     */
    @Query("DELETE FROM cards WHERE id = :cardId")
    int deleteCard(int cardId);
}
