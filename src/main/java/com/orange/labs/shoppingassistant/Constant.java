package com.orange.labs.shoppingassistant;

/**
 * App-wide flags.
 */
public class Constant {

    /**
     * Whether usage data may be sent, shown and set by the settings screen. On by default.
     */
    public static boolean FA_ENABLED = true;
}
