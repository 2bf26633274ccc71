/*
 * Shows an in-app campaign as a dark bar over the bottom of an activity's content frame: the
 * campaign text fills the width beside a close button. The bar carries the SDK's in-app tag.
 * Tapping it opens the campaign URL in the SDK's web view, and the close button detaches the bar
 * from whatever parent holds it at that moment. Adding the bar is posted to the UI thread, so
 * callers may be on any thread.
 */
package com.dorbevex.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.network.InAppTemplateManager;
import com.dorbevex.android.internal.object.campaigns.InAppCampaign;

/**
 * An in-app campaign shown as a banner at the bottom of an activity: a tap opens the campaign's
 * URL, its close button removes it.
 */
public class BannerView extends LinearLayout {

    private BannerView(final Activity activity, final InAppCampaign campaign) {
        super(activity);
        setTag(DorbeVex.TAG_IN_APP);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xEE212121);

        TextView text = new TextView(activity);
        text.setText(campaign.getText());
        text.setTextColor(Color.WHITE);
        text.setPadding(32, 32, 32, 32);
        // Zero width with weight 1 gives the text all the width the close button leaves over.
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> ((ViewGroup) getParent()).removeView(this));
        addView(close);

        setOnClickListener(v -> DorbeVex.launchFaWebView(activity, campaign.getUrl()));
    }

    /**
     * Shows the next kept campaign that was not shown yet, if any.
     */
    public static void showBanner(Activity activity) {
        // A null answer means no campaign is waiting, and then nothing is added.
        InAppCampaign campaign = InAppTemplateManager.nextCampaign();
        if (campaign != null) {
            showBanner(activity, campaign, campaign.getId());
        }
    }

    public static void showBanner(final Activity activity, final InAppCampaign inAppCampaign, String refContentID) {
        activity.runOnUiThread(() -> {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The content frame is a FrameLayout, so bottom gravity lays the banner over the
            // bottom of the screen; each call adds one more banner.
            content.addView(new BannerView(activity, inAppCampaign), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        });
    }
}
