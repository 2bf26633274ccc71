/*
 * Thin view model for saving a payment card. It passes the user, card and user-card link entities
 * to InsertNewPaymentDBRepo and exposes the repository's save-status event. setRepositoryCalls
 * must run first, because it stores the repository and creates the error event.
 */
package com.orange.labs.shoppingassistant.viewmodel;

import android.arch.lifecycle.ViewModel;

import com.orange.labs.shoppingassistant.ErrorModel;
import com.orange.labs.shoppingassistant.db.CardsEntity;
import com.orange.labs.shoppingassistant.db.InsertNewPaymentDBRepo;
import com.orange.labs.shoppingassistant.db.UserCardEntity;
import com.orange.labs.shoppingassistant.db.UserEntity;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

public class InsertPaymentCardViewModel extends ViewModel {

    SingleLiveEvent<ErrorModel> errorModelSingleLiveEvent;
    private InsertNewPaymentDBRepo insertNewPaymentDBRepo;

    public void setRepositoryCalls(InsertNewPaymentDBRepo repositoryCalls) {


        this.insertNewPaymentDBRepo = repositoryCalls;
        errorModelSingleLiveEvent = new SingleLiveEvent<>();
    }


    public SingleLiveEvent<ErrorModel> errorValidateData() {
        return errorModelSingleLiveEvent;
    }



    /**
     * The outcome comes back through getCardSaveStatus, not as a return value.
     */
    public void insertCardInRoom(UserEntity user, CardsEntity cards, UserCardEntity userCard) {
        insertNewPaymentDBRepo.saveCardToRoom(user,cards,userCard);
    }

    public SingleLiveEvent<Boolean> getCardSaveStatus(){
        return insertNewPaymentDBRepo.getCardSaveStatus();
    }

}
