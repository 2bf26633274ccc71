/*
 * Checks what DorbeVex stores and sends to the back end played by the SdkBackEnd class rule.
 * Events and errors are sent with type codes 2 and 1, an auth part holding the app key and the
 * device id, and a shared session id. Setting or clearing the user identifier posts to
 * /api/attribute_values. A background absence longer than the set maximum starts a new session. A
 * crash is stored as an error, handed to the handler that was in place before, and resent by
 * NetworkStateJob after a 503. Each test calls backEnd.start() first, and waitUntilSent makes the
 * SDK database drain before a step relies on an empty store.
 */
package com.dorbevex.android;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobParameters;
import android.os.Looper;

import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.service.NetworkStateJob;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the SDK stores and sends to its back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkLogsTest {

    @ClassRule
    public static final SdkBackEnd backEnd = new SdkBackEnd();

    /**
     * Polls the pending logs up to 500 times at 10 ms, about five seconds, then asserts they are
     * empty, so a log that never uploads fails the test here.
     */
    private static void waitUntilSent() throws Exception {
        for (int i = 0; i < 500 && !Hub.getDatabase().loadPendingLogs().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(Hub.getDatabase().loadPendingLogs().isEmpty());
    }

    @Test
    public void eventsAndErrorsAreStoredWithTheirSessionAndSent() throws Exception {
        backEnd.start();

        // A name of spaces yields no log: the first log taken is the "Shop opened" event.
        DorbeVex.logEvent("  ");
        DorbeVex.logEvent("Shop opened", Collections.singletonMap("shop", "Blue Shop"));

        JSONObject event = backEnd.takeLogs().getJSONObject(0);
        assertEquals("app-key", backEnd.lastAuth.getString("appKey"));
        assertEquals(DorbeVex.getDeviceId(), backEnd.lastAuth.getString("deviceId"));
        // Type 2 marks an event; its details map is sent as a JSON object.
        assertEquals(2, event.getInt("type"));
        assertEquals("Shop opened", event.getString("name"));
        assertEquals("Blue Shop", event.getJSONObject("details").getString("shop"));
        // Waits for the event to leave the store so the error below is read on its own.
        waitUntilSent();

        DorbeVex.logError("Payment failed", "card refused");
        JSONArray logs = backEnd.takeLogs();
        // Exactly one log, of type 1; its details are the second argument of logError, and it
        // shares the event's session.
        assertEquals(1, logs.length());
        assertEquals(1, logs.getJSONObject(0).getInt("type"));
        assertEquals("card refused", logs.getJSONObject(0).getString("details"));
        assertEquals(event.getString("session"), logs.getJSONObject(0).getString("session"));
        waitUntilSent();

        // With log collection off, logEvent stores nothing in the pending logs.
        DorbeVex.setCollectLogsAuthorization(false);
        DorbeVex.logEvent("Not collected");
        assertTrue(Hub.getDatabase().loadPendingLogs().isEmpty());
    }

    @Test
    public void theUserIdentifierIsKeptClearedAndSent() throws Exception {
        backEnd.start();

        DorbeVex.setCurrentIdentifier("u42");
        assertEquals("u42", DorbeVex.getCurrentIdentifier());
        RecordedRequest set = backEnd.take();
        // The Host header shows the request is addressed to sor-logs.localhost on the mock
        // server's port.
        assertEquals("sor-logs.localhost:" + backEnd.server.getPort(), set.getHeader("Host"));
        assertEquals("/api/attribute_values", set.getPath());
        assertEquals("u42", new JSONObject(set.getBody().readUtf8()).getString("userId"));

        DorbeVex.unsetCurrentIdentifier();
        assertNull(DorbeVex.getCurrentIdentifier());
        // Clearing the identifier sends a body whose userId is JSON null.
        assertTrue(new JSONObject(backEnd.take().getBody().readUtf8()).isNull("userId"));
    }

    @Test
    public void aLongerAbsenceThanTheMaximumStartsANewSession() throws Exception {
        backEnd.start();
        // Sixty seconds is the longest background stay that keeps the current session.
        DorbeVex.setMaximumBackgroundTimeWithinSession(60);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        DorbeVex.logEvent("first");
        String first = backEnd.takeLogs().getJSONObject(0).getString("session");

        // Stopping the screen and idling the main looper for 59 s keeps the session; 61 s below
        // exceeds the 60 s maximum and gives a new one.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        screen.restart().resume();
        DorbeVex.logEvent("after a short absence");
        assertEquals(first, backEnd.takeLogs().getJSONObject(0).getString("session"));

        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        screen.restart().resume();
        DorbeVex.logEvent("after a long absence");
        assertNotEquals(first, backEnd.takeLogs().getJSONObject(0).getString("session"));
    }

    @Test
    public void aCrashIsStoredAsAnErrorHandedOnAndSentWhenTheNetworkReturns() throws Exception {
        Throwable[] handedOn = new Throwable[1];
        // Set before backEnd.start(), so it is the default handler when the SDK starts; the
        // assertSame below shows the crash is handed on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
        backEnd.start();
        // The queued 503 answers the crash log's first upload, so the log stays pending in the
        // database.
        backEnd.answers.add(new MockResponse().setResponseCode(503));
        IllegalStateException crash = new IllegalStateException("boom");

        // Calls whatever default handler is set now, which after start is the SDK's.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn[0]);
        // Takes the failed upload off the server, so the next takeLogs reads the resend.
        backEnd.takeLogs();
        JSONObject stored = Hub.getDatabase().loadPendingLogs().get(0);
        assertEquals(1, stored.getInt("type"));
        assertTrue(stored.getString("details").contains("boom"));

        // Building the service and calling onStartJob with job id 1 makes NetworkStateJob send the
        // stored crash, this time with no error queued.
        NetworkStateJob job = Robolectric.buildService(NetworkStateJob.class).create().get();
        job.onStartJob(jobParameters(1));
        assertTrue(backEnd.takeLogs().getJSONObject(0).getString("details").contains("boom"));
        waitUntilSent();
    }

    /**
     * JobParameters has no public constructor: one made without it, holding the job's id.
     */
    private static JobParameters jobParameters(int jobId) throws Exception {
        // sun.misc.Unsafe.allocateInstance creates the object without running any constructor, so
        // every field keeps its default and only jobId is set.
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object params = unsafe.getType().getMethod("allocateInstance", Class.class)
                              .invoke(unsafe.get(null), JobParameters.class);
        ReflectionHelpers.setField(params, "jobId", jobId);
        return (JobParameters) params;
    }
}
