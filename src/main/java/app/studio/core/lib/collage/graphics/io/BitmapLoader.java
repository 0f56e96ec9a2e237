package app.studio.core.lib.collage.graphics.io;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;

import photolib.editor.core.collage.common.util.BitmapUtils;

/**
 * Loads sticker bitmaps. A maxSize of 0 or less (the activity passes -1) keeps the image's own
 * size; otherwise the longer side is brought down to maxSize. Both return null on failure.
 */
public class BitmapLoader {

    // assetPath is relative to the assets folder, e.g. "stickers/sticker_star.png".
    public static Bitmap fromAsset(Context context, String assetPath, int maxSize) {
        try {
            return BitmapUtils.decodeBytes(BitmapUtils.readBytes(context.getAssets().open(assetPath)), maxSize, false);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap fromFile(String path, int maxSize) {
        if (path == null) {
            return null;
        }
        return BitmapUtils.decodeFile(path, maxSize, false);
    }
}
