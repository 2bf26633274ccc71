/*
 * Asks the service for the offers that match a GetOffersRequestBody and publishes either the
 * response body or an error message as single-shot events. getOffers runs the request on the io
 * scheduler, delivers on the Android main thread and keeps the subscription in the instance's
 * CompositeDisposable. getOffersResponse and getErrorEvent expose the same two events to every
 * caller, so the result of each call lands in the same place.
 */
package com.orange.labs.shoppingassistant.cloud;

import com.orange.labs.shoppingassistant.error.AppException;
import com.orange.labs.shoppingassistant.error.ErrorManager;
import com.orange.labs.shoppingassistant.model.GetOffersRequestBody;
import com.orange.labs.shoppingassistant.model.GetOffersResponseBody;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class GetOffersRepositryCall {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private SingleLiveEvent<GetOffersResponseBody> getOffersResponseBodySingleLiveEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<String> errorEvent = new SingleLiveEvent<>();

    private ServiceAPI serviceAPI;

    public GetOffersRepositryCall(ServiceAPI serviceAPI) {
        this.serviceAPI = serviceAPI;
    }

    public void getOffers(GetOffersRequestBody getOffersRequestBody) {
        // The request body goes to getOfferOfShop unchanged, and the errors are shaped by
        // ErrorManager.wrap before they reach onError.
        compositeDisposable.add(ErrorManager.wrap(serviceAPI.getOfferOfShop(getOffersRequestBody))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<GetOffersResponseBody>() {
                    @Override
                    public void onNext(GetOffersResponseBody getOffersResponseBody) {
                        // The whole response body is published; no filtering happens here.
                        getOffersResponseBodySingleLiveEvent.setValue(getOffersResponseBody);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The cast assumes the error arrives as an AppException; any other
                        // Throwable would throw ClassCastException here.
                        AppException appException = (AppException) e;
                        errorEvent.setValue(appException.getErrorMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Returns the event that only getOffers' onNext sets.
     */
    public SingleLiveEvent<GetOffersResponseBody> getOffersResponse() {
        return getOffersResponseBodySingleLiveEvent;
    }

    public SingleLiveEvent<String> getErrorEvent() {
        return errorEvent;
    }
}
