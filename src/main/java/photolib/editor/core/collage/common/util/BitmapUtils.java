package photolib.editor.core.collage.common.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the collage photos at a size the screen can use. Every decode returns null on failure.
 */
public class BitmapUtils {

    /**
     * The longer screen side, doubled and shared among the photos by the square root of their
     * count, never above limit. Example: a 1920 px screen and 4 photos give 1920 (2 * 1920 / 2),
     * capped to 1500 by a limit of 1500.
     */
    public static int computeMaxSize(Context context, int photoCount, int limit) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int size = (int) (2 * longSide / Math.sqrt(Math.max(1, photoCount)));
        return Math.min(limit, size);
    }

    /**
     * Opens the MediaStore image with this id, decodes it to maxSize and turns it by orientation
     * degrees.
     */
    public static Bitmap loadFromMediaStore(Context context, long id, int orientation, int maxSize, boolean fit) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        return rotate(decodeUri(context, uri, maxSize, fit), orientation);
    }

    public static Bitmap decodeUri(Context context, Uri uri, int maxSize, boolean fit) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            return decodeBytes(readBytes(in), maxSize, fit);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    public static Bitmap decodeFile(String path, int maxSize, boolean fit) {
        try {
            return decodeBytes(readBytes(new FileInputStream(path)), maxSize, fit);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the longer side at least
     * maxSize, then scales the longer side down to maxSize. With fit the longer side is made
     * exactly maxSize, smaller images scaled up too, so every free (scrapbook) piece starts at one
     * size. A maxSize of 0 or less keeps the image's own size.
     */
    public static Bitmap decodeBytes(byte[] data, int maxSize, boolean fit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (maxSize > 0 && longSide / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null || maxSize <= 0) {
            return bitmap;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > maxSize || (fit && side < maxSize)) {
            float scale = (float) maxSize / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        }
        return bitmap;
    }

    /**
     * Turns the bitmap clockwise by degrees; 0, a multiple of 360 or a null bitmap return it as
     * it is.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    // The whole stream is read once, so the bounds pass and the decode pass need one open only.
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
