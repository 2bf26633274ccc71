/*
 * Checks DorbeVex's user settings. The three authorisation flags have their defaults and keep set
 * values across restart(), which calls forgetSdkState and then init again. The dialogs set a flag
 * from the button pressed, and the location flag follows the location permission. The device id
 * stays the same across restarts, the sender id check accepts only the configured id, and an empty
 * token does not replace a kept one. setUp calls restart, so each test begins with the SDK
 * initialised under "app-key".
 */
package com.dorbevex.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's authorisations, the device's ids and the push token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkSettingsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        restart();
    }

    private void restart() {
        SdkBackEnd.forgetSdkState();
        DorbeVex.init(app, "app-key");
    }

    @Test
    public void authorisationsHaveTheirDefaultsAndAreKeptAcrossARestart() {
        // Defaults: log collection and push on, location logs off.
        assertTrue(DorbeVex.getCollectLogsAuthorization());
        assertFalse(DorbeVex.getCollectLocationLogsAuthorization());
        assertTrue(DorbeVex.getPushAuthorization());

        DorbeVex.setCollectLogsAuthorization(false);
        DorbeVex.setCollectLocationLogsAuthorization(true);
        DorbeVex.setPushAuthorization(false);
        restart();

        assertFalse(DorbeVex.getCollectLogsAuthorization());
        // canCollectLogs is false once the log authorisation is off.
        assertFalse(DorbeVex.canCollectLogs());
        assertTrue(DorbeVex.getCollectLocationLogsAuthorization());
        // The location authorisation is on, but canCollectLocationLogs stays false because no
        // location permission is granted in this test; the location test below grants one and sees
        // both turn true.
        assertFalse(DorbeVex.canCollectLocationLogs());
        assertFalse(DorbeVex.getPushAuthorization());
    }

    @Test
    public void theDialogsSetTheFlagFromTheButtonPressed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        DorbeVex.pushAuthorization("Offers", "May we send you offers?", "Yes", "No", activity);
        AlertDialog push = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("May we send you offers?", shadowOf(push).getMessage().toString());
        // The click is handled through the main looper, so it is idled before the flag is read.
        push.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DorbeVex.getPushAuthorization());

        // Turning the flag off first makes the positive button's effect visible as a change to
        // true.
        DorbeVex.setCollectLogsAuthorization(false);
        DorbeVex.sendLogAuthorization("Usage", "May we collect usage data?", "Yes", "No", activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DorbeVex.getCollectLogsAuthorization());
    }

    @Test
    public void theLocationAuthorisationFollowsThePermission() {
        DorbeVex.setCollectLocationLogsAuthorization(true);
        // Without a location permission, sendLocationAuthorization turns the flag off even though
        // it was just set on.
        DorbeVex.sendLocationAuthorization(app);
        assertFalse(DorbeVex.getCollectLocationLogsAuthorization());

        // The coarse location permission is enough for the flag to turn on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        DorbeVex.sendLocationAuthorization(app);
        assertTrue(DorbeVex.getCollectLocationLogsAuthorization());
        assertTrue(DorbeVex.canCollectLocationLogs());
    }

    @Test
    public void idsAreStableAndTheTokenIsKept() {
        String deviceId = DorbeVex.getDeviceId();
        assertNotNull(deviceId);
        restart();
        assertEquals(deviceId, DorbeVex.getDeviceId());

        // getGcmSenderId returns YOUR_GCM_SENDER_ID here, and isFollowAnalyticsPush accepts that
        // id but not 1234.
        assertEquals("YOUR_GCM_SENDER_ID", DorbeVex.getGcmSenderId());
        assertTrue(DorbeVex.isFollowAnalyticsPush("YOUR_GCM_SENDER_ID"));
        assertFalse(DorbeVex.isFollowAnalyticsPush("1234"));

        DorbeVex.setGcmToken("token-1");
        // The empty token is ignored, so token-1 is kept.
        DorbeVex.setGcmToken("");
        assertEquals("token-1", DorbeVex.getGcmToken());
    }
}
