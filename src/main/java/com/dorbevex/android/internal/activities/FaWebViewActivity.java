/*
 * Displays a campaign page in a full-screen WebView. It sets the activity title from the extras
 * when present, then loads the URL from the intent that DefaultMessageHandler builds.
 */
package com.dorbevex.android.internal.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorbevex.android.DorbeVex;

/**
 * Shows a campaign's page: the URL of the extra EXTRA_FA_URL, titled by EXTRA_FA_TITLE.
 */
public class FaWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String title = getIntent().getStringExtra(DorbeVex.EXTRA_FA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        // A plain WebViewClient keeps links followed on the page inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        // The URL is not checked here; DefaultMessageHandler only starts this activity when the
        // URL is not empty.
        webView.loadUrl(getIntent().getStringExtra(DorbeVex.EXTRA_FA_URL));
    }
}
