/*
 * Singleton that keeps the current user id in the "com.dorbevex.attributes" preferences and
 * reports each set or unset through RequestService. init must run before getInstance, which
 * otherwise throws DorbeVexException. Calling init again replaces the instance.
 */
package com.dorbevex.android.internal.attribute;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbevex.android.DorbeVexException;
import com.dorbevex.android.internal.service.RequestService;

/**
 * The app's identifier of the current user: kept across launches and sent to the back end's
 * attribute URL whenever it changes.
 */
public class AttributeManager {

    private static final String PREFERENCES_NAME = "com.dorbevex.attributes";
    private static final String KEY_USER_ID = "user_id";

    private static AttributeManager instance;

    private final SharedPreferences preferences;

    private AttributeManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context is kept so that the manager does not hold on to an activity.
        instance = new AttributeManager(context.getApplicationContext());
    }

    public static AttributeManager getInstance() {
        if (instance == null) {
            throw DorbeVexException.newNotInitializedInstance();
        }
        return instance;
    }

    public String getUserId() {
        return preferences.getString(KEY_USER_ID, null);
    }

    public void setUserId(String userId) {
        // The id is stored before it is sent. Setting the same id again is not compared against
        // the stored one and sends it again.
        preferences.edit().putString(KEY_USER_ID, userId).apply();
        RequestService.sendUserId(userId);
    }

    public void unsetUserId() {
        preferences.edit().remove(KEY_USER_ID).apply();
        // Sends null as the id after removing the stored one.
        RequestService.sendUserId(null);
    }
}
