/*
 * Checks, under Robolectric, how DorbeVex handles campaign pushes. A payload with a "dorbevex"
 * object becomes a system notification. Its saved tap intent, replayed through FaSdkReceiver,
 * either starts FaWebViewActivity or reaches a registered message handler. A campaign flagged
 * inApp posts no notification; it waits for showBanner or, while display is paused, for the next
 * activity to start. setUp re-initialises the SDK before each test, and results are read back from
 * shadows of the notification manager, the application's queue of started activities and the
 * activity's content view.
 */
package com.dorbevex.android;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorbevex.android.internal.activities.FaWebViewActivity;
import com.dorbevex.android.internal.listener.FaSdkReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Campaigns sent by push, as notifications or as in-app banners, and the web view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkCampaignsTest {

    /**
     * Tests replace the EXTRA marker with either nothing or ,"inApp":true, so both campaign kinds
     * share the id c1, the title, the text and the url that the asserts compare against.
     */
    private static final String SALE = "{\"dorbevex\":{\"id\":\"c1\",\"title\":\"Sale\",\"text\":\"20% off today\","
            + "\"url\":\"http://shop.example/sale\"EXTRA}}";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkBackEnd.forgetSdkState();
        // Every test here runs with the SDK initialised under the key app-key.
        DorbeVex.init(app, "app-key");
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Looks in the activity's content root for the view tagged DorbeVex.TAG_IN_APP; it returns
     * null when no banner is attached, and the asserts below use that null to prove a banner was
     * closed or never shown.
     */
    private static View banner(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).findViewWithTag(DorbeVex.TAG_IN_APP);
    }

    @Test
    public void anOwnPushBecomesANotificationWhoseTapGoesToTheMessageHandler() {
        // A payload without the "dorbevex" object is rejected by isFollowAnalyticsPushData, and
        // onPushReceived posts nothing for it, as the empty notification list shows.
        DorbeVex.onPushReceived(app, "{\"message\":\"from another sender\"}");
        assertFalse(DorbeVex.isFollowAnalyticsPushData("{\"message\":\"from another sender\"}"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // With the marker removed the campaign has no inApp flag, so it is shown as the single
        // notification read back at index 0.
        DorbeVex.onPushReceived(app, SALE.replace("EXTRA", ""));

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Sale", shadowOf(notification).getContentTitle().toString());
        assertEquals("20% off today", shadowOf(notification).getContentText().toString());
        // The notification's content PendingIntent keeps the intent it wraps, which is handed
        // straight to a new FaSdkReceiver to act as a tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        new FaSdkReceiver().onReceive(app, tap);
        Intent page = shadowOf(app).getNextStartedActivity();
        // With no message handler set, the tap opens FaWebViewActivity carrying the campaign's url
        // and title as extras.
        assertEquals(FaWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://shop.example/sale", page.getStringExtra(DorbeVex.EXTRA_FA_URL));
        assertEquals("Sale", page.getStringExtra(DorbeVex.EXTRA_FA_TITLE));

        // A one-element array lets the lambda below store the Bundle it receives, since a lambda
        // cannot assign a local variable.
        Bundle[] handled = new Bundle[1];
        DorbeVex.setMessageHandler((context, data) -> handled[0] = data);
        // The same tap intent, replayed once a handler is set, now reaches the handler with a
        // Bundle holding the campaign id c1.
        new FaSdkReceiver().onReceive(app, tap);
        assertEquals("c1", handled[0].getString(DorbeVex.EXTRA_FA_CAMPAIGN_ID));
    }

    @Test
    public void anInAppCampaignShowsOnceAsABannerThatOpensItsUrl() {
        // With inApp true no notification is posted; the campaign is kept until an activity shows
        // it.
        DorbeVex.onPushReceived(app, SALE.replace("EXTRA", ",\"inApp\":true"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        DorbeVex.showBanner(activity);

        View banner = banner(activity);
        // The banner's first child is the TextView with the campaign text; its second child is the
        // close control clicked below.
        assertEquals("20% off today", ((TextView) ((ViewGroup) banner).getChildAt(0)).getText().toString());
        // Clicking the banner body starts an activity whose url extra is the campaign url.
        banner.performClick();
        assertEquals("http://shop.example/sale", shadowOf(app).getNextStartedActivity().getStringExtra(DorbeVex.EXTRA_FA_URL));
        ((ViewGroup) banner).getChildAt(1).performClick();
        // After the close control is clicked, no tagged view is left in the content root.
        assertNull(banner(activity));

        // A second showBanner on the same activity adds nothing, so an in-app campaign is shown
        // only once.
        DorbeVex.showBanner(activity);
        assertNull(banner(activity));
    }

    @Test
    public void whileDisplayIsPausedEachNewActivityShowsAKeptCampaign() {
        // Pausing before the push means the campaign is kept and shown by the next activity that
        // starts, without any showBanner call.
        DorbeVex.pauseCampaignDisplay();
        DorbeVex.onPushReceived(app, SALE.replace("EXTRA", ",\"inApp\":true"));

        // setup() runs the activity through create, start and resume; the banner is already
        // present once it returns.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("20% off today", ((TextView) ((ViewGroup) banner(activity)).getChildAt(0)).getText().toString());
        // Undoes the pause made at the start of this test.
        DorbeVex.resumeCampaignDisplay();
    }

    @Test
    public void launchFaWebViewShowsTheUrl() {
        // launchFaWebView only queues an intent on the application; the page is built from that
        // intent on the next line.
        DorbeVex.launchFaWebView(app, "http://shop.example/sale");

        Intent intent = shadowOf(app).getNextStartedActivity();
        FaWebViewActivity page = Robolectric.buildActivity(FaWebViewActivity.class, intent).setup().get();
        // The WebView is the first child of FaWebViewActivity's content root, and its last loaded
        // url must be the one passed to launchFaWebView.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://shop.example/sale", shadowOf(webView).getLastLoadedUrl());
    }
}
