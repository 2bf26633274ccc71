/*
 * Fetches the buy-now list for a latitude and longitude pair, then publishes either the nearest
 * items or an error message through two single-shot events. buyNowCloudCall runs the service
 * request on the io scheduler and delivers its callbacks on the Android main thread. The
 * subscription is kept in the instance's CompositeDisposable. The getters hand out the same two
 * event objects for every call, so repeated calls all report through them.
 */
package com.orange.labs.shoppingassistant.cloud;

import com.orange.labs.shoppingassistant.error.AppException;
import com.orange.labs.shoppingassistant.error.ErrorManager;
import com.orange.labs.shoppingassistant.model.BuyNowResponse;
import com.orange.labs.shoppingassistant.model.DirectBuyNearestResponse;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BuyNowRepositryCall {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Holds only the nearest-items list taken out of each BuyNowResponse, not the whole response.
     */
    private SingleLiveEvent<List<DirectBuyNearestResponse>> requestBodySingleLiveEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<String> errorEvent = new SingleLiveEvent<>();

    private ServiceAPI serviceAPI;

    public BuyNowRepositryCall(ServiceAPI serviceAPI) {
        this.serviceAPI = serviceAPI;
    }

    /**
     * Both coordinates are handed to RequestBuyNowList unchanged; no range check is made here.
     */
    public void buyNowCloudCall(Double locationLatitude, Double locationLongitude) {
        compositeDisposable.add(ErrorManager.wrap(serviceAPI.RequestBuyNowList(locationLatitude, locationLongitude))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BuyNowResponse>() {
                    @Override
                    public void onNext(BuyNowResponse directBuyIntentResponse) {
                        // Only getNearestItems() of the response reaches observers, and any other
                        // field of BuyNowResponse is dropped at this point.
                        requestBodySingleLiveEvent.setValue(directBuyIntentResponse.getNearestItems());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The cast relies on every error that reaches here being an AppException;
                        // any other Throwable would make this line throw ClassCastException
                        // instead of setting errorEvent.
                        AppException appException = (AppException) e;
                        errorEvent.setValue(appException.getErrorMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    public SingleLiveEvent<List<DirectBuyNearestResponse>> getBuyNowResponseSingleEvent() {
        return requestBodySingleLiveEvent;
    }

    public SingleLiveEvent<String> getErrorEvent() {
        return errorEvent;
    }
}
