package photo.sticker.app.view.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import lib.base.app.module.collage.bitmap.BitmapCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints touch strokes onto a copy of a bitmap, drawn through the matrix given by setMatrix.
 * Modes: 1 stamps the brush bitmaps along the stroke, 2 draws a solid colour line, 3 a line
 * filled with the brush bitmap as a colour pattern, 4 a line of blurred picture. In eraser mode a
 * stroke brings back the pixels of the bitmap as it was given.
 * Sizes are in view pixels, so a stroke is as wide on screen as the size shown; the bitmap gets
 * them divided by the matrix scale. A stroke shows while it is drawn and goes into the bitmap when
 * the finger lifts.
 */
public class BrushView extends View {

    public interface BrushViewListener {
        /** Called after each stroke has gone into the bitmap. */
        void onBrushUpdated();
    }

    public Bitmap originalBitmap;
    public Bitmap sourceBitmap;
    public Bitmap blurBitmap;
    public List<Bitmap> bitmaps = new ArrayList<>();
    public Matrix matrix = new Matrix();
    public BrushViewListener listener;
    public int mode = 1;
    public boolean eraserMode;
    public int sizeBitmap = 50;
    public float strokeWidth = 50;
    public float strokeWidthSolid = 30;
    public int alphaPaint = 255;
    public int color = Color.BLACK;
    public int blurRadius = 10;
    public Path path = new Path();
    public List<PointF> stamps = new ArrayList<>();
    public PointF lastStamp;
    public float strokeScale = 1.0f;
    public boolean drawing;
    public Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BrushView(Context context, Bitmap source) {
        super(context);
        this.originalBitmap = source;
        this.sourceBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void setOnBrushListener(BrushViewListener listener) {
        this.listener = listener;
    }

    /** The matrix is kept, not copied: later changes to it move the picture at the next draw. */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    public int getSizeBitmap() {
        return this.sizeBitmap;
    }

    public void setSizeBitmap(int sizeBitmap) {
        this.sizeBitmap = sizeBitmap;
    }

    /** Alpha 0 to 100, as the alpha bar reads it; the paint keeps 0 to 255 (127 gives 50). */
    public int getAlphaPaint() {
        return Math.round(this.alphaPaint / 2.55f);
    }

    /** Alpha 0 to 255; 127.5 gives 127. */
    public void setAlphaPaint(float alpha) {
        this.alphaPaint = Math.max(0, Math.min(255, (int) alpha));
    }

    /** The eraser's width. */
    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /** The width of the solid, texture and blur strokes. */
    public float getStrokeWidthSolid() {
        return this.strokeWidthSolid;
    }

    public void setStrokeWidthSolid(int strokeWidthSolid) {
        this.strokeWidthSolid = strokeWidthSolid;
    }

    /** Blur radius in bitmap pixels for the blur strokes; 0 gives 1. */
    public void setBlurRadiusLight(int radius) {
        this.blurRadius = radius;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The brush bitmaps; a bitmap-brush stroke stamps them in turn. */
    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                this.bitmaps.add(bitmap);
            }
        }
    }

    /** The painted bitmap. */
    public Bitmap getSourceBitmap() {
        return this.sourceBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(this.matrix);
        canvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, this.bitmapPaint);
        if (this.drawing) {
            drawStroke(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        this.matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Example: a bitmap shown at half size gets strokes twice as wide in its pixels.
                this.strokeScale = 1.0f / Math.max(this.matrix.mapRadius(1.0f), 0.001f);
                if (this.mode == 4 && !this.eraserMode) {
                    this.blurBitmap = blur(this.sourceBitmap, Math.max(1, this.blurRadius));
                }
                this.path.reset();
                this.path.moveTo(x, y);
                this.path.lineTo(x, y);
                this.stamps.clear();
                this.lastStamp = new PointF(x, y);
                this.stamps.add(this.lastStamp);
                this.drawing = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.drawing) {
                    this.path.lineTo(x, y);
                    addStamps(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.drawing) {
                    this.path.lineTo(x, y);
                    addStamps(x, y);
                    drawStroke(new Canvas(this.sourceBitmap));
                    this.drawing = false;
                    if (this.listener != null) {
                        this.listener.onBrushUpdated();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                this.drawing = false;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Adds stamp points from the last stamp towards (x, y), a quarter of the stamp size apart. The
     * rest carries over: with spacing 10 a move of 25 stamps at 10 and 20 and keeps 5.
     */
    public void addStamps(float x, float y) {
        float spacing = Math.max(1.0f, this.sizeBitmap * this.strokeScale / 4.0f);
        float dx = x - this.lastStamp.x;
        float dy = y - this.lastStamp.y;
        float distance = (float) Math.hypot(dx, dy);
        int count = (int) (distance / spacing);
        PointF start = this.lastStamp;
        for (int i = 1; i <= count; i++) {
            this.lastStamp = new PointF(start.x + dx * i * spacing / distance, start.y + dy * i * spacing / distance);
            this.stamps.add(this.lastStamp);
        }
    }

    /** Draws the current stroke in bitmap coordinates. */
    public void drawStroke(Canvas canvas) {
        if (this.mode == 1 && !this.eraserMode) {
            if (this.bitmaps.isEmpty()) {
                return;
            }
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            paint.setAlpha(this.alphaPaint);
            float size = this.sizeBitmap * this.strokeScale;
            for (int i = 0; i < this.stamps.size(); i++) {
                Bitmap brush = this.bitmaps.get(i % this.bitmaps.size());
                // The longer side of the brush gets the size: a 32x16 brush at size 64 is 64x32.
                float scale = size / Math.max(brush.getWidth(), brush.getHeight());
                float halfWidth = brush.getWidth() * scale / 2.0f;
                float halfHeight = brush.getHeight() * scale / 2.0f;
                PointF p = this.stamps.get(i);
                canvas.drawBitmap(brush, null, new RectF(p.x - halfWidth, p.y - halfHeight, p.x + halfWidth, p.y + halfHeight), paint);
            }
            return;
        }
        canvas.drawPath(this.path, createStrokePaint());
    }

    public Paint createStrokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (this.eraserMode) {
            paint.setStrokeWidth(Math.max(1.0f, this.strokeWidth) * this.strokeScale);
            paint.setShader(new BitmapShader(this.originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            return paint;
        }
        float width = Math.max(1.0f, this.strokeWidthSolid) * this.strokeScale;
        paint.setStrokeWidth(width);
        paint.setColor(this.color);
        paint.setAlpha(this.alphaPaint);
        if (this.mode == 3) {
            Bitmap tile = createTextureTile();
            BitmapShader shader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            // Three pattern tiles across the stroke, and never under 6 px.
            Matrix tileMatrix = new Matrix();
            float tileScale = Math.max(6.0f, width / 3.0f) / tile.getWidth();
            tileMatrix.setScale(tileScale, tileScale);
            shader.setLocalMatrix(tileMatrix);
            paint.setShader(shader);
        } else if (this.mode == 4 && this.blurBitmap != null) {
            paint.setShader(new BitmapShader(this.blurBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        return paint;
    }

    /**
     * The texture pattern: the first brush bitmap in the stroke colour, or a dot in one corner of
     * a clear 8x8 tile when there is no brush.
     */
    public Bitmap createTextureTile() {
        Bitmap brush = this.bitmaps.isEmpty() ? null : this.bitmaps.get(0);
        int width = brush == null ? 8 : brush.getWidth();
        int height = brush == null ? 8 : brush.getHeight();
        Bitmap tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(this.color | 0xFF000000, PorterDuff.Mode.SRC_IN));
        if (brush == null) {
            paint.setColor(Color.BLACK);
            canvas.drawCircle(2.0f, 2.0f, 2.0f, paint);
        } else {
            canvas.drawBitmap(brush, 0.0f, 0.0f, paint);
        }
        return tile;
    }

    /** A box-blurred copy: each pixel becomes the mean of the (2r+1)x(2r+1) square around it. */
    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        BitmapCache.boxBlur(pixels, width, height, radius, true);
        BitmapCache.boxBlur(pixels, width, height, radius, false);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
