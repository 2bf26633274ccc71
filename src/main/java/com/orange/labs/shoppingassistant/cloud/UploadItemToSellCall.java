/*
 * Sends an item for sale to the backend as a multipart upload and turns the outcome into one of
 * two events for the UI. uploadItemToSell starts the request on an IO thread. The parsed response
 * lands in the upload result event, and any failure lands as a message in the error event, both
 * set on the main thread. Each call adds its subscription to one shared CompositeDisposable.
 */
package com.orange.labs.shoppingassistant.cloud;

import android.util.Log;

import com.orange.labs.shoppingassistant.error.AppException;
import com.orange.labs.shoppingassistant.error.ErrorManager;
import com.orange.labs.shoppingassistant.model.UploadItemToSellResponseBody;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/*
In this UploadItemToSell repository we are making a
post call with part params including lat , lng , itemDesc , quantity , userId , image , itemName and price
Once post call is completed we get UploadItemToSell response and assign it to the observer responsible for
Updating the UI

 */
public class UploadItemToSellCall {
    /**
     * Collects the subscription of every upload started through this instance.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private SingleLiveEvent<UploadItemToSellResponseBody> requestBodySingleLiveEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<String> errorEvent = new SingleLiveEvent<>();
    private String TAG = RegisterRepositoryCalls.class.getSimpleName();
    private ServiceAPI serviceAPI;


    public UploadItemToSellCall(ServiceAPI serviceAPI) {
        this.serviceAPI = serviceAPI;

    }


    public SingleLiveEvent<UploadItemToSellResponseBody> getUploadResultResponseSingleLiveEvent() {
        return requestBodySingleLiveEvent;
    }

    public SingleLiveEvent<String> getErrorEvent() {
        return errorEvent;
    }


    /**
     * Every argument is forwarded unchanged, in the order the ServiceAPI multipart method declares
     * its parts.
     */
    public void uploadItemToSell(RequestBody lat,
                                 RequestBody lng,
                                 RequestBody itemDesc,
                                 RequestBody quantity,
                                 RequestBody userId,
                                 MultipartBody.Part img,
                                 RequestBody itemName,
                                 RequestBody price) {

        // subscribeOn sits inside the wrap so the network call itself runs on the IO scheduler.
        // observeOn, placed after it, moves the observer callbacks to the Android main thread.
        compositeDisposable.add(ErrorManager.wrap(serviceAPI.uploadItemToSell(lat,
                lng,
                itemDesc,
                quantity,
                userId,
                img,
                itemName,
                price)
                .subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<UploadItemToSellResponseBody>() {

                    @Override
                    public void onNext(UploadItemToSellResponseBody uploadItemToSellResponseBody) {
                        // data handling
                        requestBodySingleLiveEvent.setValue(uploadItemToSellResponseBody);


                    }

                    @Override
                    public void onError(Throwable e) {
                        // passing the error message on to the observer
                        Log.e("ERRROR", e.getMessage() + "Found");
                        // The error event carries only the AppException's message, not the
                        // throwable itself.
                        AppException out = (AppException) e;
                        errorEvent.setValue(out.getErrorMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Nothing is published on completion, because the result was already set
                        // in onNext.
                        Log.d(TAG, "onComplete: ");
                    }
                }));


    }
}
