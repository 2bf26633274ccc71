/*
 * Runs the card queries on RxJava's io scheduler and hands each result back through one of two
 * SingleLiveEvents, which observers reach through the getters. postValue delivers the value on the
 * main thread. Each call posts at most once, and a query that throws posts nothing.
 */
package com.orange.labs.shoppingassistant.db;

import com.orange.labs.shoppingassistant.model.RegisterCardsModel;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

import java.util.List;

import io.reactivex.schedulers.Schedulers;

/**
 * Lists a user's saved cards and deletes them, off the main thread.
 */
public class RetrieveAndDeleteRepoCallDB {

    private SingleLiveEvent<List<RegisterCardsModel>> cardsLiveEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<Integer> cardDeletedLiveEvent = new SingleLiveEvent<>();

    /**
     * Posts the user's cards, or an empty list when the user has none.
     */
    public void retrieveRegisterCard(String userId) {
        Schedulers.io().scheduleDirect(() ->
                cardsLiveEvent.postValue(AppDatabase.getInstance().cardsDao().getUserCards(userId)));
    }

    /**
     * Posts the number of cards deleted.
     */
    public void deleteCard(int cardId) {
        // Posts 1 when the card was removed and 0 when no card had that id.
        Schedulers.io().scheduleDirect(() ->
                cardDeletedLiveEvent.postValue(AppDatabase.getInstance().cardsDao().deleteCard(cardId)));
    }

    public SingleLiveEvent<List<RegisterCardsModel>> getCardsFromDB() {
        return cardsLiveEvent;
    }

    public SingleLiveEvent<Integer> cardDeletedResponseLiveEvent() {
        return cardDeletedLiveEvent;
    }
}
