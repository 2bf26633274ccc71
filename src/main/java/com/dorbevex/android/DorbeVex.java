package com.dorbevex.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.activities.FaWebViewActivity;
import com.dorbevex.android.internal.attribute.AttributeManager;
import com.dorbevex.android.internal.badge.BadgeManager;
import com.dorbevex.android.internal.network.InAppTemplateManager;
import com.dorbevex.android.internal.object.Details;
import com.dorbevex.android.internal.object.PushData;
import com.dorbevex.android.internal.object.campaigns.InAppCampaign;
import com.dorbevex.android.internal.push.PushManager;
import com.dorbevex.android.internal.utils.Ln;
import com.dorbevex.android.internal.utils.PermissionsUtils;
import com.dorbevex.android.view.BannerView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Main class of Follow API
 */
public class DorbeVex {

    /**
     * Logs under the class name, the same tag Hub uses.
     */
    private static final String TAG = DorbeVex.class.getName();

    /**
     * Set only after Hub, AttributeManager and InAppTemplateManager all initialised without
     * throwing. It is volatile so a flag set on one thread is seen by calls on other threads.
     */
    private static volatile boolean initDone = false;
    public static final String EXTRA_FA_URL = "EXTRA_FA_URL";
    public static final String EXTRA_FA_TITLE = "EXTRA_FA_TITLE";
    public static final String EXTRA_FA_CAMPAIGN_ID = "com.dorbevex.internal.CAMPAIGN_ID";
    public static final String EXTRA_FA_SECTION = "EXTRA_FA_SECTION";
    public static final String EXTRA_FA_CUSTOM_PARAMS = "EXTRA_FA_CUSTOM_PARAMS";
    public static final String TAG_IN_APP = "IN_APP_CAMPAIGN";

    /**
     * Holds the application context rather than the passed one, so an Activity given to init is
     * not kept alive by this static field.
     */
    private static Context mContext;

    /**
     * Initialize Follow SDK.
     * This must be called in the "onCreate" of the Application class in the method "attachBaseContext".
     *
     * @param context Android context
     */
    public static void init(Context context) {
        // Repeat calls return here, so the manifest lookup runs only until one init succeeds.
        if (initDone) return;
        // Manifest meta-data wins over the string resource. When neither gives a non-blank value,
        // the key saved by an earlier init is used.
        String faid = loadFaid(context);
        // fall back to the saved key when no FAID is declared
        init(context, faid == null || faid.trim().length() == 0 ? Configuration.getFollowAppKey(context) : faid);
    }

    /**
     * Initialize Follow SDK.
     * This must be called in the "onCreate" of the Application class in the method "attachBaseContext".
     *
     * @param context  Android context
     * @param followId your FAID key delivered from Follow
     */
    public static void init(Context context, String followId) {
        initSDK(context, followId);
    }

    /**
     * Runs on every init call until one succeeds. Any failure after the key check leaves initDone
     * false, so a later call tries the whole sequence again.
     */
    private static void initSDK(Context context, String followId) {
        Ln.d(TAG, "init(" + context + ")");
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        // Stored before the key check, so getContext() returns a value even when init stops for a
        // blank key.
        mContext = context.getApplicationContext();

        // A null or whitespace-only key stops init here. initDone stays false and every guarded
        // call below becomes a no-op.
        if (followId == null || followId.trim().length() == 0) {
            Ln.e(TAG,
                 "Please insert this line in your manifest inside application tag : "
                 + "  <meta-data android:name=\"FAID\" android:value=\"MY_FAID_VALUE\" />");
            return;
        }

        // Saved before Hub init runs, so a later init(Context) with no declared FAID can fall back
        // to this key even if this attempt throws.
        Configuration.saveFollowAppKey(context, followId);
        Context applicationContext = context.getApplicationContext();
        // Any Throwable, Errors included, is logged and swallowed rather than rethrown to the app.
        try {
            // Hub.init throws for any context that is not an Application, hence the application
            // context. Only the copy passed here is trimmed.
            Hub.init(applicationContext, followId.trim());
            AttributeManager.init(context);
            InAppTemplateManager.init(context);
            initDone = true;
        } catch (Throwable e) {
            e.printStackTrace();
            Ln.e(TAG, "Dorbevex init() fails");
        }
    }

    /**
     * Initialize Follow SDK.
     * This must be called in the "onCreate" of the Application class in the method "attachBaseContext".
     *
     * @param context Android context
     */
    public static void initIfNecessary(Context context) {
        if (initDone) return;
        init(context);
    }

    /**
     * @return the device id
     */
    public static String getDeviceId() {
        // Like most public calls here, this returns a neutral value and logs an error instead of
        // throwing when init has not succeeded.
        if (!isInitialized()) return null;
        return Configuration.getDeviceId();
    }

    /**
     * @return GcmSender id
     */
    public static String getGcmSenderId() {
        if (!isInitialized()) return null;
        return Configuration.getGcmSenderId();
    }

    /**
     * Sets the log level (verbose mode)
     *
     * @param verbose <code>true</code> if verbose logs in logcat is needed, <code>false</code> either
     */
    public static void setVerbose(boolean verbose) {
        Ln.setVerbose(verbose);
    }

    /**
     * Sets the time in background (in seconds) within which the same session is kept.
     *
     * @param maxTimeInBackground the time in seconds above which a new session is started
     */
    @SuppressWarnings("WeakerAccess")
    public static void setMaximumBackgroundTimeWithinSession(int maxTimeInBackground) {
        if (!isInitialized()) return;
        Configuration.setMaximumBackgroundTimeWithinSession(maxTimeInBackground);
    }

    /**
     * Logs an event without parameters
     *
     * @param name name of the event
     */
    public static void logEvent(final String name) {
        // Type 2 marks an event for the log manager.
        log(2, name, null);
    }

    /**
     * Logs an event with parameter value
     *
     * @param name  name of the event
     * @param value value of the <code>details</code> attribute in {@link DorbeVex#logEvent(String, java.util.Map) logEvent(String, Map<String, Object>)} method
     */
    public static void logEvent(final String name, final String value) {
        log(2, name, new Details(value));
    }

    /**
     * Logs an event with a table
     *
     * @param name    name of the event
     * @param details key/value parameters to select or filter
     */
    public static void logEvent(final String name, final Map<String, ?> details) {
        log(2, name, new Details(details));
    }

    /**
     * Logs an error without parameter
     *
     * @param name name of the error
     */
    @SuppressWarnings("unused")
    public static void logError(final String name) {
        // Type 1 marks an error for the log manager.
        log(1, name, null);
    }

    /**
     * Logs an error with parameter value
     *
     * @param name  name of the error
     * @param value value of the <code>details</code> attribute in {@link DorbeVex#logError(String, java.util.Map) logError(String, Map<String, Object>)} method
     */
    @SuppressWarnings("unused")
    public static void logError(final String name, final String value) {
        log(1, name, new Details(value));
    }

    /**
     * Logs an error with a table
     *
     * @param name    name of the error
     * @param details key/value parameters to select or filter
     */
    @SuppressWarnings("unused")
    public static void logError(final String name, final Map<String, ?> details) {
        log(1, name, new Details(details));
    }

    /**
     * @return a value stating if authorization to send logs have been granted;
     * {@code true} by default or if the Follow instance has not been initialized correctly
     */
    @SuppressWarnings("unused")
    public static boolean getCollectLogsAuthorization() {
        // Before init this reports true without consulting Configuration.
        boolean collect = true;
        if (isInitialized()) {
            collect = Configuration.getCollectLogsAuthorization();
        }
        return collect;
    }

    /**
     * Allows or deny the user to send logs
     *
     * @param collectLogsAuthorization a value stating if authorization to send logs have been granted
     */
    public static void setCollectLogsAuthorization(boolean collectLogsAuthorization) {
        if (!isInitialized()) return;
        Configuration.setCollectLogsAuthorization(collectLogsAuthorization);
    }

    /**
     * @return a value stating if authorization to get logs position have been granted;
     * {@code true} by default or if the Follow instance has not been initialized correctly
     */
    @SuppressWarnings("unused")
    public static boolean getCollectLocationLogsAuthorization() {
        // Also reports true before init, without consulting Configuration.
        boolean collect = true;
        if (isInitialized()) {
            collect = Configuration.getCollectLocationLogsAuthorization();
        }
        return collect;
    }

    /**
     * Allows or deny the user to get the position (latitude, longitude) into logs
     *
     * @param collectLocationLogsAuthorization a value stating if authorization to get the position have been granted
     */
    public static void setCollectLocationLogsAuthorization(boolean collectLocationLogsAuthorization) {
        if (!isInitialized()) return;
        Configuration.setCollectLocationLogsAuthorization(collectLocationLogsAuthorization);
    }

    /**
     * Determine if user can collect location logs
     *
     * @return <code>true</code> if you need location logs; <code>false</code> either
     */
    public static boolean canCollectLocationLogs() {
        return Configuration.canCollectLocationLogs();
    }

    /**
     * Determine if user can collect logs
     *
     * @return <code>true</code> if you need logs; <code>false</code> either
     */
    public static boolean canCollectLogs() {
        return Configuration.canCollectLogs();
    }

    /**
     * Determine if user can send Push
     *
     * @return <code>true</code> if you need push; <code>false</code> either
     */
    public static boolean getPushAuthorization() {
        return Configuration.getPushAuthorization();
    }

    /**
     * Allows or deny the user to send Push
     *
     * @param pushAuthorization a value stating if authorization to send Push have been granted
     */
    public static void setPushAuthorization(boolean pushAuthorization) {
        // Not guarded by isInitialized(); the value goes straight to Configuration.
        Configuration.setPushAuthorization(pushAuthorization);
    }

    /**
     * Allows or deny the user to send Push with authorization dialog
     *
     * @param title        the title
     * @param message      the message shown to user
     * @param positiveText the positive button text
     * @param negativeText the negative button text
     * @param activity
     */
    public static void pushAuthorization(String title, String message, String positiveText, String negativeText, Activity activity) {
        if (!isInitialized()) return;
        Configuration.pushAuthorization(title, message, positiveText, negativeText, activity);
    }

    /**
     * Allows or deny the user to send Log with authorization dialog
     *
     * @param title        the title
     * @param message      the message shown to user
     * @param positiveText the positive button text
     * @param negativeText the negative button text
     * @param activity
     */
    public static void sendLogAuthorization(String title, String message, String positiveText, String negativeText, Activity activity) {
        if (!isInitialized()) return;
        Configuration.sendLogAuthorization(title, message, positiveText, negativeText, activity);
    }

    /**
     * Give the current id associated to Follow
     *
     * @return the current id or {@code null} if unknown
     */
    public static String getCurrentIdentifier() {
        if (!isInitialized()) return null;
        return getAttributeManager().getUserId();
    }

    /**
     * Sets an identifier to distinguish users
     *
     * @param userId an identifier to distinguish users
     */
    public static void setCurrentIdentifier(final String userId) {
        if (!isInitialized()) return;
        getAttributeManager().setUserId(userId);
    }

    /**
     * Unsets an identifier to distinguish users
     */
    public static void unsetCurrentIdentifier() {
        getAttributeManager().unsetUserId();
    }

    /**
     * Allows or deny the user to send it's location with authorization dialog
     *
     * @param title        the title
     * @param message      the message shown to user
     * @param positiveText the positive button text
     * @param negativeText the negative button text
     * @param activity
     */
    public static void sendLocationAuthorization(String title, String message, String positiveText, String negativeText, Activity activity) {
        if (!isInitialized()) return;
        // Stores whether the location permission is currently granted to the given activity.
        Configuration.setCollectLocationLogsAuthorization(PermissionsUtils.hasGrantedLocationPermission(activity));
    }

    /**
     * Allows or deny the user to send it's location (based on user permission)
     */
    public static void sendLocationAuthorization(Context activity) {
        if (!isInitialized()) return;
        Configuration.setCollectLocationLogsAuthorization(PermissionsUtils.hasGrantedLocationPermission(activity));
    }

    /**
     * Give the current init status
     *
     * @return true if it's initialized, false otherwise
     */
    public static boolean isInitialized() {
        // Logs an error on every call while uninitialised, so each guarded call made before init
        // leaves a log line.
        if (!initDone) Ln.e(TAG, "DorbeVex has not been initialized !");
        return initDone;
    }

    /**
     * Sets the message handler which is used to handle various actions fired when a campaign is received
     *
     * @param messageHandler MessageHandler to use
     */
    @SuppressWarnings("unused")
    public static void setMessageHandler(MessageHandler messageHandler) {
        if (!isInitialized()) return;
        Hub.setMessageHandler(messageHandler);
    }

    /**
     * Looks for the key in manifest meta-data "FAID", then in a string resource "faid". It returns
     * null when neither gives a non-blank value. Missing meta-data, where the bundle is null, is
     * caught and the lookup moves on to the next source.
     */
    private static String loadFaid(Context context) {
        try {
            ApplicationInfo ai =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String faid = bundle.getString("FAID");
            // The manifest value is returned trimmed.
            if (faid != null && faid.trim().length() > 0) return faid.trim();
        } catch (Exception e) { // NameNotFoundException, NullPointer
            // Do nothing
        }

        try {
            // try strings.xml
            int resId = context.getResources()
                               .getIdentifier("faid", "string", context.getPackageName());
            // getIdentifier returns 0 when the resource is absent, and getString(0) throws, which
            // lands in the catch below.
            String resFaid = context.getString(resId);
            // This value is returned without trimming.
            if (resFaid.trim().length() > 0) return resFaid;
        } catch (Exception e) { // resource missing
            // Do nothing
        }

        return null;
    }

    // type: 1 for an error, 2 for an event
    private static void log(final int type, final String name, final Details details) {
        // When the SDK is not ready, the entry is dropped and only the init error is logged.
        if (!isInitialized()) return;

        String validatedEventName = EventNameValidator.validateEventName(name);

        if (validatedEventName == null) {
            Ln.e(TAG, "Cannot log null as name; logging skipped " + validatedEventName);
            return;
        }

        // With no details, the log manager's two-argument call is used.
        if (details == null) {
            Hub.getLogManager().log(type, name);
        }
        else {
            Hub.getLogManager().log(type, name, details);
        }
    }

    /**
     * Get Follow AttributeManager instance
     *
     * @return Follow AttributeManager the instance
     */
    public static AttributeManager getAttributeManager() {
        return AttributeManager.getInstance();
    }

    /**
     * Pause campaign display so Follow will not display any alert or other web view
     */
    public static void pauseCampaignDisplay() {
        // While paused, Hub's activity-launch callback still calls showBanner on each newly
        // launched activity.
        Configuration.setPauseCampaignDisplay(true);
    }

    /**
     * Resume campaign display
     */
    public static void resumeCampaignDisplay() {
        Configuration.setPauseCampaignDisplay(false);
    }

    @Deprecated
    public static void registerGcm() {
    }

    /**
     * Notify receive message from GCM
     *
     * @param payload payload
     */
    @SuppressWarnings("unused")
    public static void onPushReceived(final Context context, final String payload, final String senderId) {
        // Delegates without senderId; the payload alone decides whether the push is handled.
        onPushReceived(context, payload);
    }

    /**
     * Handle push payload directly. This method automatically determines if the push
     * is coming from Follow SDK and ignore it if needed.
     *
     * @param context Android context
     * @param payload DorbeVex push payload
     */
    public static void onPushReceived(Context context, String payload) {
        // A push can reach a process where the app never called init. init returns at once when it
        // is already done.
        init(context); // ensure the init is done
        // only handle DorbeVex payloads
        if (isFollowAnalyticsPushData(payload)) {
            PushManager.processPushNotification(context, payload, false);
        }
    }

    /**
     * Check if push data received contains Follow Analytics data
     *
     * @return true if the payload can be parsed as DorbeVex push data
     */
    public static boolean isFollowAnalyticsPushData(String pushData) {
        // Malformed JSON, null input, or a payload that PushData.parse rejects all give false
        // instead of throwing.
        try {
            JSONObject data = new JSONObject(pushData);
            return PushData.parse(data) != null;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Check if add received from google is relative to follow.
     *
     * @param senderId google sender Id
     *
     * @return return true if senderID same of follow.
     */
    public static boolean isFollowAnalyticsPush(String senderId) {
        // A null senderId gives false.
        return Configuration.defaultGcmSenderID().equalsIgnoreCase(senderId);
    }

    /**
     * Set the gcm token
     *
     * @param token gcm token received from firebase or google
     */
    public static void setGcmToken(String token) {
        if (!isInitialized()) return;

        // Null or empty tokens are ignored, so the previously stored token stays.
        if (token != null && token.length() > 0) {
            Configuration.setDeviceToken(token);
        }
    }

    /**
     * Get the gcm token
     *
     * @return gcm token
     */
    public static String getGcmToken() {
        if (!isInitialized()) return null;

        return Configuration.getDeviceToken();
    }

    public static void launchFaWebView(Context context, String url) {
        // init is a no-op when already done. An empty or null URL then returns without starting
        // anything.
        init(context); // if the SDK isn't init by the application
        if (TextUtils.isEmpty(url)) return;
        try {
            Intent intent = new Intent(context, FaWebViewActivity.class);
            intent.putExtra(EXTRA_FA_URL, url);
            // Required because context may not be an Activity; starting an activity from a
            // non-Activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            // Thrown when FaWebViewActivity is not declared in the manifest. It is only logged at
            // debug level.
            Ln.d(TAG, "Please add FAWebViewActivity in your manifest");
        }
    }

    //region InApp

    /**
     * Launch the in app campaign
     */
    public static void showBanner(Activity activity) {
        BannerView.showBanner(activity);
    }

    /**
     * Launch the in app campaigns
     */
    public static void showBanner(Activity activity, InAppCampaign inAppCampaign, String refContentID) {
        BannerView.showBanner(activity, inAppCampaign, refContentID);
    }

    //endregion

    public static BadgeManager getBadgeManager() {
        return Hub.getBadgeManager();
    }

    /**
     * Null until init has been called with a non-null context. It is set even when init stops for
     * a blank key.
     */
    public static Context getContext() {
        return mContext;
    }
}
