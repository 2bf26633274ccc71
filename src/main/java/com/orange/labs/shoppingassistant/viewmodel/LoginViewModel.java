/*
 * Validates the login form and passes a valid LoginRequestBody to the injected LoginRepositryCall.
 * Errors found at submit time go to one event, while the live per-field checks post to separate
 * email and password events, so each field can show its own message. The login response and API
 * error events belong to the repository. setRepositoryCalls must run before any other method,
 * because it stores the repository and creates all three events.
 */
package com.orange.labs.shoppingassistant.viewmodel;

import android.arch.lifecycle.ViewModel;

import com.orange.labs.shoppingassistant.ErrorModel;
import com.orange.labs.shoppingassistant.ErrorTypes;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.cloud.LoginRepositryCall;
import com.orange.labs.shoppingassistant.model.LoginRequestBody;
import com.orange.labs.shoppingassistant.model.LoginResponsebody;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;
import com.orange.labs.shoppingassistant.util.TextUtils;

public class LoginViewModel extends ViewModel {

    SingleLiveEvent<ErrorModel> errorModelSingleLiveEvent;
    SingleLiveEvent<ErrorModel> emailValidateSingleLiveEvent;
    SingleLiveEvent<ErrorModel> passwordValidateSinleLiveEvent;
    private LoginRepositryCall repositoryCall;

    public void setRepositoryCalls(LoginRepositryCall repositoryCalls) {


        this.repositoryCall = repositoryCalls;
        errorModelSingleLiveEvent = new SingleLiveEvent<>();
        emailValidateSingleLiveEvent = new SingleLiveEvent<>();
        passwordValidateSinleLiveEvent = new SingleLiveEvent<>();
    }


    public SingleLiveEvent<ErrorModel> errorValidateData() {
        return errorModelSingleLiveEvent;
    }

    public SingleLiveEvent<ErrorModel> getEmailValidateSingleLiveEvent() {
        return emailValidateSingleLiveEvent;
    }

    public SingleLiveEvent<ErrorModel> getPasswordValidateSingleLiveEvent() {
        return passwordValidateSinleLiveEvent;
    }

    /**
     * Checks run in order with early returns, so only one error is posted at a time: empty email,
     * then bad email format, then empty password. Password length is not checked here; the
     * 6-character minimum exists only in validatePassword.
     */
    public void userLogin(LoginRequestBody loginRequestBody) {

        if (TextUtils.isEmptyString(loginRequestBody.getEmail())) {
            errorModelSingleLiveEvent.setValue(
                    new ErrorModel(ErrorTypes.MAIL, TextUtils.getString(R.string.text_cant_blank)));
            return;
        }
        if (!TextUtils.validateEmail(loginRequestBody.getEmail())) {
            errorModelSingleLiveEvent.setValue(
                    new ErrorModel(ErrorTypes.MAIL, TextUtils.getString(R.string.email_format_incorrect)));
            return;
        }


        if (TextUtils.isEmptyString(loginRequestBody.getPassword())) {
            errorModelSingleLiveEvent.setValue(
                    new ErrorModel(ErrorTypes.PASSWORD, TextUtils.getString(R.string.text_cant_blank)));
            return;
        }

        repositoryCall.Login(loginRequestBody);
    }

    /**
     * A valid email posts null, which tells the observer there is no error to show under the
     * field.
     */
    public void validateEmail(String email) {

        if (TextUtils.isEmptyString(email)) {
            emailValidateSingleLiveEvent.setValue(
                    new ErrorModel(ErrorTypes.MAIL, TextUtils.getString(R.string.text_cant_blank)));
        } else if (!TextUtils.validateEmail(email)) {
            emailValidateSingleLiveEvent.setValue(
                    new ErrorModel(ErrorTypes.MAIL, TextUtils.getString(R.string.email_format_incorrect)));
        } else {
            emailValidateSingleLiveEvent.setValue(null);
        }
    }


    /**
     * Uses the same order as the email check: empty first, then fewer than 6 characters (for
     * example "12345" is rejected); a valid password posts null.
     */
    public void validatePassword(String password) {


        if (TextUtils.isEmptyString(password)) {
            passwordValidateSinleLiveEvent.setValue(
                    new ErrorModel(ErrorTypes.PASSWORD, TextUtils.getString(R.string.text_cant_blank)));
        } else if (password.length() < 6) {
            passwordValidateSinleLiveEvent.setValue(
                    new ErrorModel(ErrorTypes.PASSWORD, TextUtils.getString(R.string.password_length_short)));
        } else {
            passwordValidateSinleLiveEvent.setValue(null);
        }
    }


    public SingleLiveEvent<LoginResponsebody> getRequestBodySingleLiveEvent() {

        if (repositoryCall == null) {
            throw new RuntimeException("you should  provide repo first");

        }
        return repositoryCall.getLoginResponseBodySingleLiveEvent();
    }

    /**
     * Unlike the getter above, this has no guard, so setRepositoryCalls must have run first.
     */
    public SingleLiveEvent<String> errorSingleLiveEvent() {
        return repositoryCall.getErrorFromAPI();
    }

}
