/*
 * Links a profile screen to a cloud call that loads the user's profile and to a local database
 * that lists and deletes saved cards. Every action method starts work in a repository and returns
 * nothing; results come from the matching getter, which hands out that repository's event.
 * setRepositoryCalls must run first, because no method here checks for a missing repository.
 */
package com.orange.labs.shoppingassistant.viewmodel;

import android.arch.lifecycle.ViewModel;

import com.orange.labs.shoppingassistant.cloud.ProfileCloudRepoCall;
import com.orange.labs.shoppingassistant.db.RetrieveAndDeleteRepoCallDB;
import com.orange.labs.shoppingassistant.model.LoginResponsebody;
import com.orange.labs.shoppingassistant.model.RegisterCardsModel;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

import java.util.List;

public class UserProfileViewModel extends ViewModel {
    private ProfileCloudRepoCall profileCall;
    private RetrieveAndDeleteRepoCallDB retrieveAndDeleteRepoCallDB;

    public void setRepositoryCalls(ProfileCloudRepoCall profileCall, RetrieveAndDeleteRepoCallDB retrieveAndDeleteRepoCallDB) {
        this.profileCall = profileCall;
        this.retrieveAndDeleteRepoCallDB = retrieveAndDeleteRepoCallDB;
    }

    public SingleLiveEvent<LoginResponsebody> getProfileResponseBodySingleLiveEvent() {

        return profileCall.getProfileResponseLiveEvent();
    }

    /**
     * Returns nothing; the loaded profile arrives through getProfileResponseBodySingleLiveEvent.
     */
    public void getProfile(String userId) {
        profileCall.getProfile(userId);
    }

    //    ********** get and delete cards ***********//
    public SingleLiveEvent<List<RegisterCardsModel>> getCardsSingleLiveEventResponse() {

        return retrieveAndDeleteRepoCallDB.getCardsFromDB();
    }

    public void getRegisterCards(String userId) {
        retrieveAndDeleteRepoCallDB.retrieveRegisterCard(userId);

    }

    /**
     * Carries the Integer the database repository reports after deleteRegisterCard runs.
     */
    public SingleLiveEvent<Integer> getDeleteCardSingleLiveEventResponse() {
        return retrieveAndDeleteRepoCallDB.cardDeletedResponseLiveEvent();
    }

    /**
     * cardId is forwarded unchanged; observe getDeleteCardSingleLiveEventResponse for the outcome.
     */
    public void deleteRegisterCard(int cardId) {
        retrieveAndDeleteRepoCallDB.deleteCard(cardId);

    }

}
