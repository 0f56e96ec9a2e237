package app.studio.core.lib.collage.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import filter.selfie.camera.photo.stickers.R;

public class DialogHelper {

    /**
     * Shows a message dialog whose positive button runs listener. A null title shows none; with
     * showNegative a "No" button (negative_dialog_button) only closes the dialog.
     */
    public static void show(Activity activity, String title, String message, String positive,
                            boolean cancelable, boolean showNegative, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(positive, listener);
        if (showNegative) {
            builder.setNegativeButton(R.string.negative_dialog_button, null);
        }
        builder.show();
    }
}
