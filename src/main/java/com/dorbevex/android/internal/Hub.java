/*
 * Holds the SDK's process-wide singletons in one enum instance and wires them together during a
 * one-time startup. init stores the Application context, reloads the saved redirection token and
 * sets the database on every call. It builds the location, configuration, log, lifecycle, request,
 * crash, campaign and badge parts only while the init flag is still false. The foreground
 * monitor's listener forwards each foreground change to the log manager's session and to the
 * location manager. Other code reaches these parts through the static getters, several of which
 * return null until init has completed.
 */
package com.dorbevex.android.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.DorbeVexException;
import com.dorbevex.android.MessageHandler;
import com.dorbevex.android.internal.badge.BadgeManager;
import com.dorbevex.android.internal.campaign.CancellableHandler;
import com.dorbevex.android.internal.crash.CrashHandler;
import com.dorbevex.android.internal.lifecycle.foreground.ForegroundStateMonitor;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.location.FaLocationManager;
import com.dorbevex.android.internal.location.GeofencingLocationRegister;
import com.dorbevex.android.internal.logger.LogManager;
import com.dorbevex.android.internal.push.DefaultMessageHandler;
import com.dorbevex.android.internal.service.NetworkStateJob;
import com.dorbevex.android.internal.service.RequestService;
import com.dorbevex.android.internal.storage.Database;
import com.dorbevex.android.internal.utils.Ln;

import java.util.HashMap;
import java.util.Map;

public enum Hub {
    /**
     * The single enum constant means the JVM creates exactly one holder, so every static method
     * below reads and writes the same fields.
     */
    INSTANCE;

    private static final String TAG = DorbeVex.class.getName();

    private LogManager           logManager;
    private FaLocationManager    faLocationManager;
    private ForegroundStateMonitor foregroundStateMonitor;
    private Context context;
    /**
     * Set to true only as the very last step of init, so if any earlier step throws, the flag
     * stays false and the next init call reruns the whole setup.
     */
    private boolean init = false;
    private Database database;
    /**
     * Static rather than a field of INSTANCE; replaced by setMessageHandler and, while null,
     * lazily filled with a DefaultMessageHandler by getMessageHandler.
     */
    private static MessageHandler messageHandler;
    private Map<String, PendingIntent> campaignPendingIntents = new HashMap<String, PendingIntent>();
    private CancellableHandler campaignHandler;
    private GeofencingLocationRegister geofencingLocationRegister;
    private BadgeManager       badgeManager;
    /**
     * Created together with the enum constant, so getBroadcastReceiver returns a receiver even
     * before init has run.
     */
    private final FaSdkReceiver broadcastReceiver = new FaSdkReceiver();

    private CrashHandler crashHandler;


    public static void init(Context context, String followId) {

        // Only an Application context is accepted, so the stored context lives as long as the
        // process; a null context also fails here because instanceof is false for null.
        if (context == null || !(context instanceof Application)) {
            throw new IllegalArgumentException(
                    "Context passed to Hub.init() is not an Application one :" + context);
        }

        // Must be stored before loadPreferences, which reads SharedPreferences through
        // Hub.getContext().
        INSTANCE.context = context;

        UrlManager.getInstance().loadPreferences();

        // Init the database
        INSTANCE.database = Database.getInstance();

        // The steps above run on every call, so a repeated init still refreshes the context, the
        // saved redirection token and the database reference; everything below runs once.
        if (INSTANCE.init) {
            Ln.d(TAG, "Hub.init was true, do nothing");
            return;
        }

        // Init location manager
        INSTANCE.faLocationManager = FaLocationManager.init(context);

        // The location manager is registered as a Configuration listener and started before
        // Configuration.init runs below.
        Configuration.INSTANCE.addListener(INSTANCE.faLocationManager);

        INSTANCE.faLocationManager.start();

        // Init Configuration
        Configuration.init(context);
        Configuration.setDorbeVexId(followId);
        // Overwrites any handler set earlier through setMessageHandler with the one declared in
        // the manifest.
        Hub.setMessageHandler(Configuration.loadMessageHandlerFromManifest());
        // Load GcmSenderId from manifest metadata
        String gcmSenderId = Configuration.loadGcmSenderIdFromManifest();
        Configuration.saveGcmSenderId(gcmSenderId);

        // On wearable devices campaigns are turned off and GCM registration is disabled.
        if(Configuration.isWearable()){
            Configuration.disableCampaigns();
            Configuration.setGcmRegistrationEnabled(false);
        }

        // Init log manager
        INSTANCE.logManager = LogManager.getInstance();
        // Loaded before the foreground monitor starts, so the log manager is ready before the
        // listener can call setSessionForeground.
        INSTANCE.logManager.load();

        // Init ActivityLifecyclyCallBack
        INSTANCE.foregroundStateMonitor = ForegroundStateMonitor.choose(context,
                                                                        new ForegroundStateMonitor.ForegroundStateListener() {
                                                                            // Each foreground change goes first to the log
                                                                            // manager's session, then to the location manager.
                                                                            @Override
                                                                            public void foregroundStateChanged(
                                                                                    boolean inForeground) {
                                                                                //notify session manager
                                                                                INSTANCE.logManager.setSessionForeground(
                                                                                        inForeground);
                                                                                // notify location manager
                                                                                INSTANCE.faLocationManager
                                                                                        .foregroundStateChanged(
                                                                                                inForeground);

                                                                            }

                                                                            @Override
                                                                            public void onActivityLaunched(
                                                                                    Activity activity) {
                                                                                // Display banner while campaign
                                                                                // display is paused
                                                                                if (Configuration.isCampaignPaused()) {
                                                                                    // The banner is shown on each launched activity only
                                                                                    // while campaign display is paused through
                                                                                    // DorbeVex.pauseCampaignDisplay.
                                                                                    DorbeVex.showBanner(activity);
                                                                                }
                                                                            }
                                                                        });
        // Started only after its listener exists, since the listener uses logManager and
        // faLocationManager created above.
        INSTANCE.foregroundStateMonitor.start();

        // Init request service
        RequestService.init(context);

        //Add uncatch exception handler
        INSTANCE.crashHandler = new CrashHandler(context);
        // Replaces the process-wide default handler for uncaught exceptions; any default handler
        // installed before this call is no longer the default.
        Thread.setDefaultUncaughtExceptionHandler(INSTANCE.crashHandler);

        // Init location campaign
        INSTANCE.geofencingLocationRegister = new GeofencingLocationRegister();
        // Init campaign handler
        INSTANCE.campaignHandler = new CancellableHandler();
        // A fresh map replaces the one created with the field, so any pending intents stored
        // before init are dropped.
        INSTANCE.campaignPendingIntents = new HashMap<String, PendingIntent>();
        INSTANCE.badgeManager = BadgeManager.getInstance();


        // Needs the context stored above, since it gets the JobScheduler through Hub.getContext().
        startListenerConnectivity();

        INSTANCE.init = true;
    }

    /**
     * Falls back to the Database singleton when init has not yet set it, so callers get an
     * instance before init.
     */
    public static Database getDatabase() {
        if (INSTANCE.database == null) {
            INSTANCE.database = Database.getInstance();
        }
        return INSTANCE.database;
    }

    public static FaLocationManager getFaLocationManager() {
        return INSTANCE.faLocationManager;
    }

    public static ForegroundStateMonitor getForegroundStateMonitor() {
        return INSTANCE.foregroundStateMonitor;
    }

    /**
     * Same lazy fallback as getDatabase, so DorbeVex.log can reach a log manager even if this
     * field is still null.
     */
    public static LogManager getLogManager() {
        if (INSTANCE.logManager == null) {
            INSTANCE.logManager = LogManager.getInstance();
        }

        return INSTANCE.logManager;
    }

    public static GeofencingLocationRegister getGeofencingLocationRegister() {
        return INSTANCE.geofencingLocationRegister;
    }

    public static MessageHandler getMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new DefaultMessageHandler();
        }
        return messageHandler;
    }

    /**
     * Unlike the other getters, this one throws instead of returning a possibly null field when
     * init has not completed.
     */
    public static BadgeManager getBadgeManager(){
        if(!isInit()){
            throw DorbeVexException.newNotInitializedInstance();
        }
        return INSTANCE.badgeManager;
    }

    public static void setMessageHandler(MessageHandler messageHandler) {
        Hub.messageHandler = messageHandler;
    }

    public static CancellableHandler getCampaignHandler() {
        return INSTANCE.campaignHandler;
    }

    public static Map<String, PendingIntent> getCampaignPendingIntents() {
        return INSTANCE.campaignPendingIntents;
    }

    public static boolean isInit() {
        return INSTANCE.init;
    }

    public static Context getContext() {
        return INSTANCE.context;
    }

    /**
     * Only replaces a context that is already set; before init has stored one, the call is
     * ignored.
     */
    public static void setContext(Context context) {
        if(INSTANCE.context != null) {
            INSTANCE.context = context;
        }
    }

    public static BroadcastReceiver getBroadcastReceiver() {
        return INSTANCE.broadcastReceiver;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void startListenerConnectivity() {
        // Jobs are scheduled only on API 24 and above; on older versions nothing is scheduled
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler jobScheduler = (JobScheduler) Hub.getContext().getSystemService(
                    Context.JOB_SCHEDULER_SERVICE);

            // Start job listener
            jobScheduler.schedule(NetworkStateJob.Type.Any.info());
            jobScheduler.schedule(NetworkStateJob.Type.None.info());
        }
    }
}
