/*
 * Validates the forgot-password and reset-password forms and passes valid requests to the injected
 * ForgotPasswordRepositryCall. Every validation failure goes to one error event as an ErrorModel,
 * whose ErrorTypes tells the screen which field to mark. Server replies and API errors come from
 * the repository's own events through the getters, which throw a RuntimeException until
 * setRepositoryCalls has stored the repository. The validation methods also need that call first,
 * because it creates the error event.
 */
package com.orange.labs.shoppingassistant.viewmodel;

import android.arch.lifecycle.ViewModel;

import com.orange.labs.shoppingassistant.ErrorModel;
import com.orange.labs.shoppingassistant.ErrorTypes;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.cloud.ForgotPasswordRepositryCall;
import com.orange.labs.shoppingassistant.model.ForgotPasswordRequestBody;
import com.orange.labs.shoppingassistant.model.ForgotResetPasswordResponseBody;
import com.orange.labs.shoppingassistant.model.ResetPasswordRequestBody;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;
import com.orange.labs.shoppingassistant.util.TextUtils;

public class ForgotPasswordViewModel extends ViewModel {

    private ForgotPasswordRepositryCall forgotPasswordRepositryCall;
    private SingleLiveEvent<ErrorModel> fillForgotPasswordErrorSingleLiveEvent;
    SingleLiveEvent passwordValidateSinleLiveEvent;

    /**
     * The error events are created here rather than in a constructor, so errorValidateData returns
     * null until this method has run.
     */
    public void setRepositoryCalls(ForgotPasswordRepositryCall forgotPasswordRepositryCall) {

        this.forgotPasswordRepositryCall = forgotPasswordRepositryCall;

        fillForgotPasswordErrorSingleLiveEvent = new SingleLiveEvent<>();
        passwordValidateSinleLiveEvent = new SingleLiveEvent<>();
    }

    public SingleLiveEvent<ErrorModel> errorValidateData() {
        return fillForgotPasswordErrorSingleLiveEvent;
    }

    /**
     * Rules are checked in order and only the first failure is reported. An empty mail gives
     * text_cant_blank, and one that fails validateEmail, such as "abc", gives
     * email_format_incorrect. Only a mail that passes both checks reaches the repository.
     */
    public void userRegisterForgotPassword(ForgotPasswordRequestBody forgotPasswordRequestBody) {

        if (TextUtils.isEmptyString(forgotPasswordRequestBody.getMail())) {
            fillForgotPasswordErrorSingleLiveEvent.setValue(
                    new ErrorModel(ErrorTypes.MAIL, TextUtils.getString(R.string.text_cant_blank)));


            return;
        }

        if (!TextUtils.validateEmail(forgotPasswordRequestBody.getMail())) {
            fillForgotPasswordErrorSingleLiveEvent.setValue(
                    new ErrorModel(ErrorTypes.MAIL, TextUtils.getString(R.string.email_format_incorrect)));
            return;
        }


        forgotPasswordRepositryCall.forgotPassword(forgotPasswordRequestBody);

    }


    /**
     * Runs three checks with early returns, so the screen sees one error at a time. url goes to
     * the repository unchanged, together with the body.
     */
    public void resetPassword(String url, ResetPasswordRequestBody resetPasswordRequestBody) {

        if (TextUtils.isEmptyString(resetPasswordRequestBody.getPassword())) {
            fillForgotPasswordErrorSingleLiveEvent.setValue(
                    new ErrorModel(ErrorTypes.PASSWORD, TextUtils.getString(R.string.text_cant_blank)));


            return;
        }

        // The minimum length is 6 characters: "abc12" (5) is rejected as too short, while "abc123"
        // moves on to the match check.
        if (resetPasswordRequestBody.getPassword().length() < 6) {
            fillForgotPasswordErrorSingleLiveEvent.setValue(
                    new ErrorModel(ErrorTypes.PASSWORD,TextUtils.getString(R.string.password_length_short)));
            return;
        }

        // A mismatch is tagged CONFIRM_PASSWORD, so the error shows under the confirm field rather
        // than the password field.
        if(!resetPasswordRequestBody.getPassword().equals(resetPasswordRequestBody.getConfirmPassword())){
            fillForgotPasswordErrorSingleLiveEvent.setValue(
                    new ErrorModel(ErrorTypes.CONFIRM_PASSWORD,TextUtils.getString(R.string.confirm_password_not_match)));
            return;

        }

        forgotPasswordRepositryCall.ResetPassword(url,resetPasswordRequestBody);



    }

    public SingleLiveEvent<ForgotResetPasswordResponseBody> getForgotPasswordResponse() {

        if (forgotPasswordRepositryCall == null) {
            throw new RuntimeException("you should  provide repo first");

        }
        return forgotPasswordRepositryCall.getForgotPasswordResponse();
    }

    public SingleLiveEvent<String> errorSingleLiveEvent() {

        if (forgotPasswordRepositryCall == null) {
            throw new RuntimeException("you should  provide repo first");

        }

        return forgotPasswordRepositryCall.getErrorFromAPI();
    }


    public SingleLiveEvent<ForgotResetPasswordResponseBody> getResetPasswordResponse() {

        if (forgotPasswordRepositryCall == null) {
            throw new RuntimeException("you should  provide repo first");

        }
        return forgotPasswordRepositryCall.getResetPasswordResponse();
    }

    public SingleLiveEvent<String> getResetPasswordErrorSingleLiveEvent() {

        if (forgotPasswordRepositryCall == null) {
            throw new RuntimeException("you should  provide repo first");

        }

        return forgotPasswordRepositryCall.getResetPasswordErrorEvent();
    }



    /**
     * Live check for the password field. The result goes to errorValidateData, which the screen
     * shows under the field; a password that passes posts no message, so the shown error clears.
     * It uses the same 6-character rule as resetPassword.
     */
    public void validatePassword(String password) {


        if (TextUtils.isEmptyString(password)) {
            fillForgotPasswordErrorSingleLiveEvent.setValue(
                    new ErrorModel(ErrorTypes.PASSWORD, TextUtils.getString(R.string.text_cant_blank)));
        }


        else if (password.length() < 6) {
            fillForgotPasswordErrorSingleLiveEvent.setValue(
                    new ErrorModel(ErrorTypes.PASSWORD,TextUtils.getString(R.string.password_length_short)));
        }

        else {
            // A passing password still posts an ErrorModel for PASSWORD, but its message is null;
            // that is the value that clears the shown error.
            fillForgotPasswordErrorSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.PASSWORD, null));
        }
    }

}
