package com.orange.labs.shoppingassistant.app;

import android.app.Application;

import com.facebook.stetho.Stetho;
import com.dorbevex.android.DorbeVex;
import com.kobakei.ratethisapp.RateThisApp;
import com.orange.labs.shoppingassistant.R;

/**
 * Application subclass that sets up analytics, the rate prompt and Stetho, and exposes itself as a
 * process-wide singleton.
 */
public class PrimeApp extends Application {

    private static PrimeApp instance;

    /**
     * Throws IllegalStateException, rather than returning null, when called before onCreate has
     * assigned the instance.
     */
    public static PrimeApp getInstance() {
        if (instance == null)
            throw new IllegalStateException("Something went horribly wrong!!, no application attached!");
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        DorbeVex.init(this);
        DorbeVex.setCollectLocationLogsAuthorization(true);

        // Assigned only after DorbeVex setup, so getInstance() called during that setup
        // would throw.
        instance = this;

        // configre rate this app popUP for play store

        // Custom condition: 5 launches and 7 days after installation
        RateThisApp.Config config = new RateThisApp.Config(5, 7);
        config.setTitle(R.string.rate_title);
        config.setUrl("https://play.google.com/store/apps/details?id=com.orange.labs.shoppingassistant");
        RateThisApp.init(config);

        Stetho.initializeWithDefaults(this);
    }


}
