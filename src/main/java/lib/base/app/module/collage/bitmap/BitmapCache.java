package lib.base.app.module.collage.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Makes the blurred background of the collage and keeps the last one. Asking again for the same
 * source and radius returns the kept bitmap while it is alive; any other request recycles it and
 * makes a new one, so only one blurred bitmap is held at a time.
 */
public class BitmapCache {
    // Blurring runs on a copy whose longer side is at most this many pixels.
    public static final int MAX_SIZE = 400;
    // Radii are clamped to 0..25, the range the blur bars produce.
    public static final int MAX_RADIUS = 25;

    public Bitmap source;
    public Bitmap result;
    public int radius;

    public Bitmap blur(Context context, Bitmap bitmap, int radius) {
        if (radius < 0) {
            radius = 0;
        }
        if (radius > MAX_RADIUS) {
            radius = MAX_RADIUS;
        }
        if (bitmap == this.source && this.result != null && !this.result.isRecycled() && radius == this.radius) {
            return this.result;
        }
        this.radius = radius;
        clear();
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A 1500 x 1000 photo is blurred at 400 x 266.
        float scale = Math.min(1.0F, (float) MAX_SIZE / Math.max(width, height));
        int outWidth = Math.max(1, Math.round(width * scale));
        int outHeight = Math.max(1, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
        Bitmap copy = scaled.copy(Bitmap.Config.ARGB_8888, true);
        if (scaled != bitmap && scaled != copy) {
            scaled.recycle();
        }
        if (radius > 0) {
            int[] pixels = new int[outWidth * outHeight];
            copy.getPixels(pixels, 0, outWidth, 0, 0, outWidth, outHeight);
            // Three box passes each way come close to a gaussian blur of the same radius.
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, outWidth, outHeight, radius, true);
                boxBlur(pixels, outWidth, outHeight, radius, false);
            }
            copy.setPixels(pixels, 0, outWidth, 0, 0, outWidth, outHeight);
        }
        this.source = bitmap;
        this.result = copy;
        return copy;
    }

    public int getRadius() {
        return this.radius;
    }

    public void clear() {
        if (this.result != null && this.result != this.source && !this.result.isRecycled()) {
            this.result.recycle();
        }
        this.result = null;
        this.source = null;
    }

    /**
     * A copy of the given region. With recycle set, the source is recycled unless the copy is the
     * source itself (a region covering the whole bitmap may return it).
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int left, int top, int width, int height, boolean recycle) {
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
        if (recycle && cropped != bitmap) {
            bitmap.recycle();
        }
        return cropped;
    }

    /**
     * One box pass over the rows (horizontal) or the columns: each channel becomes the mean of the
     * 2 * radius + 1 pixels around it, the edge pixel repeating past the border.
     */
    public static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int lineStride = horizontal ? width : 1;
        int window = radius * 2 + 1;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStride;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = line[Math.min(Math.max(i, 0), length - 1)];
                sumA += c >>> 24;
                sumR += (c >> 16) & 0xFF;
                sumG += (c >> 8) & 0xFF;
                sumB += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                pixels[start + i * step] = ((sumA / window) << 24) | ((sumR / window) << 16)
                        | ((sumG / window) << 8) | (sumB / window);
                int out = line[Math.max(i - radius, 0)];
                int in = line[Math.min(i + radius + 1, length - 1)];
                sumA += (in >>> 24) - (out >>> 24);
                sumR += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                sumG += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                sumB += (in & 0xFF) - (out & 0xFF);
            }
        }
    }
}
