package com.dorbevex.android.internal.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Hub;

/**
 * Receives the tap on a campaign's notification and hands the campaign to the message handler.
 */
public class FaSdkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DorbeVex.initIfNecessary(context);
        Hub.getMessageHandler().onPushMessageClicked(context, intent.getExtras());
    }
}
