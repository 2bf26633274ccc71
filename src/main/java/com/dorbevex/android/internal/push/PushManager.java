/*
 * Parses a push payload and ignores anything that is not an SDK campaign. In-app campaigns are
 * handed to InAppTemplateManager whatever the silent flag or push authorisation. Any other
 * campaign becomes a notification, shown only when not silent and when push is authorised; tapping
 * it sends a broadcast to FaSdkReceiver.
 */
package com.dorbevex.android.internal.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.network.InAppTemplateManager;
import com.dorbevex.android.internal.object.PushData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the SDK's push payloads into notifications, or into in-app campaigns kept for a banner.
 */
public class PushManager {

    private static final String CHANNEL_ID = "dorbevex_campaigns";

    /**
     * @param silent true to keep a notification campaign from being shown
     */
    public static void processPushNotification(Context context, String payload, boolean silent) {
        PushData data;
        // Malformed JSON is dropped silently, just like a payload without a "dorbevex" object or
        // an id.
        try {
            data = PushData.parse(new JSONObject(payload));
        } catch (JSONException e) {
            return;
        }
        if (data == null) {
            return;
        }
        // Checked before the silent flag and the push authorisation, so neither stops an in-app
        // campaign from being kept.
        if (data.inApp) {
            InAppTemplateManager.keep(data, payload);
            return;
        }
        if (silent || !Configuration.getPushAuthorization()) {
            return;
        }
        // the tap goes to FaSdkReceiver, which hands the campaign to the message handler
        Intent open = new Intent(context, FaSdkReceiver.class)
                .putExtra(DorbeVex.EXTRA_FA_CAMPAIGN_ID, data.id)
                .putExtra(DorbeVex.EXTRA_FA_TITLE, data.title)
                .putExtra(DorbeVex.EXTRA_FA_URL, data.url);
        // The request code comes from the campaign id. A repeated id reuses the PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras. Different ids with equal hash codes also share
        // one.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, data.id.hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android O a channel is required. Creating a channel with an existing id again does
        // not fail, so it is created on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Campaigns",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The same id-based number means a campaign sent again replaces its earlier notification
        // instead of adding a second one.
        manager.notify(data.id.hashCode(), builder
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(data.title)
                .setContentText(data.text)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build());
    }
}
