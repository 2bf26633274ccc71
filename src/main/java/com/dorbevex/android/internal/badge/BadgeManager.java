package com.dorbevex.android.internal.badge;

/**
 * The app's badge manager, which Hub creates at init and DorbeVex hands out.
 */
public class BadgeManager {

    private static final BadgeManager INSTANCE = new BadgeManager();

    private BadgeManager() {
    }

    public static BadgeManager getInstance() {
        return INSTANCE;
    }
}
