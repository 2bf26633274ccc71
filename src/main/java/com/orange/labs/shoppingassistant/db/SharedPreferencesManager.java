/*
 * Keeps the login flag, the user id and the chosen category in one private SharedPreferences file,
 * so they outlast a restart. The login flag goes through an instance holding the preferences
 * opened at construction. The id and the category go through static methods that open the same
 * file by name on each call, so both paths share one store.
 */
package com.orange.labs.shoppingassistant.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user and the shopper's chosen category, kept across launches.
 */
public class SharedPreferencesManager {

    private static final String PREFS_NAME = "shopping_assistant_prefs";
    private static final String KEY_USER_LOGGED = "user_logged";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_CATEGORY = "category_selected";

    private final SharedPreferences preferences;

    public SharedPreferencesManager(Context context) {
        preferences = prefs(context);
    }

    public boolean isUserLogged() {
        return preferences.getBoolean(KEY_USER_LOGGED, false);
    }

    /**
     * apply returns before the write reaches disk, but later reads in this process already see the
     * new value.
     */
    public void setUserLogedIn(boolean logged) {
        preferences.edit().putBoolean(KEY_USER_LOGGED, logged).apply();
    }

    public static void setUserID(Context context, String userId) {
        prefs(context).edit().putString(KEY_USER_ID, userId).apply();
    }

    public static String getUserId(Context context) {
        // Null until setUserID has stored an id.
        return prefs(context).getString(KEY_USER_ID, null);
    }

    public static void setCategorySelected(Context context, String category) {
        prefs(context).edit().putString(KEY_CATEGORY, category).apply();
    }

    public static String getCategorySelected(Context context) {
        return prefs(context).getString(KEY_CATEGORY, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
