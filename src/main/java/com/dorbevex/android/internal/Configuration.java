/*
 * Holds the SDK's settings in the private preferences file "com.dorbevex.configuration" and
 * exposes them as static typed getters and setters. Most of them reach the file through prefs(),
 * which takes Hub's context or else DorbeVex's, so with neither they fall back to defaults and
 * drop writes. init and the app-key methods take a context directly and so work earlier. Changes
 * to the location-log authorisation are passed to the listeners added through INSTANCE. The two
 * authorisation dialogs write the same keys that the getters read.
 */
package com.dorbevex.android.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.MessageHandler;
import com.dorbevex.android.internal.utils.Ln;
import com.dorbevex.android.internal.utils.PermissionsUtils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's settings, kept in its shared preferences: the app key, the device's ids, the user's
 * authorisations (with DorbeVexSettings' defaults), the session and campaign settings and the
 * back end's address. Before any context is known, getters answer the defaults and setters do
 * nothing.
 */
public enum Configuration {
    /**
     * The single enum value exists to own the listener list; every other member is static.
     */
    INSTANCE;

    /**
     * Told when the user allows or denies location in logs.
     */
    public interface LocationAuthorizationListener {
        void onLocationAuthorizationChanged(boolean allowed);
    }

    private static final String TAG = Configuration.class.getName();
    private static final String PREFERENCES_NAME = "com.dorbevex.configuration";
    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_GCM_SENDER_ID = "gcm_sender_id";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_COLLECT_LOGS = "collect_logs";
    private static final String KEY_COLLECT_LOCATION_LOGS = "collect_location_logs";
    private static final String KEY_PUSH = "push_authorization";
    private static final String KEY_CAMPAIGN_PAUSED = "campaign_paused";
    private static final String KEY_CAMPAIGNS_DISABLED = "campaigns_disabled";
    private static final String KEY_GCM_REGISTRATION = "gcm_registration_enabled";
    private static final String KEY_MAX_BACKGROUND_TIME = "max_background_time";
    /**
     * Manifest meta-data: the class name of the app's MessageHandler, and the push sender id.
     */
    private static final String META_MESSAGE_HANDLER = "FA_MESSAGE_HANDLER";
    private static final String META_GCM_SENDER_ID = "FA_GCM_SENDER_ID";

    /**
     * A copy-on-write list lets setCollectLocationLogsAuthorization iterate while another thread
     * adds a listener, without a ConcurrentModificationException. Nothing here removes a listener,
     * and adding the same one twice makes it hear each change twice.
     */
    private final List<LocationAuthorizationListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Held only in memory, unlike the app key in KEY_APP_KEY. It is null until setDorbeVexId runs
     * in this process. volatile makes a value set on one thread visible to the others.
     */
    private static volatile String dorbeVexId;

    public void addListener(LocationAuthorizationListener listener) {
        listeners.add(listener);
    }

    /**
     * Makes the device id on the first start; it is kept from then on.
     */
    public static void init(Context context) {
        // Takes the context as a parameter, so it works before Hub or DorbeVex holds one.
        SharedPreferences prefs = prefs(context);
        // Writes only when no id is stored yet, so later launches keep the first UUID.
        if (prefs.getString(KEY_DEVICE_ID, null) == null) {
            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // getDeviceId sees the id immediately.
            prefs.edit().putString(KEY_DEVICE_ID, UUID.randomUUID().toString()).apply();
        }
    }

    /**
     * Stores the value as given, with no check; null is accepted.
     */
    public static void setDorbeVexId(String followId) {
        dorbeVexId = followId;
    }

    /**
     * @return the app key this run was initialised with
     */
    public static String getDorbeVexId() {
        return dorbeVexId;
    }

    /**
     * Reads through the given context instead of context(), so it works before any shared context
     * exists.
     */
    public static String getFollowAppKey(Context context) {
        return prefs(context).getString(KEY_APP_KEY, null);
    }

    public static void saveFollowAppKey(Context context, String followId) {
        prefs(context).edit().putString(KEY_APP_KEY, followId).apply();
    }

    /**
     * null when no id has been made yet or no context is available.
     */
    public static String getDeviceId() {
        return getString(KEY_DEVICE_ID, null);
    }

    public static String getGcmSenderId() {
        // A stored sender id wins; otherwise the DorbeVexSettings default is returned.
        return getString(KEY_GCM_SENDER_ID, defaultGcmSenderID());
    }

    public static void saveGcmSenderId(String gcmSenderId) {
        putString(KEY_GCM_SENDER_ID, gcmSenderId);
    }

    public static String defaultGcmSenderID() {
        return DorbeVexSettings.GCM_SENDER_ID;
    }

    public static String getDeviceToken() {
        return getString(KEY_DEVICE_TOKEN, null);
    }

    /**
     * Passing null to putString removes the key in SharedPreferences, so getDeviceToken then
     * answers null.
     */
    public static void setDeviceToken(String token) {
        putString(KEY_DEVICE_TOKEN, token);
    }

    public static boolean getCollectLogsAuthorization() {
        return getBoolean(KEY_COLLECT_LOGS, DorbeVexSettings.DEFAULT_COLLECT_LOGS_AUTHORIZATION);
    }

    public static void setCollectLogsAuthorization(boolean collect) {
        putBoolean(KEY_COLLECT_LOGS, collect);
    }

    public static boolean getCollectLocationLogsAuthorization() {
        return getBoolean(KEY_COLLECT_LOCATION_LOGS, DorbeVexSettings.DEFAULT_COLLECT_LOCATION_LOGS_AUTHORIZATION);
    }

    /**
     * Also tells the listeners.
     */
    public static void setCollectLocationLogsAuthorization(boolean collect) {
        // When no context is available the value is not stored, yet the listeners below are still
        // told.
        putBoolean(KEY_COLLECT_LOCATION_LOGS, collect);
        // Listeners run on the caller's thread after the write. Because apply() updates memory
        // first, a listener that reads the getter sees the new value.
        for (LocationAuthorizationListener listener : INSTANCE.listeners) {
            listener.onLocationAuthorizationChanged(collect);
        }
    }

    public static boolean canCollectLogs() {
        return getCollectLogsAuthorization();
    }

    /**
     * Logs may carry the location when logs are collected, the user allowed location in them and
     * the app holds the location permission.
     */
    public static boolean canCollectLocationLogs() {
        // context() is checked before the permission call so that PermissionsUtils is never handed
        // a null context; the three settings short-circuit in order.
        return canCollectLogs() && getCollectLocationLogsAuthorization() && context() != null
                && PermissionsUtils.hasGrantedLocationPermission(context());
    }

    public static boolean getPushAuthorization() {
        return getBoolean(KEY_PUSH, DorbeVexSettings.DEFAULT_PUSH_AUTHORIZATION);
    }

    public static void setPushAuthorization(boolean pushAuthorization) {
        putBoolean(KEY_PUSH, pushAuthorization);
    }

    public static void pushAuthorization(String title, String message, String positiveText, String negativeText,
                                         Activity activity) {
        // Uses the same key that getPushAuthorization reads, so the user's answer takes effect at
        // the next read.
        showAuthorizationDialog(title, message, positiveText, negativeText, activity, KEY_PUSH);
    }

    public static void sendLogAuthorization(String title, String message, String positiveText, String negativeText,
                                            Activity activity) {
        showAuthorizationDialog(title, message, positiveText, negativeText, activity, KEY_COLLECT_LOGS);
    }

    /**
     * The positive button sets the authorisation under the key, the negative one clears it.
     */
    private static void showAuthorizationDialog(String title, String message, String positiveText,
                                                String negativeText, Activity activity, final String key) {
        // Closing the dialog without pressing a button runs neither callback, so the stored
        // authorisation stays as it was.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, (dialog, which) -> putBoolean(key, true))
                .setNegativeButton(negativeText, (dialog, which) -> putBoolean(key, false))
                .show();
    }

    public static void setPauseCampaignDisplay(boolean pause) {
        putBoolean(KEY_CAMPAIGN_PAUSED, pause);
    }

    public static boolean isCampaignPaused() {
        // Defaults to false, so campaigns are not paused until setPauseCampaignDisplay(true) is
        // called.
        return getBoolean(KEY_CAMPAIGN_PAUSED, false);
    }

    public static void disableCampaigns() {
        putBoolean(KEY_CAMPAIGNS_DISABLED, true);
    }

    public static void setGcmRegistrationEnabled(boolean enabled) {
        putBoolean(KEY_GCM_REGISTRATION, enabled);
    }

    /**
     * @param seconds the time in the background within which the session goes on
     */
    public static void setMaximumBackgroundTimeWithinSession(int seconds) {
        // Stores the number as given, with no range check. LogManager compares it, times 1000,
        // against the milliseconds spent in the background. At 30, coming back after 31 s starts a
        // new session; at 0, any background time over 0 ms does.
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putInt(KEY_MAX_BACKGROUND_TIME, seconds).apply();
        }
    }

    public static int getMaximumBackgroundTimeWithinSession() {
        SharedPreferences prefs = prefs();
        // Without a context, or with no stored value, it answers
        // DorbeVexSettings.DEFAULT_SESSION_DURATION.
        return prefs == null ? DorbeVexSettings.DEFAULT_SESSION_DURATION
                : prefs.getInt(KEY_MAX_BACKGROUND_TIME, DorbeVexSettings.DEFAULT_SESSION_DURATION);
    }

    /**
     * @return the connect and read timeout of requests to the back end, in milliseconds
     */
    public static int getRequestTimeout() {
        // A constant that is never stored, so it cannot be changed at run time.
        return DorbeVexSettings.REQUEST_TIMEOUT;
    }

    public static String getPlatform() {
        return DorbeVexSettings.DORBEVEX_SDK_PLATFORM;
    }

    public static String getProtocol() {
        // The protocol, domain and environment are read under key names defined by UrlManager,
        // from this same preferences file, and fall back to DorbeVexSettings when absent.
        return getString(UrlManager.KEY_PROTOCOL, DorbeVexSettings.DEFAULT_PROTOCOL);
    }

    public static String getDomain() {
        return getString(UrlManager.KEY_DOMAIN, DorbeVexSettings.DEFAULT_DOMAIN);
    }

    public static String getEnvironment() {
        return getString(UrlManager.KEY_ENVIRONMENT, DorbeVexSettings.DEFAULT_ENVIRONMENT);
    }

    public static boolean isWearable() {
        // Unlike the preference getters it has no fallback when context() is null, so it needs a
        // context to be set.
        return context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
    }

    /**
     * @return an instance of the class named by the manifest meta-data, or null without one
     */
    public static MessageHandler loadMessageHandlerFromManifest() {
        Bundle metaData = metaData();
        String className = metaData == null ? null : metaData.getString(META_MESSAGE_HANDLER);
        if (className == null) {
            return null;
        }
        try {
            // The class must be named fully and have a public no-argument constructor. Any
            // failure, including a ClassCastException when the class is not a MessageHandler, is
            // logged and turns into null.
            return (MessageHandler) Class.forName(className).newInstance();
        } catch (Exception e) {
            Ln.e(TAG, "Cannot create the message handler " + className + ": " + e);
            return null;
        }
    }

    /**
     * @return the sender id of the manifest meta-data, or the default one
     */
    public static String loadGcmSenderIdFromManifest() {
        Bundle metaData = metaData();
        // get() is used instead of getString() because the package manager stores a numeric
        // manifest value as a number. A value of 123456 arrives as an Integer, and String.valueOf
        // turns it into "123456".
        Object senderId = metaData == null ? null : metaData.get(META_GCM_SENDER_ID);
        return senderId == null ? defaultGcmSenderID() : String.valueOf(senderId);
    }

    /**
     * Only NameNotFoundException is caught; a null context() is not handled here. metaData is
     * itself null when the manifest declares no meta-data.
     */
    private static Bundle metaData() {
        try {
            Context context = context();
            return context.getPackageManager()
                          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static Context context() {
        // Prefers Hub's context; DorbeVex's is used only when Hub has none.
        return Hub.getContext() != null ? Hub.getContext() : DorbeVex.getContext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when no context is known. Every getter and setter below turns that null into
     * its default or a skipped write.
     */
    private static SharedPreferences prefs() {
        Context context = context();
        return context == null ? null : prefs(context);
    }

    /**
     * All four helpers follow the same rule: with no preferences, a read returns the given default
     * and a write does nothing.
     */
    private static String getString(String key, String defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    private static void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    private static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
