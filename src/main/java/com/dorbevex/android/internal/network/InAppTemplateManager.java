package com.dorbevex.android.internal.network;

import android.content.Context;

import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.object.PushData;
import com.dorbevex.android.internal.object.campaigns.InAppCampaign;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-app campaigns received and not shown yet, kept in the database across launches.
 */
public class InAppTemplateManager {

    private static final List<InAppCampaign> campaigns = new CopyOnWriteArrayList<>();

    /**
     * Loads the kept campaigns.
     */
    public static void init(Context context) {
        campaigns.clear();
        for (String payload : Hub.getDatabase().loadCampaigns()) {
            try {
                // only payloads that parsed when they arrived are kept
                campaigns.add(new InAppCampaign(PushData.parse(new JSONObject(payload))));
            } catch (JSONException e) {
                // not reached: kept payloads are valid JSON
            }
        }
    }

    /**
     * Keeps a campaign until it is shown.
     *
     * @param payload the push payload it came in
     */
    public static void keep(PushData data, String payload) {
        Hub.getDatabase().saveCampaign(data.id, payload);
        campaigns.add(new InAppCampaign(data));
    }

    /**
     * @return the oldest campaign not shown yet, which counts as shown from now on, or null
     */
    public static InAppCampaign nextCampaign() {
        if (campaigns.isEmpty()) {
            return null;
        }
        InAppCampaign campaign = campaigns.remove(0);
        Hub.getDatabase().deleteCampaign(campaign.getId());
        return campaign;
    }
}
