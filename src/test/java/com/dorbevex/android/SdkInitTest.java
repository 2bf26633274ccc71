/*
 * Checks DorbeVex.init. A blank key leaves the SDK uninitialised and logs an error pointing at the
 * FAID meta-data entry. init(app) takes the key from the manifest, or a saved key when the
 * manifest has none. Once started, Hub returns each manager, a CrashHandler is the default
 * uncaught exception handler, and JobScheduler holds a job needing any network and a periodic job.
 * Debug lines under the DorbeVex class-name tag appear only in verbose mode. Each test resets
 * through forgetSdkState and calls init itself.
 */
package com.dorbevex.android;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.util.Log;

import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.crash.CrashHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starting the SDK, with and without a key, and what starting it wires.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkInitTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkBackEnd.forgetSdkState();
    }

    /**
     * Scans all ShadowLog entries for the tag DorbeVex.class.getName() and matches the priority
     * exactly and the text as a substring of the message.
     */
    private static boolean logged(int priority, String text) {
        return ShadowLog.getLogsForTag(DorbeVex.class.getName()).stream()
                        .anyMatch(log -> log.type == priority && log.msg.contains(text));
    }

    @Test
    public void aBlankKeyLeavesTheSdkUninitialised() {
        // A key of spaces only counts as blank.
        DorbeVex.init(app, "  ");

        assertFalse(DorbeVex.isInitialized());
        assertTrue(logged(Log.ERROR, "<meta-data android:name=\"FAID\""));
        // getBadgeManager must throw DorbeVexException before init; fail is reached only if it
        // returns.
        try {
            DorbeVex.getBadgeManager();
            fail("the badge manager needs the SDK initialised");
        } catch (DorbeVexException expected) {
            // before init there is no badge manager
        }
    }

    @Test
    public void theManifestKeyStartsTheSdkAndWiresEveryManager() {
        DorbeVex.init(app);

        assertTrue(DorbeVex.isInitialized());
        // The expected id is the FAID meta-data value of the test manifest, which init(app) reads.
        assertEquals("shoppingassistant-app-key", Configuration.getDorbeVexId());
        assertNotNull(Hub.getLogManager());
        assertNotNull(Hub.getFaLocationManager());
        assertNotNull(Hub.getForegroundStateMonitor());
        assertNotNull(Hub.getCampaignHandler());
        assertNotNull(Hub.getGeofencingLocationRegister());
        assertNotNull(DorbeVex.getBadgeManager());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Both checks scan the same pending jobs; they need some job with NETWORK_TYPE_ANY and
        // some periodic job, which may be one job or two.
        assertTrue(jobs.getAllPendingJobs().stream().anyMatch(job -> job.getNetworkType() == JobInfo.NETWORK_TYPE_ANY));
        assertTrue(jobs.getAllPendingJobs().stream().anyMatch(JobInfo::isPeriodic));
    }

    @Test
    public void withoutADeclaredKeyTheSavedOneIsUsed() {
        // Removing FAID from the package's metaData makes init(app) fall back to the key saved on
        // the next line.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                                         .applicationInfo.metaData.remove("FAID");
        Configuration.saveFollowAppKey(app, "saved-key");

        DorbeVex.init(app);

        assertTrue(DorbeVex.isInitialized());
        assertEquals("saved-key", Configuration.getDorbeVexId());
    }

    @Test
    public void debugLinesOnlyInVerboseMode() {
        // Both inits log into one ShadowLog, so the first check runs before verbose mode is on;
        // after setVerbose(true), init must add a debug line containing "init(".
        DorbeVex.setVerbose(false);
        DorbeVex.init(app, "app-key");
        assertFalse(logged(Log.DEBUG, "init("));

        DorbeVex.setVerbose(true);
        DorbeVex.init(app, "app-key");
        assertTrue(logged(Log.DEBUG, "init("));
    }
}
