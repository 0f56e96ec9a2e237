package photo.sticker.app.ui.common.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BrushBitmapLoader {

    /**
     * Decodes an asset at its own size, e.g. "brushes/round/1.png". The last argument is not
     * used. Returns null for a file that is not an image.
     */
    public static Bitmap loadBitmap(Context context, String assetPath, int unused) throws IOException {
        InputStream in = context.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
