package com.dorbevex.android.internal.campaign;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler campaigns are shown through, on the main thread whatever thread creates it.
 */
public class CancellableHandler extends Handler {

    public CancellableHandler() {
        super(Looper.getMainLooper());
    }
}
