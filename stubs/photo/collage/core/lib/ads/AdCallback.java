// Stand-in for the ad service, which can't be had here (see AdLoader).
package photo.collage.core.lib.ads;

/**
 * Told when an interstitial ad is over (closed, or never shown).
 */
public interface AdCallback {
    void onComplete();
}
