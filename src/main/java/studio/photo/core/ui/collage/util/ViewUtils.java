package studio.photo.core.ui.collage.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import filter.selfie.camera.photo.stickers.R;
import studio.photo.core.ui.collage.stats.ActionCounter;

public class ViewUtils {
    // Uptime in milliseconds of the last click the editor handled; 0 before the first one.
    public static long lastActionTime = 0;

    // A new editor screen starts from no user actions: the click count and the last action time
    // are reset.
    public static void applyDefaults(Context context) {
        ActionCounter.count = 0;
        lastActionTime = 0;
    }

    // The bar's track and thumb take the pressed footer colour.
    public static void applyStyle(Activity activity, SeekBar seekBar) {
        ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.footer_button_color_pressed));
        seekBar.setProgressTintList(tint);
        seekBar.setThumbTintList(tint);
    }

    /**
     * The angle in degrees of the vector from (x2, y2) to (x1, y1) in screen coordinates, from
     * -180 to 180, clockwise positive: a point straight below the centre is 90.
     */
    public static float getAngle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }

    // Rounded to whole pixels: 1500 dp at density 2.0 is 3000 px.
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void onUserAction(Context context) {
        lastActionTime = SystemClock.uptimeMillis();
    }
}
