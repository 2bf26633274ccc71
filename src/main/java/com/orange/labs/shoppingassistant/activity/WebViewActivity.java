/*
 * Shows a web page whose address arrives in the "offers_url" intent extra, under a toolbar with an
 * up arrow. onCreate shows a progress overlay, turns on JavaScript and loads the address. A
 * WebViewClient hides the overlay once a page finishes loading.
 */
package com.orange.labs.shoppingassistant.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.orange.labs.shoppingassistant.R;

/**
 * This class creates and handles the WebView activity and it behaviors
 */

public class WebViewActivity extends AppCompatActivity {
    private WebView offersWebView;
    /**
     * Overlay made visible in onCreate before any loading starts and hidden from onPageFinished.
     */
    private RelativeLayout mWebOffersProgressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mWebOffersProgressBar = findViewById(R.id.web_offer_progress_bar);
        Toolbar offersToolBar = findViewById(R.id.toolbar_offers_web);
        setSupportActionBar(offersToolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.offers_activity_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // show web progress bar when loading starts
        mWebOffersProgressBar.setVisibility(View.VISIBLE);
        offersWebView = findViewById(R.id.webview_offers);
        // getStringExtra returns null when the extra is absent, so a page is loaded only when the
        // caller supplied an address.
        if ((getIntent() != null) && (getIntent().getStringExtra("offers_url") != null)) {
            WebSettings webSettings = offersWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            offersWebView.loadUrl(getIntent().getStringExtra("offers_url"));
            offersWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
        // asynchronously hide web progress bar when web loading is finished
        offersWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after every finished page, including later pages, but nothing here
                // shows the overlay again, so only the first load displays it.
                mWebOffersProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            // android.R.id.home is the toolbar's up arrow. Every other item is still reported as
            // handled, because the method returns true in all cases.
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
            }
        }
        return true;
    }
}
