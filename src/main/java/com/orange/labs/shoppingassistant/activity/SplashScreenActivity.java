/*
 * A launch screen that applies a custom font to three labels and then, after a delay, sends the
 * user either to chat or to login. The choice depends on whether SharedPreferencesManager reports
 * a logged-in user. The splash finishes itself after routing. The handler is kept as a field so
 * that onDestroy can cancel the pending route.
 */
package com.orange.labs.shoppingassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.orange.labs.shoppingassistant.R;
import com.orange.labs.shoppingassistant.activity.login.LoginActivity;
import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;
import com.orange.labs.shoppingassistant.util.TextUtils;

public class SplashScreenActivity extends AppCompatActivity {
    TextView mTextViewShoppingAssistant, mTextViewFrom, mTextViewOrangeLabs;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so the
     * delayed routing runs on that same thread.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        mTextViewShoppingAssistant = findViewById(R.id.tv_shopping_assisstant);
        mTextViewFrom = findViewById(R.id.tv_from);
        mTextViewOrangeLabs = findViewById(R.id.orange_labs);
        // The font is looked up by a name taken from a string resource, and the same font is
        // applied to all three labels.
        TextUtils.applyCustomFont(mTextViewShoppingAssistant, getResources().getString(R.string.font_roboto_medium));
        TextUtils.applyCustomFont(mTextViewFrom, getResources().getString(R.string.font_roboto_medium));
        TextUtils.applyCustomFont(mTextViewOrangeLabs, getResources().getString(R.string.font_roboto_medium));

        // Waits 2000 ms on the current thread's looper before routing, unless the splash is
        // destroyed first.
        handler.postDelayed(() -> {
            // The login state is read when the delay fires, not in onCreate, so any change made
            // during the wait is picked up.
            SharedPreferencesManager  sharedPreferencesManager = new SharedPreferencesManager(this);
            if(sharedPreferencesManager.isUserLogged()) {
                startActivity(new Intent(SplashScreenActivity.this, ChatActivity.class));
                // finish removes the splash from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
            } else {
                startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
                finish();
            }

        } ,2000);


        }

    @Override
    protected void onDestroy() {
        // Passing null removes every queued callback and message of this handler, including the
        // routing runnable.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
