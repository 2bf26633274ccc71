/*
 * Tests of the validation in the view models. Each call has one bad field, and assertError checks
 * the ErrorModel posted for it: its ErrorTypes and its message, resolved through
 * TextUtils.getString. Every repository is built with null, so a request that got past the checks
 * would fail instead of returning. Within a test, the order of the cases shows which check runs
 * first: the inputs after each case fix the field that was wrong before it.
 */
package com.orange.labs.shoppingassistant.viewmodel;

import android.arch.lifecycle.LiveData;

import com.orange.labs.shoppingassistant.ErrorModel;
import com.orange.labs.shoppingassistant.ErrorTypes;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.cloud.ForgotPasswordRepositryCall;
import com.orange.labs.shoppingassistant.cloud.LoginRepositryCall;
import com.orange.labs.shoppingassistant.cloud.RegisterRepositoryCalls;
import com.orange.labs.shoppingassistant.cloud.UploadItemToSellCall;
import com.orange.labs.shoppingassistant.cloud.UploadOfferCall;
import com.orange.labs.shoppingassistant.model.ForgotPasswordRequestBody;
import com.orange.labs.shoppingassistant.model.LoginRequestBody;
import com.orange.labs.shoppingassistant.model.RegisterRequestBody;
import com.orange.labs.shoppingassistant.model.ResetPasswordRequestBody;
import com.orange.labs.shoppingassistant.util.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The form checks the view models make before anything is sent (blank, format, length,
 * mismatch, terms, location, numbers). The repositories are given no server: a check that let a
 * form through would fail on it.
 */
@RunWith(RobolectricTestRunner.class)
public class FormChecksTest {

    /**
     * Reads only the LiveData's current value. If nothing was posted, getValue() returns null and
     * the test fails with a NullPointerException rather than a failed comparison.
     */
    private static void assertError(LiveData<ErrorModel> event, ErrorTypes type, int message) {
        assertEquals(type, event.getValue().getErrorType());
        assertEquals(TextUtils.getString(message), event.getValue().getMessage());
    }

    @Test
    public void loginChecksMailThenPassword() {
        LoginViewModel model = new LoginViewModel();
        model.setRepositoryCalls(new LoginRepositryCall(null, null));

        // The mail is checked before the password: the password is valid while the mail is blank
        // or "sally@".
        model.userLogin(new LoginRequestBody("", "secret1"));
        assertError(model.errorValidateData(), ErrorTypes.MAIL, R.string.text_cant_blank);
        model.userLogin(new LoginRequestBody("sally@", "secret1"));
        assertError(model.errorValidateData(), ErrorTypes.MAIL, R.string.email_format_incorrect);
        // A password of one space counts as blank.
        model.userLogin(new LoginRequestBody("sally@example.com", " "));
        assertError(model.errorValidateData(), ErrorTypes.PASSWORD, R.string.text_cant_blank);

        model.validateEmail("sally@example.com");
        // A valid mail leaves the separate email event null.
        assertNull(model.getEmailValidateSingleLiveEvent().getValue());
        // Five characters are too few for a password; login reports it on its own password event.
        model.validatePassword("12345");
        assertError(model.getPasswordValidateSingleLiveEvent(), ErrorTypes.PASSWORD, R.string.password_length_short);
    }

    @Test
    public void registrationChecksPhonePasswordsAndTerms() {
        RegistrationViewModel model = new RegistrationViewModel();
        model.setRepositoryCalls(new RegisterRepositoryCalls(null));
        RegisterRequestBody good = new RegisterRequestBody("Sally", "sally@example.com", "33612345678", "secret1", "secret1");

        // The phone argument is checked before the body's passwords. Blank, "6123 45" with a
        // space, "61234" (5 digits) and a 15-digit number each give their own error.
        model.userRegister(good, "", true);
        assertError(model.errorValidateData(), ErrorTypes.PHONE, R.string.text_cant_blank);
        model.userRegister(good, "6123 45", true);
        assertError(model.errorValidateData(), ErrorTypes.PHONE, R.string.phone_format_error);
        model.userRegister(good, "61234", true);
        assertError(model.errorValidateData(), ErrorTypes.PHONE, R.string.phone_error);
        model.userRegister(good, "612345678901234", true);
        assertError(model.errorValidateData(), ErrorTypes.PHONE, R.string.phone_to_long);
        // "612345678" (9 digits) passes the phone checks, so these cases reach the passwords and
        // terms even though the body's own phone is "1".
        model.userRegister(new RegisterRequestBody("Sally", "s@e.com", "1", "12345", "12345"), "612345678", true);
        assertError(model.errorValidateData(), ErrorTypes.PASSWORD, R.string.password_length_short);
        model.userRegister(new RegisterRequestBody("Sally", "s@e.com", "1", "secret1", "secret2"), "612345678", true);
        assertError(model.errorValidateData(), ErrorTypes.CONFIRM_PASSWORD, R.string.confirm_password_not_match);
        // With every field valid, unchecked terms are the last thing to stop registration.
        model.userRegister(good, "612345678", false);
        assertError(model.errorValidateData(), ErrorTypes.TERMS_AGREE, R.string.please_accept_terms_to_contiune);

        model.validateUsrname("ab");
        assertError(model.getUsrnameValidateSingleLiveEvent(), ErrorTypes.USRNAME, R.string.usrname_length_short);
        model.validateUsrname("abc");
        // A valid name sets the username event back to null.
        assertNull(model.getUsrnameValidateSingleLiveEvent().getValue());
    }

    @Test
    public void passwordResetChecksLengthThenMatch() {
        ForgotPasswordViewModel model = new ForgotPasswordViewModel();
        model.setRepositoryCalls(new ForgotPasswordRepositryCall(null));

        model.userRegisterForgotPassword(new ForgotPasswordRequestBody("sally"));
        assertError(model.errorValidateData(), ErrorTypes.MAIL, R.string.email_format_incorrect);
        // "abcde" is both too short and unlike its confirmation, and the length error is the one
        // reported.
        model.resetPassword("link", new ResetPasswordRequestBody("abcde", "other"));
        assertError(model.errorValidateData(), ErrorTypes.PASSWORD, R.string.password_length_short);
        model.resetPassword("link", new ResetPasswordRequestBody("abcdef", "abcdeg"));
        assertError(model.errorValidateData(), ErrorTypes.CONFIRM_PASSWORD, R.string.confirm_password_not_match);
        // Unlike login, this model reports validatePassword's error on errorValidateData.
        model.validatePassword("abc");
        assertError(model.errorValidateData(), ErrorTypes.PASSWORD, R.string.password_length_short);
    }

    @Test
    public void uploadsNeedAPlaceNamesAndNumbers() {
        UploadOfferViewModel offer = new UploadOfferViewModel();
        offer.setRepositoryCalls(new UploadOfferCall(null));
        // A latitude of exactly 0.0 counts as no location, even with a valid longitude.
        offer.uploadOffer(0.0, 2.35, "20% off", "Men", "u1", null, "Shop");
        assertError(offer.errorValidateData(), ErrorTypes.ADDRESS, R.string.unable_to_get_Location);
        offer.uploadOffer(48.85, 2.35, "20% off", "Men", "u1", null, "");
        assertError(offer.errorValidateData(), ErrorTypes.SHOP_NAME, R.string.text_cant_blank);
        offer.uploadOffer(48.85, 2.35, "", "Men", "u1", null, "Shop");
        assertError(offer.errorValidateData(), ErrorTypes.SHOP_OFFER, R.string.text_cant_blank);

        UploadItemToSellViewModel item = new UploadItemToSellViewModel();
        item.setRepositoryCalls(new UploadItemToSellCall(null));
        // The quantity must be a whole number above zero: blank, "0" and "1.5" are refused. The
        // price "twelve" fails only once the quantity is "2".
        item.uploadItemToSell(2.35, 48.85, "Blue shirt", "", "u1", null, "Shirt", "12");
        assertError(item.errorValidateData(), ErrorTypes.ORDER_QUANTITY, R.string.text_cant_blank);
        item.uploadItemToSell(2.35, 48.85, "Blue shirt", "0", "u1", null, "Shirt", "12");
        assertError(item.errorValidateData(), ErrorTypes.ORDER_QUANTITY, R.string.invaled_values);
        item.uploadItemToSell(2.35, 48.85, "Blue shirt", "1.5", "u1", null, "Shirt", "12");
        assertError(item.errorValidateData(), ErrorTypes.ORDER_QUANTITY, R.string.invaled_values);
        item.uploadItemToSell(2.35, 48.85, "Blue shirt", "2", "u1", null, "Shirt", "twelve");
        assertError(item.errorValidateData(), ErrorTypes.PRICE, R.string.only_accept_number);
    }
}
