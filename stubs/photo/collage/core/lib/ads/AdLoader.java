// Stand-in for the ad service, which can't be had here: no banner is loaded and no interstitial
// is shown.
package photo.collage.core.lib.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdLoader {

    // The banner frame is left empty.
    public static void loadBanner(Activity activity, FrameLayout frame, int type) {
    }

    // No interstitial: the callback runs at once, as if the ad had been closed.
    public static void show(Activity activity, AdCallback callback) {
        callback.onComplete();
    }
}
