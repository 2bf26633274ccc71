/*
 * Immutable copy of the id, text and url of a PushData, with its title and inApp flag left out.
 * InAppTemplateManager uses the id to delete the stored campaign once it has been handed out.
 */
package com.dorbevex.android.internal.object.campaigns;

import com.dorbevex.android.internal.object.PushData;

/**
 * A campaign to show as a banner inside the app.
 */
public class InAppCampaign {

    private final String id;
    private final String text;
    private final String url;

    public InAppCampaign(PushData data) {
        id = data.id;
        text = data.text;
        url = data.url;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
