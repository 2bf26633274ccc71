/*
 * Stand-in for com.kobakei:ratethisapp, which no registry here serves. It is compiled into the app
 * and holds only the members the app calls: it counts launches and the days since the first one,
 * and once both thresholds are met shows a rate dialog with the configured title.
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

    private static final String PREFS_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static Config config = new Config(10, 7);

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /**
     * Call from the main screen's onCreate: counts one launch, and keeps the date of the first.
     */
    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
    }

    /**
     * Shows the dialog when both thresholds are met and the user has not rated yet.
     *
     * @return whether the dialog was shown
     */
    public static boolean showRateDialogIfNeeded(final Context context) {
        SharedPreferences prefs = prefs(context);
        long installDate = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        if (prefs.getBoolean(KEY_OPT_OUT, false)
                || prefs.getInt(KEY_LAUNCH_TIMES, 0) < config.launches
                || System.currentTimeMillis() - installDate < config.days * DAY_MILLIS) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", (dialog, which) -> {
                    prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.url)));
                })
                .setNegativeButton("Later", (dialog, which) -> dialog.dismiss());
        if (config.titleId != 0) {
            builder.setTitle(config.titleId);
        }
        builder.show();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The thresholds: launches counted and days since the first launch.
     */
    public static class Config {
        private final int launches;
        private final int days;
        private int titleId;
        private String url;

        public Config(int launches, int days) {
            this.launches = launches;
            this.days = days;
        }

        public void setTitle(int titleId) {
            this.titleId = titleId;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
