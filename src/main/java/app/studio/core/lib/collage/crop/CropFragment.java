/*
 * Builds the crop screen in code: a CropView fills the height left above a row of Cancel and Apply
 * buttons. The bitmap may be given before or after the view exists. setBitmap stores it and
 * forwards it to a live view, and onCreateView hands the stored one to each new view. CropView
 * keeps cropRect in bitmap pixels. It draws through matrix and reads touches through inverse, and
 * both are rebuilt when the bitmap or the view size changes. Apply rounds cropRect to whole pixels
 * and passes it to the listener.
 */
package app.studio.core.lib.collage.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

/**
 * Shows a bitmap with a crop rectangle: drag inside it to move it, drag a corner to resize it.
 * Apply reports the rectangle in bitmap pixels, Cancel reports nothing; the host removes the
 * fragment in both cases.
 */
public class CropFragment extends Fragment {
    /**
     * May stay null; then both buttons do nothing.
     */
    public CropListener cropListener;
    /**
     * Kept here so a view created after setBitmap still receives the bitmap.
     */
    public Bitmap bitmap;
    public CropView cropView;

    public interface CropListener {
        void onCancel();

        /**
         * Edges in bitmap pixels, each rounded to the nearest whole pixel, so right and bottom are
         * at most the bitmap's width and height.
         */
        void onCropApplied(int left, int top, int right, int bottom);
    }

    public void setCropListener(CropListener listener) {
        this.cropListener = listener;
    }

    // A new bitmap starts with the rectangle over the whole of it; null shows nothing.
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.cropView != null) {
            this.cropView.setBitmap(bitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF202020);
        // Touches stop here, so nothing under the crop screen reacts to them.
        root.setClickable(true);
        this.cropView = new CropView(context);
        this.cropView.setBitmap(this.bitmap);
        // Height 0 with weight 1 gives the crop view all the height the button row leaves over.
        root.addView(this.cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CropFragment.this.cropListener != null) {
                    CropFragment.this.cropListener.onCancel();
                }
            }
        });
        Button apply = new Button(context);
        apply.setText("Apply");
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RectF rect = CropFragment.this.cropView.cropRect;
                // Without a bitmap there is no rectangle to report, so Apply does nothing.
                if (CropFragment.this.cropListener != null && CropFragment.this.cropView.bitmap != null) {
                    CropFragment.this.cropListener.onCropApplied(Math.round(rect.left), Math.round(rect.top),
                            Math.round(rect.right), Math.round(rect.bottom));
                }
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        buttons.addView(apply, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so a later setBitmap only stores the bitmap; the next onCreateView builds a
        // fresh view from it.
        this.cropView = null;
    }

    /**
     * Draws the bitmap fitted and centred, the area outside cropRect dimmed. cropRect is kept in
     * bitmap pixels, inside the bitmap and at least a tenth of its shorter side wide and high.
     */
    public static class CropView extends View {
        public static final int DRAG_NONE = -1;
        /**
         * Sits just past the corner indices 0 to 3, so one int can hold either a corner or a move.
         */
        public static final int DRAG_MOVE = 4;
        public Bitmap bitmap;
        public RectF cropRect = new RectF();
        // bitmap pixels -> view pixels, and back
        public Matrix matrix = new Matrix();
        public Matrix inverse = new Matrix();
        public Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        public Paint shadePaint = new Paint();
        public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // corners 0 to 3 (left-top, right-top, right-bottom, left-bottom), DRAG_MOVE or DRAG_NONE
        public int dragMode = DRAG_NONE;
        /**
         * Position of the previous event in bitmap pixels; a move drags by the difference.
         */
        public float lastX;
        public float lastY;
        /**
         * In view pixels, 12 dp; drawn dots use half of it, and corner grabbing reaches twice it.
         */
        public float handleRadius;

        public CropView(Context context) {
            super(context);
            this.handleRadius = 12 * context.getResources().getDisplayMetrics().density;
            this.shadePaint.setColor(0xA0000000);
            this.framePaint.setColor(Color.WHITE);
            this.framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            if (bitmap != null) {
                // A null bitmap leaves the old rectangle, which nothing reads while the bitmap is
                // null.
                this.cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            updateMatrix();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            updateMatrix();
        }

        public void updateMatrix() {
            // Before layout the size is 0; onSizeChanged calls this again once the view is
            // measured.
            if (this.bitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            // The scale that fits the whole bitmap: a 1000 x 500 bitmap in a 400 x 400 view gets
            // min(0.4, 0.8) = 0.4, is drawn 400 x 200 and is moved down (400 - 200) / 2 = 100.
            float scale = Math.min((float) getWidth() / this.bitmap.getWidth(), (float) getHeight() / this.bitmap.getHeight());
            this.matrix.setScale(scale, scale);
            this.matrix.postTranslate((getWidth() - this.bitmap.getWidth() * scale) / 2,
                    (getHeight() - this.bitmap.getHeight() * scale) / 2);
            this.matrix.invert(this.inverse);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (this.bitmap == null || this.bitmap.isRecycled()) {
                return;
            }
            canvas.drawBitmap(this.bitmap, this.matrix, this.bitmapPaint);
            RectF image = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
            RectF crop = new RectF();
            this.matrix.mapRect(image);
            this.matrix.mapRect(crop, this.cropRect);
            // Four dim bands: the top and bottom ones span the full width, the side ones only the
            // crop's height, so no area is darkened twice.
            canvas.drawRect(image.left, image.top, image.right, crop.top, this.shadePaint);
            canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, this.shadePaint);
            canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, this.shadePaint);
            canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, this.shadePaint);
            this.framePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(crop, this.framePaint);
            this.framePaint.setStyle(Paint.Style.FILL);
            float[] corners = {crop.left, crop.top, crop.right, crop.top, crop.right, crop.bottom, crop.left, crop.bottom};
            for (int i = 0; i < 8; i += 2) {
                canvas.drawCircle(corners[i], corners[i + 1], this.handleRadius / 2, this.framePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (this.bitmap == null) {
                // Not consumed, so touches fall through while there is no bitmap.
                return false;
            }
            // The touch point in bitmap pixels.
            float[] point = {event.getX(), event.getY()};
            this.inverse.mapPoints(point);
            float x = point[0];
            float y = point[1];
            RectF rect = this.cropRect;
            int width = this.bitmap.getWidth();
            int height = this.bitmap.getHeight();
            // Integer division: a 1000 x 500 bitmap gives 50, and a shorter side under 10 gives 0,
            // raised to 1.
            float minSize = Math.max(1, Math.min(width, height) / 10);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A corner within twice the handle radius wins over moving the whole rectangle.
                    float reach = 2 * this.handleRadius / this.matrix.mapRadius(1.0f);
                    float[] corners = {rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom};
                    // Inside the rectangle means move, outside means nothing; the loop then lets
                    // the first corner in order 0 to 3 within reach override either. The reach
                    // above turns view pixels into bitmap pixels, e.g. 48 view pixels at scale 0.4
                    // is 120 bitmap pixels.
                    this.dragMode = rect.contains(x, y) ? DRAG_MOVE : DRAG_NONE;
                    for (int i = 0; i < 4; i++) {
                        if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) <= reach) {
                            this.dragMode = i;
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.dragMode == DRAG_MOVE) {
                        // The step is clamped so the rectangle stays inside the bitmap: with left
                        // at 10 a finger step of -30 moves it only -10.
                        float dx = Math.max(-rect.left, Math.min(width - rect.right, x - this.lastX));
                        float dy = Math.max(-rect.top, Math.min(height - rect.bottom, y - this.lastY));
                        rect.offset(dx, dy);
                    } else if (this.dragMode != DRAG_NONE) {
                        // The dragged corner follows the finger; the opposite corner stays.
                        if (this.dragMode == 0 || this.dragMode == 3) {
                            // The new edge stays within the bitmap and at least minSize from the
                            // opposite edge; the same holds for the three lines below.
                            rect.left = Math.max(0, Math.min(rect.right - minSize, x));
                        } else {
                            rect.right = Math.min(width, Math.max(rect.left + minSize, x));
                        }
                        if (this.dragMode == 0 || this.dragMode == 1) {
                            rect.top = Math.max(0, Math.min(rect.bottom - minSize, y));
                        } else {
                            rect.bottom = Math.min(height, Math.max(rect.top + minSize, y));
                        }
                    }
                    invalidate();
                    break;
                default:
                    // Up, cancel and any other action end the drag, so later moves change nothing
                    // until the next down.
                    this.dragMode = DRAG_NONE;
                    break;
            }
            // Updated on every event, down included, so the first move measures from the down
            // point.
            this.lastX = x;
            this.lastY = y;
            // Claiming the stream makes the following move and up events come to this view.
            return true;
        }
    }
}
