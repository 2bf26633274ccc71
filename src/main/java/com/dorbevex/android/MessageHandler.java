package com.dorbevex.android;

import android.content.Context;
import android.os.Bundle;

/**
 * Acts when the user opens a campaign's notification. The default one opens the campaign's URL;
 * an app sets its own with DorbeVex.setMessageHandler or names its class in the manifest
 * meta-data FA_MESSAGE_HANDLER.
 */
public interface MessageHandler {

    /**
     * @param data the campaign: its URL, title and id under DorbeVex.EXTRA_FA_URL,
     *             EXTRA_FA_TITLE and EXTRA_FA_CAMPAIGN_ID
     */
    void onPushMessageClicked(Context context, Bundle data);
}
