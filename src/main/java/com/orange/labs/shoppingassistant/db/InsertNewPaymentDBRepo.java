package com.orange.labs.shoppingassistant.db;

import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

import io.reactivex.schedulers.Schedulers;

/**
 * Saves a card with its user and their link, off the main thread.
 */
public class InsertNewPaymentDBRepo {

    private SingleLiveEvent<Boolean> cardSaveStatus = new SingleLiveEvent<>();

    /**
     * Posts true once all three rows are stored, false when the database refused them.
     */
    public void saveCardToRoom(UserEntity user, CardsEntity card, UserCardEntity userCard) {
        Schedulers.io().scheduleDirect(() -> {
            try {
                AppDatabase database = AppDatabase.getInstance();
                database.runInTransaction(() -> {
                    database.cardsDao().insertUser(user);
                    database.cardsDao().insertCard(card);
                    database.cardsDao().insertUserCard(userCard);
                });
                cardSaveStatus.postValue(true);
            } catch (RuntimeException e) {
                cardSaveStatus.postValue(false);
            }
        });
    }

    public SingleLiveEvent<Boolean> getCardSaveStatus() {
        return cardSaveStatus;
    }
}
