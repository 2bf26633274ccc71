package com.orange.labs.shoppingassistant.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels of the chat bubbles.
 */
public class TimeUtils {

    /**
     * @return the time now as hours and minutes, such as 14:05
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }
}
