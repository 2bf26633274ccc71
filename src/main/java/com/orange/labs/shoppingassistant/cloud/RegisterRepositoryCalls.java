package com.orange.labs.shoppingassistant.cloud;

import android.util.Log;

import com.orange.labs.shoppingassistant.error.AppException;
import com.orange.labs.shoppingassistant.error.ErrorManager;
import com.orange.labs.shoppingassistant.model.RegisterRequestBody;
import com.orange.labs.shoppingassistant.model.RegisterResponseBody;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/*
In this Register repository we are making a
post call with register body which contains all params,
Once post call is completed we get Register response and assign it to the observer responsible for
Updating the UI

 */
public class RegisterRepositoryCalls {
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private SingleLiveEvent<RegisterResponseBody> requestBodySingleLiveEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<String> errorEvent = new SingleLiveEvent<>();
    private String TAG = RegisterRepositoryCalls.class.getSimpleName();
    private ServiceAPI serviceAPI;

    public RegisterRepositoryCalls(ServiceAPI serviceAPI) {
        this.serviceAPI = serviceAPI;
    }

    public void registerLive(RegisterRequestBody registerRequestBody) {
        // errors of the network call are wrapped by the error manager and delivered as AppException
        compositeDisposable.add(ErrorManager.wrap(serviceAPI.registerRequest(registerRequestBody)
                .subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<RegisterResponseBody>() {
                    @Override
                    public void onNext(RegisterResponseBody registerResponseBody) {
                        // data handling
                        requestBodySingleLiveEvent.setValue(registerResponseBody);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // passing the error message on to the observer
                        AppException out = (AppException) e;
                        errorEvent.setValue(out.getErrorMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: ");
                    }
                }));


    }

    public SingleLiveEvent<RegisterResponseBody> getRegisterResponseSingleLiveEvent() {
        return requestBodySingleLiveEvent;
    }

    public SingleLiveEvent<String> getErrorEvent() {
        return errorEvent;
    }
}
