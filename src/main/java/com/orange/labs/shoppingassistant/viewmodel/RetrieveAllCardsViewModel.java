/*
 * Links a card-selection screen to two repositories: a local database one that loads a user's
 * saved cards and a cloud one that confirms a purchase. Requests and results are split:
 * callAllCardsFromDB and buyTheItemNow start work, and the matching getters return the
 * repositories' events that later carry the cards or the confirmation. setRepositoryCalls must run
 * first, since every other method dereferences the stored repositories.
 */
package com.orange.labs.shoppingassistant.viewmodel;

import android.arch.lifecycle.ViewModel;

import com.orange.labs.shoppingassistant.ErrorModel;
import com.orange.labs.shoppingassistant.cloud.ConfirmedBuyItemCloudRepo;
import com.orange.labs.shoppingassistant.db.RetrieveAndDeleteRepoCallDB;
import com.orange.labs.shoppingassistant.model.BuyConfirmationResponseBody;
import com.orange.labs.shoppingassistant.model.BuyItemRequestBody;
import com.orange.labs.shoppingassistant.model.RegisterCardsModel;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

import java.util.List;

public class RetrieveAllCardsViewModel extends ViewModel {
    private RetrieveAndDeleteRepoCallDB repoCallDB;
    private ConfirmedBuyItemCloudRepo confirmPaymentCall;
    SingleLiveEvent<ErrorModel> errorModelSingleLiveEvent;

    public void setRepositoryCalls(ConfirmedBuyItemCloudRepo confirmedBuyItemCall, RetrieveAndDeleteRepoCallDB repoCallDB) {
        this.confirmPaymentCall = confirmedBuyItemCall;
        this.repoCallDB = repoCallDB;
        errorModelSingleLiveEvent = new SingleLiveEvent<>();

    }

    /**
     * Returns nothing; observe getAllCardsFromDB to receive the list once the database repository
     * posts it.
     */
    public void callAllCardsFromDB(String userId) {
        repoCallDB.retrieveRegisterCard(userId);
    }

    public SingleLiveEvent<List<RegisterCardsModel>> getAllCardsFromDB() {

        return repoCallDB.getCardsFromDB();
    }

    public SingleLiveEvent<BuyConfirmationResponseBody> buyConfirmationResponse() {
        return confirmPaymentCall.getRequestBodySingleLiveEvent();
    }

    /**
     * The confirmation arrives later through buyConfirmationResponse, not as a return value.
     */
    public void buyTheItemNow(BuyItemRequestBody requestBody) {
        this.confirmPaymentCall.confirmBuyItem(requestBody);
    }
}
