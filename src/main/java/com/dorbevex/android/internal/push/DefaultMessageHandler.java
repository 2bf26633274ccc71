/*
 * Default click handler: when the campaign data carries a non-empty URL, it starts
 * FaWebViewActivity with all of that data as extras.
 */
package com.dorbevex.android.internal.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.MessageHandler;
import com.dorbevex.android.internal.activities.FaWebViewActivity;

/**
 * Opens the campaign's URL, with its title, in FaWebViewActivity.
 */
public class DefaultMessageHandler implements MessageHandler {

    @Override
    public void onPushMessageClicked(Context context, Bundle data) {
        // A missing bundle or an empty URL does nothing, so FaWebViewActivity never loads an empty
        // address.
        if (data == null || TextUtils.isEmpty(data.getString(DorbeVex.EXTRA_FA_URL))) {
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may be a receiver's context rather
        // than an activity. putExtras passes the title and campaign id along with the URL.
        context.startActivity(new Intent(context, FaWebViewActivity.class)
                .putExtras(data)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
