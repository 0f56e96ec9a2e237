package editor.core.app.collage.view.util;

import android.content.Context;
import android.content.res.Resources;

public class DeviceUtils {

    // A tablet is a screen at least 600 dp wide on its shorter side.
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Height in pixels of the sticker grid container: two rows of sticker thumbnails (64 dp each,
     * see ShopFragment) and 16 dp of padding, so 144 dp.
     */
    public static int getShopContainerHeight() {
        return Math.round(144 * Resources.getSystem().getDisplayMetrics().density);
    }
}
