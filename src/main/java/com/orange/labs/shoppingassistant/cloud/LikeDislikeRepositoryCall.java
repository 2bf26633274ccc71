/*
 * Sends like and dislike requests for an offer and reports each outcome. sendLike and sendDislike
 * use separate success events, so an observer can tell which action answered. Both feed one shared
 * errorEvent, so an error message alone does not show whether a like or a dislike failed. Both
 * methods run the request on the io scheduler, deliver on the Android main thread, log errors and
 * completion, and keep their subscriptions in the shared CompositeDisposable.
 */
package com.orange.labs.shoppingassistant.cloud;

import android.util.Log;

import com.orange.labs.shoppingassistant.error.AppException;
import com.orange.labs.shoppingassistant.error.ErrorManager;
import com.orange.labs.shoppingassistant.model.LikeDislikeRequestBody;
import com.orange.labs.shoppingassistant.model.LikeDislikeResponseBody;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class LikeDislikeRepositoryCall {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Set only by sendLike's onNext.
     */
    private SingleLiveEvent<LikeDislikeResponseBody> requestLikeBodySingleLiveEvent = new SingleLiveEvent<>();
    /**
     * Set only by sendDislike's onNext.
     */
    private SingleLiveEvent<LikeDislikeResponseBody> requestDislikeBodySingleLiveEvent = new SingleLiveEvent<>();

    /**
     * Shared by both actions, so observers cannot tell from this event which request failed.
     */
    private SingleLiveEvent<String> errorEvent = new SingleLiveEvent<>();
    /**
     * The tag is the simple name of RegisterRepositoryCalls, so the onComplete logs of this class
     * appear under that tag.
     */
    private String TAG = RegisterRepositoryCalls.class.getSimpleName();


    private ServiceAPI serviceAPI;

    public LikeDislikeRepositoryCall(ServiceAPI serviceAPI) {
        this.serviceAPI = serviceAPI;
    }

    public SingleLiveEvent<LikeDislikeResponseBody> getDislikeSingleLiveEvent() {
        return requestDislikeBodySingleLiveEvent;
    }


    public SingleLiveEvent<LikeDislikeResponseBody> getLikeSingleLiveEvent() {
        return requestLikeBodySingleLiveEvent;
    }

    public SingleLiveEvent<String> getErrorEvent() {
        return errorEvent;
    }

    public void sendLike(LikeDislikeRequestBody bodyLike) {
        // subscribeOn sits inside ErrorManager.wrap; the request still subscribes on the io
        // scheduler, and observeOn moves the callbacks to the main thread.
        compositeDisposable.add(ErrorManager.wrap(serviceAPI.likeOffer(bodyLike).subscribeOn(Schedulers.io())).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<LikeDislikeResponseBody>() {
                    @Override
                    public void onNext(LikeDislikeResponseBody responseBody) {
                        requestLikeBodySingleLiveEvent.setValue(responseBody);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logging comes before the cast, so the raw message is recorded even if
                        // the cast below fails.
                        Log.e("ERRROR", e.getMessage() + "Found");
                        // The cast assumes the error is an AppException; any other Throwable
                        // throws ClassCastException here, and errorEvent stays unset.
                        AppException appException = (AppException) e;
                        errorEvent.setValue(appException.getErrorMessage());

                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: ");
                    }
                }));
    }

    public void sendDislike(LikeDislikeRequestBody bodyDislike) {
        // Mirrors sendLike except that it calls dislikeOffer and publishes its success to the
        // dislike event.
        compositeDisposable.add(ErrorManager.wrap(serviceAPI.dislikeOffer(bodyDislike).subscribeOn(Schedulers.io())).
                observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<LikeDislikeResponseBody>() {
                    @Override
                    public void onNext(LikeDislikeResponseBody responseBody) {
                        requestDislikeBodySingleLiveEvent.setValue(responseBody);
                    }


                    @Override
                    public void onError(Throwable e) {
                        // Logging comes first here for the same reason as in sendLike, so the
                        // message survives a failing cast.
                        Log.e("ERRROR", e.getMessage() + "Found");
                        AppException appException = (AppException) e;
                        errorEvent.setValue(appException.getErrorMessage());

                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: ");

                    }
                }));
    }
}
