package photo.sticker.app.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Scales a bitmap down to fit maxWidth x maxHeight, keeping its aspect ratio. A bitmap that
     * already fits is returned as it is. Example: 2000x1000 into 1080x1920 gives 1080x540.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        float scale = Math.min(((float) maxWidth) / width, ((float) maxHeight) / height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
