/*
 * Drives two password flows against the service: a forgot-password request and a reset-password
 * request. Each flow has its own success event and its own error event. Both methods run the call
 * on the io scheduler, deliver on the Android main thread and add the subscription to one shared
 * CompositeDisposable. forgotPassword reports through getForgotPasswordResponse and
 * getErrorFromAPI, while ResetPassword reports through getResetPasswordResponse and
 * getResetPasswordErrorEvent. An observer of one pair therefore never sees the other flow's
 * outcome, even though both flows carry the same ForgotResetPasswordResponseBody type.
 */
package com.orange.labs.shoppingassistant.cloud;

import com.orange.labs.shoppingassistant.error.AppException;
import com.orange.labs.shoppingassistant.error.ErrorManager;
import com.orange.labs.shoppingassistant.model.ForgotPasswordRequestBody;
import com.orange.labs.shoppingassistant.model.ForgotResetPasswordResponseBody;
import com.orange.labs.shoppingassistant.model.ResetPasswordRequestBody;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class ForgotPasswordRepositryCall {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Success event for forgotPassword only; it is returned by getForgotPasswordResponse.
     */
    private SingleLiveEvent<ForgotResetPasswordResponseBody> requestBodySingleLiveEvent = new SingleLiveEvent<>();
    /**
     * Error event for forgotPassword only; it is returned by getErrorFromAPI, which reset failures
     * never reach.
     */
    private SingleLiveEvent<String> errorEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<ForgotResetPasswordResponseBody> resetPasswordResponseBodySingleLiveEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<String> resetPasswordErrorEvent = new SingleLiveEvent<>();

    private ServiceAPI serviceAPI;

    public ForgotPasswordRepositryCall(ServiceAPI serviceAPI) {
        this.serviceAPI = serviceAPI;
    }

    /**
     * The request body goes to forgotPasswordRequest as given, and the response body is published
     * whole.
     */
    public void forgotPassword(ForgotPasswordRequestBody forgotPasswordRequestBody) {
        compositeDisposable.add(ErrorManager.wrap(serviceAPI.forgotPasswordRequest(forgotPasswordRequestBody))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ForgotResetPasswordResponseBody>() {
                    @Override
                    public void onNext(ForgotResetPasswordResponseBody forgotPasswordResponseBody) {
                        requestBodySingleLiveEvent.setValue(forgotPasswordResponseBody);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The cast assumes the error is an AppException; any other Throwable would
                        // throw ClassCastException here instead of setting errorEvent.
                        AppException appException = (AppException) e;
                        errorEvent.setValue(appException.getErrorMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }


    /**
     * The reset link is passed to the service as the request's URL, beside the body. Results and
     * errors go only to the reset events, not the forgot-password ones.
     */
    public void ResetPassword(String url, ResetPasswordRequestBody resetPasswordRequestBody) {
        compositeDisposable.add(ErrorManager.wrap(serviceAPI.resetPassword(url, resetPasswordRequestBody)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ForgotResetPasswordResponseBody>() {
                    @Override
                    public void onNext(ForgotResetPasswordResponseBody responseBody) {
                        resetPasswordResponseBodySingleLiveEvent.setValue(responseBody);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppException appException = (AppException) e;
                        // Uses the same AppException cast assumption as forgotPassword; only the
                        // message text is published, and the exception itself is dropped.
                        resetPasswordErrorEvent.setValue(appException.getErrorMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }


    /**
     * Returns the event set only by ResetPassword's onNext.
     */
    public SingleLiveEvent<ForgotResetPasswordResponseBody> getResetPasswordResponse() {
        return resetPasswordResponseBodySingleLiveEvent;
    }

    public SingleLiveEvent<String> getResetPasswordErrorEvent() {
        return resetPasswordErrorEvent;
    }

    /**
     * Returns the event set only by forgotPassword's onNext.
     */
    public SingleLiveEvent<ForgotResetPasswordResponseBody> getForgotPasswordResponse() {
        return requestBodySingleLiveEvent;
    }


    public SingleLiveEvent<String> getErrorFromAPI() {
        return errorEvent;
    }
}
