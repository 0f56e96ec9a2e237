package lib.base.app.module.collage.util;

/**
 * Blur bars run from 0 to 100 and blur radii from 0 to 25 (the most a blur script takes), so one
 * radius step is 4 progress steps: progress 56 is radius 14, and back.
 */
public class BlurUtils {

    public static float toBlurRadius(int progress) {
        return progress / 4.0f;
    }

    public static int toProgress(float radius) {
        return Math.round(radius * 4.0f);
    }
}
