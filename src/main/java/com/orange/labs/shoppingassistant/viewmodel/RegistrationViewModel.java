/*
 * Validates registration input for an Android screen and sends the request to the repository only
 * when every check passes. Each validate method posts an ErrorModel, or null when the field
 * passes, to its own SingleLiveEvent. userRegister repeats the phone, password and confirmation
 * checks in a fixed order and posts only the first failure to one shared event. setRepositoryCalls
 * must run before any other method, because it stores the repository and creates every event;
 * until then the getters return null and the validate methods throw. Server results and server
 * errors come from the repository's own events, not from fields here.
 */
package com.orange.labs.shoppingassistant.viewmodel;

import android.arch.lifecycle.ViewModel;

import com.orange.labs.shoppingassistant.ErrorModel;
import com.orange.labs.shoppingassistant.ErrorTypes;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.cloud.RegisterRepositoryCalls;
import com.orange.labs.shoppingassistant.model.RegisterRequestBody;
import com.orange.labs.shoppingassistant.model.RegisterResponseBody;
import com.orange.labs.shoppingassistant.util.SingleLiveEvent;
import com.orange.labs.shoppingassistant.util.TextUtils;

public class RegistrationViewModel extends ViewModel {

    /**
     * Stays null until setRepositoryCalls runs; getRequestBodySingleLiveEvent throws a
     * RuntimeException while it is null.
     */
    private RegisterRepositoryCalls repositoryCalls;
    /**
     * Shared event fed only by userRegister: it carries the first failed check of a submit, tagged
     * with the ErrorTypes of the failing field.
     */
    SingleLiveEvent<ErrorModel> errorModelSingleLiveEvent;
    /**
     * Per-field events, one for each validate method; each receives an ErrorModel on failure and
     * null on success, so an observer can clear an error it already shows.
     */
    SingleLiveEvent<ErrorModel> emailValidateSingleLiveEvent;
    SingleLiveEvent<ErrorModel> usrnameValidateSingleLiveEvent;
    SingleLiveEvent<ErrorModel> phoneNumValidateSingleLiveEvent;
    SingleLiveEvent<ErrorModel> passwordValidateSinleLiveEvent;
    SingleLiveEvent<ErrorModel> confirmPasswordValidateSingleLiveEvent;

    /**
     * Replaces every event with a fresh one each time it is called, so observers attached to the
     * old events stop getting values; call it once, before observing anything.
     */
    public void setRepositoryCalls(RegisterRepositoryCalls repositoryCalls) {
        this.repositoryCalls = repositoryCalls;
        errorModelSingleLiveEvent = new SingleLiveEvent<>();
        emailValidateSingleLiveEvent = new SingleLiveEvent<>();
        passwordValidateSinleLiveEvent = new SingleLiveEvent<>();
        usrnameValidateSingleLiveEvent = new SingleLiveEvent<>();
        confirmPasswordValidateSingleLiveEvent = new SingleLiveEvent<>();
        phoneNumValidateSingleLiveEvent=new SingleLiveEvent<>();

    }

    /**
     * Returns the shared event fed by userRegister, not any of the per-field events.
     */
    public SingleLiveEvent<ErrorModel> errorValidateData() {
        return errorModelSingleLiveEvent;
    }

    public SingleLiveEvent<ErrorModel> getEmailValidateSingleLiveEvent() {

        return emailValidateSingleLiveEvent;
    }

    public SingleLiveEvent<ErrorModel> getUsrnameValidateSingleLiveEvent() {
        return usrnameValidateSingleLiveEvent;
    }

    public SingleLiveEvent<ErrorModel> getPhoneNumValidateSingleLiveEvent() {
        return phoneNumValidateSingleLiveEvent;
    }

    public SingleLiveEvent<ErrorModel> getPasswordValidateSingleLiveEvent() {
        return passwordValidateSinleLiveEvent;
    }

    public SingleLiveEvent<ErrorModel> getConfirmPasswordValidateSingleLiveEvent() {
        return confirmPasswordValidateSingleLiveEvent;
    }

    /**
     * Checks run in order and only the first failure is posted: an empty email gets the blank
     * message even though it would also fail the format check.
     */
    public void validateEmail(String email) {

         if (TextUtils.isEmptyString(email)) {
            emailValidateSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.MAIL, TextUtils.getString(R.string.text_cant_blank)));
        } else if (!TextUtils.validateEmail(email)) {
            emailValidateSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.MAIL, TextUtils.getString(R.string.email_format_incorrect)));
        } else {
            emailValidateSingleLiveEvent.setValue(null);
        }
    }
    /**
     * Example: "ab" is not empty but has length 2, so the short-name error is posted; "abc" passes
     * and null is posted. Unlike the phone check, emptiness here goes through
     * TextUtils.isEmptyString.
     */
    public void validateUsrname(String username) {

        if (TextUtils.isEmptyString(username)) {
            usrnameValidateSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.USRNAME, TextUtils.getString(R.string.text_cant_blank)));
        }else if(username.length()<3){
            usrnameValidateSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.USRNAME,TextUtils.getString(R.string.usrname_length_short)));
        } else {
            usrnameValidateSingleLiveEvent.setValue(null);
        }
    }
    /**
     * phoneNum must be non-null, since isEmpty is called on it directly. The accepted length is 6
     * to 14 characters inclusive and is checked only after the digits-only test; for example
     * "12345" posts the too-short error and a 15-digit number posts the too-long one.
     */
    public void validatePhoneNum(String phoneNum) {

        if (phoneNum.isEmpty()) {
            phoneNumValidateSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.PHONE, TextUtils.getString(R.string.text_cant_blank)));
        } else if (!TextUtils.containsOnlyNumbers(phoneNum)) {
            phoneNumValidateSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.PHONE, TextUtils.getString(R.string.phone_format_error)));
        } else if (phoneNum.length() < 6) {
            phoneNumValidateSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.PHONE, TextUtils.getString(R.string.phone_error)));

        } else  if (phoneNum.length()>14) {
            phoneNumValidateSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.PHONE, TextUtils.getString(R.string.phone_to_long)));

        }else {
            phoneNumValidateSingleLiveEvent.setValue(null);
        }
    }
    /**
     * Passwords need at least 6 characters: "abcde" posts the short-password error and "abcdef"
     * posts null.
     */
    public void validatePassword(String password) {

        if (TextUtils.isEmptyString(password)) {
            passwordValidateSinleLiveEvent.setValue(new ErrorModel(ErrorTypes.PASSWORD, TextUtils.getString(R.string.text_cant_blank)));
        }
        else if (password.length() < 6){
            passwordValidateSinleLiveEvent.setValue(new ErrorModel(ErrorTypes.PASSWORD, TextUtils.getString(R.string.password_length_short)));
        }
        else {
            passwordValidateSinleLiveEvent.setValue(null);

        }
    }

    /**
     * confirmPassword must be non-null because equals is called on it; password may be null, and
     * then any non-null confirmation fails. The comparison is exact and case-sensitive.
     */
    public void validateConfirmPassword(String password, String confirmPassword) {
        if (!confirmPassword.equals(password)) {
            confirmPasswordValidateSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.CONFIRM_PASSWORD, TextUtils.getString(R.string.confirm_password_not_match)));

        } else {
            confirmPasswordValidateSingleLiveEvent.setValue(null);
        }
    }

    /**
     * Checks run in this order: phone (blank, digits only, 6 to 14 long), password (blank, at
     * least 6), confirmation match, terms accepted. The first failure goes to
     * errorModelSingleLiveEvent and the request is not sent. Only phone, password, confirmation
     * and the terms flag are checked here. When all pass, registerLive runs and its outcome
     * arrives through the repository's events.
     */
    public void userRegister(RegisterRequestBody requestBody,String phone,boolean termsAccepation) {

        if (phone.isEmpty()) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.PHONE, TextUtils.getString(R.string.text_cant_blank)));
        }else if (!TextUtils.containsOnlyNumbers(phone)) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.PHONE, TextUtils.getString(R.string.phone_format_error)));

        }else if (phone.length() < 6) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.PHONE, TextUtils.getString(R.string.phone_error)));

        } else if (phone.length()>14) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.PHONE, TextUtils.getString(R.string.phone_to_long)));

        }else  if (TextUtils.isEmptyString(requestBody.getPassword())) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.PASSWORD, TextUtils.getString(R.string.text_cant_blank)));
        }else if (requestBody.getPassword().length() < 6) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.PASSWORD, TextUtils.getString(R.string.password_length_short)));

        } else if (!requestBody.getConfirmPassword().equals(requestBody.getPassword())) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.CONFIRM_PASSWORD, TextUtils.getString(R.string.confirm_password_not_match)));

        } else if (!termsAccepation) {
            errorModelSingleLiveEvent.setValue(new ErrorModel(ErrorTypes.TERMS_AGREE, TextUtils.getString(R.string.please_accept_terms_to_contiune)));

        } else {
            // repositoryCalls must have been set by setRepositoryCalls, or this line throws a
            // NullPointerException.
            repositoryCalls.registerLive(requestBody);
        }
    }

    /**
     * Delegates to the repository's response event, so each call returns whatever event that
     * repository holds.
     */
    public SingleLiveEvent<RegisterResponseBody> getRequestBodySingleLiveEvent() {
        if (repositoryCalls != null) {
            return repositoryCalls.getRegisterResponseSingleLiveEvent();
        } else {
            throw new RuntimeException("you should  provide repo first");
        }
    }

    /**
     * Server-side error messages arrive here as plain strings, separate from the ErrorModel events
     * used for input checks.
     */
    public SingleLiveEvent<String> errorSingleLiveEvent() {
        return repositoryCalls.getErrorEvent();
    }

}
