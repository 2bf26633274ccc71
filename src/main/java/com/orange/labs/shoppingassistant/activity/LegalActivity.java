/*
 * Shows an about screen: a toolbar titled from a string resource, an HTML page bundled in the
 * app's assets shown in a WebView, and a button that opens a fixed web address in whichever app
 * handles a view intent. The toolbar's up arrow is routed to back navigation in
 * onOptionsItemSelected.
 */
package com.orange.labs.shoppingassistant.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.orange.labs.shoppingassistant.R;

import java.util.Objects;

public class LegalActivity extends AppCompatActivity {
    Toolbar mToolbarLegal;
    WebView webView;
    Button mBtnMoreApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);

        mToolbarLegal = findViewById(R.id.legal_toolbar);
        setSupportActionBar(mToolbarLegal);
        // getSupportActionBar only returns the bar wrapping this toolbar after setSupportActionBar
        // has run, and requireNonNull turns a missing bar into an immediate NullPointerException.
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.about_this_app);
        mToolbarLegal.setTitle(R.string.about_this_app);
        webView = findViewById(R.id.webview_legal);
        // An android_asset URL is read from the APK's assets folder, so this page loads without a
        // network connection.
        webView.loadUrl("file:///android_asset/Legal.htm");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mBtnMoreApps= findViewById(R.id.btn_more_apps);
        mBtnMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreApp();
            }
        });
    }

    /**
     * ACTION BAR BUTTON CONTROL IN ACTIVITY
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                // android.R.id.home is the id delivered when the up arrow enabled above is tapped,
                // and it is handled as a plain back press.
                super.onBackPressed();
            }
        }
        // Returning true reports every item as handled, including any item other than home, which
        // then does nothing.
        return true;
    }
    public void  openMoreApp(){
        // An implicit ACTION_VIEW intent with an http URI lets the system pick a browser or
        // another app registered for that address.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.more-apps.example/index.html"));
        startActivity(intent);
    }
}
