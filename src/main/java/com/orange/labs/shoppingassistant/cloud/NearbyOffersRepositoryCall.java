/*
 * Requests nearby offers for a position and filter, then reports the list of offers or an error
 * message. getNearByOffers runs the request on the io scheduler and delivers on the Android main
 * thread. It writes results into the event the caller passes in, while errors go to this
 * instance's errorEvent. Errors and completion are logged, and the subscription is kept in the
 * instance's CompositeDisposable.
 */
package com.orange.labs.shoppingassistant.cloud;

import android.util.Log;

import com.orange.labs.shoppingassistant.error.AppException;
import com.orange.labs.shoppingassistant.error.ErrorManager;
import com.orange.labs.shoppingassistant.model.NearbyOffersResponseBody;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class NearbyOffersRepositoryCall {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Returned by getOffersResponse, but getNearByOffers writes to its parameter of the same name,
     * so this class never sets this field.
     */
    private SingleLiveEvent<List<NearbyOffersResponseBody>> requestBodySingleLiveEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<String> errorEvent = new SingleLiveEvent<>();
    private String TAG = RegisterRepositoryCalls.class.getSimpleName();


    private ServiceAPI serviceAPI;

    public NearbyOffersRepositoryCall(ServiceAPI serviceAPI) {
        this.serviceAPI = serviceAPI;
    }

    public SingleLiveEvent<String> getErrorEvent() {
        return errorEvent;
    }

    /**
     * The last parameter shadows the field, so results reach the event the caller passes.
     * Latitude, longitude and filterby are handed to RequestNearbyOffers unchanged.
     */
    public void getNearByOffers(Double locationLatitude, Double locationLongitude, String filterby, final SingleLiveEvent<List<NearbyOffersResponseBody>> requestBodySingleLiveEvent) {
        compositeDisposable.add(ErrorManager.wrap(serviceAPI.RequestNearbyOffers(locationLatitude, locationLongitude, filterby)
                .subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread()).
                        subscribeWith(new DisposableObserver<List<NearbyOffersResponseBody>>() {
                            @Override
                            public void onNext(List<NearbyOffersResponseBody> offersResponseBodies) {
                                // Refers to the parameter, not the field, because the parameter
                                // hides the field inside this method.
                                requestBodySingleLiveEvent.setValue(offersResponseBodies);

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Logging comes before the cast, so the raw message is recorded
                                // even if the cast below fails.
                                Log.e("ERRROR", e.getMessage() + "Found");
                                // The cast assumes the error is an AppException; any other
                                // Throwable throws ClassCastException here, and errorEvent stays
                                // unset.
                                AppException appException = (AppException) e;
                                errorEvent.setValue(appException.getErrorMessage());

                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");

                            }
                        }));
    }

    public SingleLiveEvent<List<NearbyOffersResponseBody>> getOffersResponse() {
        return requestBodySingleLiveEvent;
    }

}
