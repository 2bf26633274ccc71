package com.orange.labs.shoppingassistant.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads images from the network into views.
 */
public class ImageUtil {

    /**
     * Shows the placeholder while the image loads, and the error image when it fails.
     */
    public static void loadImage(Context context, String url, int placeholderResId, int errorResId,
                                 ImageView imageView) {
        Picasso.with(context).load(url).placeholder(placeholderResId).error(errorResId).into(imageView);
    }
}
