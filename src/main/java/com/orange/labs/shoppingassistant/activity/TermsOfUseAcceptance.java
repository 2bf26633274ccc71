/*
 * Shows the same bundled terms-of-use page as TermsActivity under a toolbar titled with the terms
 * string. This class enables no up arrow and handles no menu items, so the user leaves through
 * system back.
 */
package com.orange.labs.shoppingassistant.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.orange.labs.shoppingassistant.R;

import java.util.Objects;

public class TermsOfUseAcceptance extends AppCompatActivity {
    WebView mWebViewTermsAccept;
    Toolbar mTermsAcceptToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use_acceptence);

        mTermsAcceptToolBar = findViewById(R.id.terms_acceptence_toolbar);
        setSupportActionBar(mTermsAcceptToolBar);
        // requireNonNull fails fast if setSupportActionBar did not install an action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.terms_of_use);
        mWebViewTermsAccept= findViewById(R.id.terms_acceptence_web_view);
        mWebViewTermsAccept.loadUrl("file:///android_asset/terms_of_use.htm");
    }
}
