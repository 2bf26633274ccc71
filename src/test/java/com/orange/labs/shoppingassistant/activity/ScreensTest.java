/*
 * Opens the settings, legal, terms, offers and chat screens under Robolectric and checks what each
 * shows or launches, without queuing anything on the server. Web pages are checked through the
 * shadow WebView's last loaded URL, started intents through the activity's shadow, and the rate
 * prompt through the latest alert dialog shadow. The rate test depends on launch counts and an
 * install date kept in shared preferences, which persist across the activities built within that
 * one test.
 */
package com.orange.labs.shoppingassistant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;

import com.orange.labs.shoppingassistant.Constant;
import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.TestServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, the bundled about and terms pages, the offers page and the rate prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @ClassRule
    public static final TestServer rule = new TestServer();

    /**
     * Returns null when the view has loaded nothing, which the offers test relies on for its
     * no-URL case.
     */
    private static String loadedUrl(android.app.Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void theSettingsSwitchShowsAndSetsTheFlag() {
        // The flag is a static that persists across tests in the same process, so it is set
        // explicitly to make the switch's starting state predictable.
        Constant.FA_ENABLED = true;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat data = settings.findViewById(R.id.switchcompat_data);
        assertTrue(data.isChecked());

        // One click both unchecks the switch and writes false to the static flag.
        data.performClick();
        assertFalse(Constant.FA_ENABLED);
        // A second settings screen reads the flag afresh on creation, proving the switch reflects
        // the stored value rather than the first screen's view state.
        SwitchCompat again = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.switchcompat_data);
        assertFalse(again.isChecked());
    }

    @Test
    public void legalAndTermsShowTheBundledPages() throws Exception {
        LegalActivity legal = Robolectric.buildActivity(LegalActivity.class).setup().get();
        // The legal page is loaded from the app's bundled assets rather than from the network.
        assertEquals("file:///android_asset/Legal.htm", loadedUrl(legal, R.id.webview_legal));
        legal.findViewById(R.id.btn_more_apps).performClick();
        Intent moreApps = shadowOf(legal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertEquals("http://www.more-apps.example/index.html", moreApps.getDataString());
        // Selecting the home item finishes the screen, acting as the back arrow.
        legal.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(legal.isFinishing());

        assertEquals("file:///android_asset/terms_of_use.htm",
                loadedUrl(Robolectric.buildActivity(TermsActivity.class).setup().get(), R.id.term_web_view));
        assertEquals("file:///android_asset/terms_of_use.htm",
                loadedUrl(Robolectric.buildActivity(TermsOfUseAcceptance.class).setup().get(), R.id.terms_acceptence_web_view));
        // Reads each bundled page to prove it exists and has content; the \A delimiter matches
        // only at the start of input, so next() returns the whole stream as one token.
        for (String page : new String[]{"Legal.htm", "terms_of_use.htm"}) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(page)) {
                assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("<h1>"));
            }
        }
    }

    @Test
    public void theOffersPageLoadsItsUrlAndHidesTheProgressWhenDone() {
        // The page URL reaches the activity only through the offers_url extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("offers_url", "http://shop.example/offers");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webview_offers);
        assertEquals("http://shop.example/offers", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_offer_progress_bar).getVisibility());

        // Calls the page-finished callback by hand, since no real page load happens in the test.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://shop.example/offers");

        assertEquals(View.GONE, page.findViewById(R.id.web_offer_progress_bar).getVisibility());

        // Without the extra, nothing is loaded, so the last loaded URL stays null.
        WebViewActivity noUrl = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertNull(loadedUrl(noUrl, R.id.webview_offers));
    }

    @Test
    public void theRatePromptShowsAfterFiveLaunchesAndSevenDays() {
        // Five launches alone do not show the prompt while the stored install date is still
        // recent.
        for (int launch = 1; launch <= 5; launch++) {
            Robolectric.buildActivity(ChatActivity.class).setup();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Moving the stored install date back 8 days (8 × 24 × 60 × 60 × 1000 = 691,200,000 ms,
        // computed as a long) satisfies the seven-day condition, so the sixth launch below shows
        // the prompt.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("rta_install_date", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).apply();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();

        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chat.getString(R.string.rate_title), shadowOf(rate).getTitle().toString());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work the button click posted to the main looper so the store intent is started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.orange.labs.shoppingassistant",
                shadowOf(chat).getNextStartedActivity().getDataString());

        // Clears the remembered dialog so the next check sees only what the following launch
        // shows; after choosing to rate, that launch shows nothing.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(ChatActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
