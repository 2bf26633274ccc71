package com.orange.labs.shoppingassistant.util;

import android.graphics.Typeface;
import android.util.Patterns;
import android.widget.TextView;

import com.orange.labs.shoppingassistant.app.PrimeApp;

/**
 * Text helpers for the forms and labels.
 */
public class TextUtils {

    public static String getString(int resId) {
        return PrimeApp.getInstance().getString(resId);
    }

    /**
     * Null, empty and whitespace-only text count as empty.
     */
    public static boolean isEmptyString(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean validateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean containsOnlyNumbers(String text) {
        return text.matches("[0-9]+");
    }

    /**
     * @param fontPath the font's path under the assets, such as fonts/Roboto-Medium.ttf
     */
    public static void applyCustomFont(TextView textView, String fontPath) {
        textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), fontPath));
    }
}
