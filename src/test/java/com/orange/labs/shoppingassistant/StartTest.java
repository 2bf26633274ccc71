/*
 * Checks app startup. Robolectric creates PrimeApp as the application, and PrimeApp initialises
 * DorbeVex. SplashScreenActivity waits two seconds, then starts LoginActivity, or ChatActivity
 * when SharedPreferencesManager marks a user as logged in, and finishes itself. The main looper is
 * advanced with idleFor to cross that delay.
 */
package com.orange.labs.shoppingassistant;

import android.content.Intent;
import android.os.Looper;

import com.dorbevex.android.DorbeVex;
import com.orange.labs.shoppingassistant.activity.ChatActivity;
import com.orange.labs.shoppingassistant.activity.SplashScreenActivity;
import com.orange.labs.shoppingassistant.activity.login.LoginActivity;
import com.orange.labs.shoppingassistant.app.PrimeApp;
import com.orange.labs.shoppingassistant.db.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host starts PrimeApp, then the launcher screen, which routes after two seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsTheSdkAndTheSplashOpensLoginWhenNobodyIsLoggedIn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PrimeApp);
        assertTrue(DorbeVex.isInitialized());

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // At 1900 ms nothing is started yet; the next 200 ms brings the total to 2100 ms, past the
        // two-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after routing, so back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensChatForALoggedInUser() {
        // The logged-in flag is set before the splash is built, so its delayed check sees it.
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()).setUserLogedIn(true);

        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(ChatActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }
}
