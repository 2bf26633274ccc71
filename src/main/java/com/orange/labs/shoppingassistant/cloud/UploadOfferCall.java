/*
 * Uploads a shop offer with its image as a multipart request and reports the outcome through two
 * events the UI observes. uploadOffer starts the request on an IO thread. A parsed response goes
 * to the offer response event and a failure's message goes to the error event, both set on the
 * main thread. The subscription of each call is kept in one shared CompositeDisposable.
 */
package com.orange.labs.shoppingassistant.cloud;

import android.util.Log;

import com.orange.labs.shoppingassistant.error.AppException;
import com.orange.labs.shoppingassistant.error.ErrorManager;
import com.orange.labs.shoppingassistant.model.UploadOfferResponseBody;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/*
In this UploadOffer repository we are making a
post call with part params including lng , lat , offerName , generalCategory , userId , image and shopName
Once post call is completed we get UploadOffer response and assign it to the observer responsible for
Updating the UI

 */
public class UploadOfferCall {
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private SingleLiveEvent<UploadOfferResponseBody> requestBodySingleLiveEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<String> errorEvent = new SingleLiveEvent<>();
    private String TAG = RegisterRepositoryCalls.class.getSimpleName();
    private ServiceAPI serviceAPI;


    public UploadOfferCall(ServiceAPI serviceAPI) {
        this.serviceAPI = serviceAPI;

    }


    public SingleLiveEvent<UploadOfferResponseBody> getUploadOfferResponseSingleLiveEvent() {
        return requestBodySingleLiveEvent;
    }

    public SingleLiveEvent<String> getErrorEvent() {
        return errorEvent;
    }


    /**
     * Arguments pass straight through, with lng first and lat second to match
     * ServiceAPI.uploadOffer. Swapping them would send the coordinates under the wrong part names.
     */
    public void uploadOffer(
            RequestBody lng,
            RequestBody lat,
            RequestBody offerName,
            RequestBody generalCateg,
            RequestBody userId,
            MultipartBody.Part img,
            RequestBody shopName) {

        // The upload runs on the IO scheduler and its result is observed on the main thread, so
        // the event setters below never run on the network thread.
        compositeDisposable.add(ErrorManager.wrap(serviceAPI.uploadOffer(lng,
                lat,
                offerName,
                generalCateg,
                userId,
                img,
                shopName)
                .subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<UploadOfferResponseBody>() {

                    // Retrofit emits a single response per request, so this event is set once per
                    // successful upload.
                    @Override
                    public void onNext(UploadOfferResponseBody uploadOfferResponseBody) {
                        // data handling
                        requestBodySingleLiveEvent.setValue(uploadOfferResponseBody);


                    }

                    @Override
                    public void onError(Throwable e) {
                        // passing the error message on to the observer
                        Log.e("ERRROR", e.getMessage() + "Found");
                        // Only the error message reaches observers of the error event.
                        AppException out = (AppException) e;
                        errorEvent.setValue(out.getErrorMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: ");
                    }
                }));


    }
}
