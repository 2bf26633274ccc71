/*
 * Exercises the login screen against a mock HTTP server shared by the class. The submit helper
 * opens the activity, fills both fields and clicks confirm; each test then inspects the one
 * request sent and what the screen does with the reply. A codeStatus of 200 in the JSON body leads
 * to a saved user id, a logged-in flag and a switch to the chat screen, while another code keeps
 * the user on the screen with the server's message. A dropped connection and the client-side field
 * checks are covered separately, the latter proving that invalid input sends no request at all.
 */
package com.orange.labs.shoppingassistant.activity;

import android.app.Application;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.TestServer;
import com.orange.labs.shoppingassistant.activity.login.LoginActivity;
import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static com.orange.labs.shoppingassistant.TestServer.await;
import static com.orange.labs.shoppingassistant.TestServer.json;
import static com.orange.labs.shoppingassistant.TestServer.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in against the REST server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * One server for all tests; each network test queues one response for the one request its
     * click sends, keeping replies in step.
     */
    @ClassRule
    public static final TestServer rule = new TestServer();


    /**
     * Builds a fresh activity through its full lifecycle on each call, so tests never share view
     * state; the click only starts the request, and the caller must wait for its outcome.
     */
    private LoginActivity submit(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_user_email_login)).setText(email);
        ((EditText) activity.findViewById(R.id.et_user_password_login)).setText(password);
        activity.findViewById(R.id.btn_confirm_login).performClick();
        return activity;
    }

    @Test
    public void accountAcceptedSavesTheUserAndOpensChat() throws Exception {
        rule.server.enqueue(json("{\"codeStatus\":200,\"message\":\"Welcome\",\"user\":{\"userId\":\"u42\"}}"));

        // The spaces around the e-mail are absent from the body checked below, showing the field
        // is trimmed before sending.
        LoginActivity activity = submit(" sally@example.com ", "secret1");

        RecordedRequest request = take(rule.server);
        assertEquals("/prime_zone/places/login", request.getPath());
        assertEquals("{\"email\":\"sally@example.com\",\"password\":\"secret1\"}", request.getBody().readUtf8());
        await(() -> activity.isFinishing());
        // The next started activity is the chat screen, and the user id from the reply's user
        // object is what gets persisted.
        assertEquals(ChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("u42", SharedPreferencesManager.getUserId(app));
        assertTrue(new SharedPreferencesManager(app).isUserLogged());
    }

    @Test
    public void otherCodeShowsTheServerMessageAndStays() throws Exception {
        // The refusal is carried by codeStatus 401 inside the body, which is the field the screen
        // branches on.
        rule.server.enqueue(json("{\"codeStatus\":401,\"message\":\"Wrong e-mail or password\"}"));

        LoginActivity activity = submit("sally@example.com", "wrong12");

        take(rule.server);
        // Waits for any toast first and only then compares its text, so a mismatch reports the
        // actual message.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Robolectric gives each test a fresh application, so the logged-in flag saved by the
        // success test cannot leak into this check.
        assertFalse(new SharedPreferencesManager(activity).isUserLogged());
    }

    @Test
    public void networkFailureShowsASnackbar() {
        // The server drops the socket before answering, so the call fails at the network level
        // instead of returning a reply.
        rule.server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));

        LoginActivity activity = submit("sally@example.com", "secret1");

        // The snackbar's text view exists only once a snackbar is shown, so its appearance is the
        // condition to wait for.
        await(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.no_internet_connection),
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void fieldsAreCheckedOnFocusLossAndOnSubmit() {
        // Recorded before any input so the final assertion can prove the invalid submit sent
        // nothing.
        int requestsBefore = rule.server.getRequestCount();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.et_user_email_login);
        TextInputLayout emailLayout = activity.findViewById(R.id.user_login_email_validate);
        TextInputLayout passwordLayout = activity.findViewById(R.id.user_login_password_validate);

        // "sally" has no domain, so moving focus to the password field runs the e-mail check and
        // sets the format error.
        email.setText("sally");
        email.requestFocus();
        activity.findViewById(R.id.et_user_password_login).requestFocus();
        assertEquals(activity.getString(R.string.email_format_incorrect), emailLayout.getError().toString());

        ((EditText) activity.findViewById(R.id.et_user_password_login)).setText("abc");
        // Moving focus away from the password field validates it; three characters are too short.
        email.requestFocus();
        assertEquals(activity.getString(R.string.password_length_short), passwordLayout.getError().toString());

        email.setText("");
        // An empty e-mail blocks submission with the blank-field error rather than the format
        // error.
        activity.findViewById(R.id.btn_confirm_login).performClick();
        assertEquals(activity.getString(R.string.text_cant_blank), emailLayout.getError().toString());
        assertEquals(requestsBefore, rule.server.getRequestCount());
    }
}
