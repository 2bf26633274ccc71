/*
 * Sends login credentials, publishes the response body or an error message as single-shot events,
 * and marks the user as logged in through SharedPreferencesManager when the server accepts the
 * login. Login runs the request on the io scheduler and delivers on the Android main thread.
 * onNext always publishes the body, whatever its status code, and onError publishes only the
 * message text. The subscription joins the instance's CompositeDisposable.
 */
package com.orange.labs.shoppingassistant.cloud;

import android.util.Log;

import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;
import com.orange.labs.shoppingassistant.error.AppException;
import com.orange.labs.shoppingassistant.error.ErrorManager;
import com.orange.labs.shoppingassistant.model.LoginRequestBody;
import com.orange.labs.shoppingassistant.model.LoginResponsebody;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;

public class LoginRepositryCall {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private SingleLiveEvent<LoginResponsebody> requestBodySingleLiveEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<String> errorEvent = new SingleLiveEvent<>();

    private ServiceAPI serviceAPI;
    /**
     * Written only in onNext, and only to set the logged-in flag to true; this class never sets it
     * to false.
     */
    private SharedPreferencesManager sharedPrefmanager;

    public LoginRepositryCall(ServiceAPI serviceAPI, SharedPreferencesManager sharedPrefmanager) {
        this.serviceAPI = serviceAPI;
        this.sharedPrefmanager = sharedPrefmanager;
    }

    public void Login(LoginRequestBody login) {
        // The login body goes to loginRequest unchanged, and any error is shaped by
        // ErrorManager.wrap before it reaches onError.
        compositeDisposable.add(ErrorManager.wrap(serviceAPI.loginRequest(login)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                        subscribeWith(new DisposableObserver<LoginResponsebody>() {
                            @Override
                            public void onNext(LoginResponsebody responsebody) {
                                // The body is published before its status code is checked, so
                                // observers also receive bodies for rejected logins and must read
                                // getCodeStatus themselves.
                                requestBodySingleLiveEvent.setValue(responsebody);
                                // Set only for an accepted login (code 200), never for another code
                                // or in onError, so a failed login leaves the stored state unchanged.
                                if (responsebody.getCodeStatus() == HttpURLConnection.HTTP_OK) {
                                    sharedPrefmanager.setUserLogedIn(true);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The cast assumes the error is an AppException; any other
                                // Throwable would throw ClassCastException here instead of
                                // publishing a message.
                                AppException appException = (AppException) e;
                                errorEvent.setValue(appException.getErrorMessage());
                            }

                            @Override
                            public void onComplete() {
                                Log.d("abc", "onComplete: ");
                            }
                        }));
    }

    public SingleLiveEvent<LoginResponsebody> getLoginResponseBodySingleLiveEvent() {
        return requestBodySingleLiveEvent;
    }

    public SingleLiveEvent<String> getErrorFromAPI() {
        return errorEvent;
    }
}
