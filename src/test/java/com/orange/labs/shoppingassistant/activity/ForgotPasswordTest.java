/*
 * Drives the forgot-password screen through its two modes against a mock HTTP server shared by all
 * four tests. Opened plainly, it posts an e-mail address and stays open. Opened with a reset link
 * as its data, it posts a new password back to that link and closes. Each network test queues one
 * response before the click that sends one request, reads that request back to check its path and
 * JSON body, then waits for the toast or finish the reply causes. The last test checks only the
 * manifest's intent filter and sends nothing to the server.
 */
package com.orange.labs.shoppingassistant.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.TestServer;
import com.orange.labs.shoppingassistant.activity.forgotpassword.ForgotPasswordActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import static com.orange.labs.shoppingassistant.TestServer.await;
import static com.orange.labs.shoppingassistant.TestServer.json;
import static com.orange.labs.shoppingassistant.TestServer.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Asking for a reset link, then resetting the password through it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * Static, so one server wraps all tests in the class; queued responses are served in order,
     * which is why each test queues exactly one reply for the one request it triggers.
     */
    @ClassRule
    public static final TestServer rule = new TestServer();


    @Test
    public void mailModeSendsTheMailAndShowsTheServerMessage() throws Exception {
        // Queued as an ordinary JSON reply so the screen takes its success path and shows the
        // message.
        rule.server.enqueue(json("{\"message\":\"A reset link was sent to your e-mail\"}"));
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_user_forgot_pass_mail)).setText("sally@example.com ");

        activity.findViewById(R.id.btn_confirm_forgot_password).performClick();

        RecordedRequest request = take(rule.server);
        assertEquals("/prime_zone/places/forgot", request.getPath());
        // The typed address ends with a space but the body carries none, which shows the activity
        // trims the field before building the request.
        assertEquals("{\"mail\":\"sally@example.com\"}", request.getBody().readUtf8());
        await(() -> "A reset link was sent to your e-mail".equals(ShadowToast.getTextOfLatestToast()));
        // Unlike reset mode, mail mode stays on screen after a successful reply.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRefusedRequestShowsTheServersMessage() throws Exception {
        // A 404 reply still carries a JSON message, and the screen is expected to show that text
        // as the toast.
        rule.server.enqueue(json("{\"message\":\"No account uses this e-mail\"}").setResponseCode(404));
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_user_forgot_pass_mail)).setText("nobody@example.com");

        activity.findViewById(R.id.btn_confirm_forgot_password).performClick();

        // Takes this test's recorded request off the shared server so that a later take in this
        // class gets its own request.
        take(rule.server);
        await(() -> "No account uses this e-mail".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theResetLinkOpensResetModeWhichPostsToItAndCloses() throws Exception {
        rule.server.enqueue(json("{\"message\":\"Your password was changed\"}"));
        // Built from the mock server's own address, so the reset post the activity sends to its
        // link lands on this server and can be inspected.
        String link = rule.server.url("/prime_zone/places/reset/token-1").toString();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link), RuntimeEnvironment.getApplication(),
                ForgotPasswordActivity.class);
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        // A VIEW intent with data switches the layout to reset mode: the mail button is hidden and
        // the reset button shown.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_confirm_forgot_password).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_confirm_reset_password).getVisibility());
        EditText password = activity.findViewById(R.id.et_user_password_reset);
        TextInputLayout passwordLayout = activity.findViewById(R.id.user_reset_password_validate);
        password.setText("abc");
        // Calls the listener directly with hasFocus false to simulate leaving the field without
        // moving focus elsewhere; three characters trip the short-length error.
        password.getOnFocusChangeListener().onFocusChange(password, false);
        assertEquals(activity.getString(R.string.password_length_short), passwordLayout.getError());
        password.setText("newpass1");
        // Eight characters pass the same check, and the error is cleared to null rather than left
        // showing.
        password.getOnFocusChangeListener().onFocusChange(password, false);
        assertNull(passwordLayout.getError());
        ((EditText) activity.findViewById(R.id.et_user_confirm_password)).setText("newpass1");

        activity.findViewById(R.id.btn_confirm_reset_password).performClick();

        RecordedRequest request = take(rule.server);
        // The reset post goes to the link's own path, token segment included, and its body carries
        // both the password and its confirmation.
        assertEquals("/prime_zone/places/reset/token-1", request.getPath());
        assertEquals("{\"password\":\"newpass1\",\"confirmPassword\":\"newpass1\"}", request.getBody().readUtf8());
        // Success finishes the screen, and the server's message is the latest toast.
        await(activity::isFinishing);
        assertEquals("Your password was changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theManifestRoutesTheResetLinkHere() {
        // Only the package manager is queried, so this checks the declared intent filter without
        // starting the activity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.2/prime_zone/places/reset/token-1"));
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0).stream()
                .anyMatch(info -> info.activityInfo.name.equals(ForgotPasswordActivity.class.getName())));
    }
}
