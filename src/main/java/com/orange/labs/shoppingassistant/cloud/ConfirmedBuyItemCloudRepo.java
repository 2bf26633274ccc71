/*
 * Sends a buy-item request body to the service and publishes either the confirmation body or an
 * error message as single-shot events. confirmBuyItem is the only method that starts work.
 * getRequestBodySingleLiveEvent and getErrorEvent return the same event objects for every call, so
 * repeated confirmations all report through them. The request subscribes on the io scheduler, and
 * its callbacks run on the Android main thread.
 */
package com.orange.labs.shoppingassistant.cloud;

import com.orange.labs.shoppingassistant.error.AppException;
import com.orange.labs.shoppingassistant.error.ErrorManager;
import com.orange.labs.shoppingassistant.model.BuyConfirmationResponseBody;
import com.orange.labs.shoppingassistant.model.BuyItemRequestBody;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class ConfirmedBuyItemCloudRepo {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private SingleLiveEvent<BuyConfirmationResponseBody> requestBodySingleLiveEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<String> errorEvent = new SingleLiveEvent<>();


    private ServiceAPI serviceAPI;

    public ConfirmedBuyItemCloudRepo(ServiceAPI serviceAPI) {
        this.serviceAPI = serviceAPI;
    }

    public SingleLiveEvent<String> getErrorEvent() {
        return errorEvent;
    }

    public void confirmBuyItem(BuyItemRequestBody buyItemRequestBody) {
        // subscribeOn is applied inside ErrorManager.wrap here, not after it; in RxJava the
        // placement still makes the upstream request subscribe on the io scheduler, and the later
        // observeOn still moves callbacks to the main thread.
        compositeDisposable.add(ErrorManager.wrap(serviceAPI.buyItemRequest(buyItemRequestBody).
                subscribeOn(Schedulers.io())).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BuyConfirmationResponseBody>() {
                    @Override
                    public void onNext(BuyConfirmationResponseBody confirmationResponseBody) {
                        // The confirmation body is published whole and unchanged.
                        requestBodySingleLiveEvent.setValue(confirmationResponseBody);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The cast assumes the error arrives as an AppException; any other
                        // Throwable would throw ClassCastException here, and the message would
                        // never be set.
                        AppException exception = (AppException) e;
                        errorEvent.setValue(exception.getErrorMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    public SingleLiveEvent<BuyConfirmationResponseBody> getRequestBodySingleLiveEvent() {
        return requestBodySingleLiveEvent;
    }
}
