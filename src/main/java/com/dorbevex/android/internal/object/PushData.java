package com.dorbevex.android.internal.object;

import org.json.JSONObject;

/**
 * A campaign sent by push. The SDK's own payloads hold it under the key "dorbevex":
 * {"dorbevex": {"id": ..., "title": ..., "text": ..., "url": ..., "inApp": false}}.
 */
public class PushData {

    public final String id;
    public final String title;
    public final String text;
    public final String url;
    /**
     * An in-app campaign is shown as a banner in the app rather than as a notification.
     */
    public final boolean inApp;

    private PushData(JSONObject data) {
        id = data.optString("id");
        title = data.optString("title");
        text = data.optString("text");
        url = data.optString("url");
        inApp = data.optBoolean("inApp");
    }

    /**
     * @return the campaign, or null when the payload is not one of the SDK's
     */
    public static PushData parse(JSONObject payload) {
        JSONObject data = payload.optJSONObject("dorbevex");
        if (data == null || data.optString("id").isEmpty()) {
            return null;
        }
        return new PushData(data);
    }
}
