/*
 * Requests a user's profile by userId and reports the result through single-shot events.
 * getProfile turns the id into a request path, runs the request on the io scheduler and delivers
 * on the Android main thread, keeping the subscription in the instance's CompositeDisposable.
 * getProfileResponseLiveEvent and getErrorEvent return the same events for every call, so each
 * profile load reports through them.
 */
package com.orange.labs.shoppingassistant.cloud;

import com.orange.labs.shoppingassistant.error.AppException;
import com.orange.labs.shoppingassistant.error.ErrorManager;
import com.orange.labs.shoppingassistant.model.LoginResponsebody;
import com.orange.labs.shoppingassistant.model.RegisterCardsModel;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Loads the profile for a user and publishes the result, typed as LoginResponsebody, or the error
 * message as single-shot events.
 */
public class ProfileCloudRepoCall {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private SingleLiveEvent<LoginResponsebody> getProfileBodySingleLiveEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<List<RegisterCardsModel>> getRegisteredCardsSingleLiveEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<String> errorEvent = new SingleLiveEvent<>();

    private ServiceAPI serviceAPI;

    public ProfileCloudRepoCall(ServiceAPI serviceAPI) {
        this.serviceAPI = serviceAPI;
    }


    /**
     * The path is built by prefixing userId. For example, userId "42" becomes "places/42". A
     * null userId yields "places/null".
     */
    public void getProfile(String userId) {
        // The built path is the only argument to the service, so the user is chosen by this string
        // alone.
        compositeDisposable.add(ErrorManager.wrap(serviceAPI.getProfile("places/" + userId)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<LoginResponsebody>() {
                    @Override
                    public void onNext(LoginResponsebody responsebody) {
                        // The whole response body is published as it arrives.
                        getProfileBodySingleLiveEvent.setValue(responsebody);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The cast assumes the error is an AppException; any other Throwable would
                        // throw ClassCastException here, and errorEvent would stay unset.
                        AppException appException = (AppException) e;
                        errorEvent.setValue(appException.getErrorMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Returns the event that only getProfile's onNext sets.
     */
    public SingleLiveEvent<LoginResponsebody> getProfileResponseLiveEvent() {
        return getProfileBodySingleLiveEvent;
    }


    public SingleLiveEvent<String> getErrorEvent() {
        return errorEvent;
    }


}
