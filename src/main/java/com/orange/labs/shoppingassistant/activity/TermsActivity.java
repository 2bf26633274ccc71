/*
 * A read-only terms-of-use screen that loads a bundled HTML page from the app's assets into a
 * WebView. It sets up a toolbar with an up arrow, and tapping that arrow is handled as back
 * navigation.
 */
package com.orange.labs.shoppingassistant.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.orange.labs.shoppingassistant.R;

public class TermsActivity extends AppCompatActivity {
    Toolbar mToolbarTerms;
    WebView webViewTermsOfUse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        mToolbarTerms = findViewById(R.id.term_toolbar);
        webViewTermsOfUse = findViewById(R.id.term_web_view);
        // The page comes from the APK's assets folder, so no network access is needed to show it.
        webViewTermsOfUse.loadUrl("file:///android_asset/terms_of_use.htm");
        setSupportActionBar(mToolbarTerms);
        getSupportActionBar().setTitle(R.string.terms_of_use);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * ACTION BAR BUTTON CONTROL IN ACTIVITY
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                // The up arrow enabled in onCreate arrives as android.R.id.home and is handled as
                // a back press.
                super.onBackPressed();
            }
        }
        return true;
    }
}
