package com.orange.labs.shoppingassistant.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.shoppingassistant.R;

/**
 * The dialog that asks where a photo comes from.
 */
public class DialogUtil {

    /**
     * Shows the layout in the dialog with the title, the camera choice and the gallery choice.
     */
    public static void createCustomDialog(Activity activity, Dialog dialog, String title, int layoutResId,
                                          View.OnClickListener cameraListener,
                                          View.OnClickListener galleryListener) {
        dialog.setContentView(layoutResId);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        dialog.findViewById(R.id.choice_camera).setOnClickListener(cameraListener);
        dialog.findViewById(R.id.choice_gallery).setOnClickListener(galleryListener);
        dialog.show();
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
