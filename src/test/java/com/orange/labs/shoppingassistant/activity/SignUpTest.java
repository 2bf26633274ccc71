/*
 * Drives the sign-up screen. One test fills every field, ticks the terms box and checks the
 * registration request and the switch to login. The other taps the two links embedded in the
 * screen's text. The clickLink helper fires the first clickable span of a text view directly, in
 * place of a tap on the linked text.
 */
package com.orange.labs.shoppingassistant.activity;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.TestServer;
import com.orange.labs.shoppingassistant.activity.login.LoginActivity;
import com.orange.labs.shoppingassistant.activity.register.SignUpActivity;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.RecordedRequest;

import static com.orange.labs.shoppingassistant.TestServer.await;
import static com.orange.labs.shoppingassistant.TestServer.json;
import static com.orange.labs.shoppingassistant.TestServer.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing up against the REST server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * One server for the class; the registration test queues the single response its click
     * consumes.
     */
    @ClassRule
    public static final TestServer rule = new TestServer();


    /**
     * Casts the found view, so the id must belong to an EditText.
     */
    private static void type(SignUpActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registrationSendsTheFullNumberAndOpensLogin() throws Exception {
        rule.server.enqueue(json("{\"codeStatus\":200,\"message\":\"Registered\"}"));
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(activity, R.id.et_usrname_signup, "Sally");
        type(activity, R.id.et_user_email_signup, "sally@example.com");
        type(activity, R.id.et_user_phone_signup, "612345678");
        type(activity, R.id.et_user_password_signup, "secret1");
        type(activity, R.id.et_user_confirm_password_signup, "secret1");
        ((CheckBox) activity.findViewById(R.id.chk_terms)).setChecked(true);
        // The test reads back whatever country the picker selected on creation rather than
        // assuming a value.
        CountryCodePicker picker = activity.findViewById(R.id.country_code_picker);

        activity.findViewById(R.id.btn_confirm_register).performClick();

        RecordedRequest request = take(rule.server);
        assertEquals("/prime_zone/places/registration", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        // The phone field holds only the local digits, and the request puts the picker's country
        // code in front: a code of 33 would give 33612345678.
        assertEquals(picker.getSelectedCountryCode() + "612345678", body.getString("phoneNumber"));
        assertEquals("sally@example.com", body.getString("email"));
        assertEquals("Sally", body.getString("username"));
        // A codeStatus of 200 in the body finishes sign-up and opens the login screen.
        await(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsLinkOpensTheTermsAndLoginLinkClosesTheScreen() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The displayed text reads as plain words, but it carries the clickable span for the terms
        // link.
        assertEquals("I agree to the terms and conditions",
                ((TextView) activity.findViewById(R.id.terms_and_condations_agree)).getText().toString());

        clickLink(activity.findViewById(R.id.terms_and_condations_agree));
        assertEquals(TermsOfUseAcceptance.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The login link finishes the sign-up screen.
        clickLink(activity.findViewById(R.id.already_have_one_login));
        assertTrue(activity.isFinishing());
    }

    /**
     * Takes only the first clickable span; a text with none throws ArrayIndexOutOfBoundsException,
     * and a text that is not Spanned throws ClassCastException at the cast.
     */
    private static void clickLink(TextView textView) {
        Spanned text = (Spanned) textView.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(textView);
    }
}
