package com.evrabex.photo.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;
import filter.selfie.camera.photo.stickers.R;
import photo.collage.core.lib.adapter.GridAdapter;
import photo.collage.core.lib.adapter.sticker.StickerPanel;
import photo.collage.core.lib.ads.AdCallback;
import photo.collage.core.lib.ads.AdLoader;
import photo.collage.core.lib.task.BackgroundTask;
import photo.collage.core.lib.view.item.DecorateItem;
import photo.collage.core.lib.view.listener.CollageItemListener;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends d.m.a.c_2 implements CollageItemListener, View.OnClickListener {
    public int selectedIndex;
    public StickerPanel stickerPanel;
    public FrameLayout canvasContainer;
    public RelativeLayout circlePanel;
    public SeekBar brightnessSeekBar;
    public View dividerView;
    public SeekBar brushSizeSeekBar;
    public SeekBar blurSeekBar;
    public SeekBar opacitySeekBar;
    public DrawingView activeDrawView;
    public int addedIndex;
    public GridAdapter gridAdapter;
    public int selectedPosition;
    public CollageView collageView;
    public d.b.k.b_2 dialog;
    public LinearLayout bottomPanel;
    public ArrayList<DrawingView> stickerList = new ArrayList<>();
    public int currentMode = 11;
    public Activity activity = this;
    public d.m.a.c_2 appCompatActivity = this;
    public boolean isBusy = false;
    public Context appContext = this;
    public boolean gridMode = false;
    public int currentIndex = 0;
    public int brushMode = 1;
    public int pendingAdds = 0;

    public class ChildChangeListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem downItem) {
                    // On touch-up the item gets the current selection matrix, if there is one.
                    Matrix matrix = CollageArtActivity.this.buildSelectionMatrix();
                    if (matrix != null) {
                        downItem.applyMatrix(matrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    // Shows a centered toast for the given zoom or pan limit code.
    public void showLimitToast(int type) {
        // Codes outside 1 to 6 leave msg null and show no toast.
        String msg = null;
        switch (type) {
            case 1:
                msg = getString(R.string.collage_lib_maximum_zoom);
                break;
            case 2:
                msg = getString(R.string.collage_lib_minimum_zoom);
                break;
            case 3:
                msg = getString(R.string.collage_lib_max_left);
                break;
            case 4:
                msg = getString(R.string.collage_lib_max_right);
                break;
            case 5:
                msg = getString(R.string.collage_lib_max_top);
                break;
            case 6:
                msg = getString(R.string.collage_lib_max_bottom);
                break;
        }
        if (msg != null) {
            Toast toast = Toast.makeText(appContext, msg, 0);
            // Gravity 17 is CENTER; duration 0 is LENGTH_SHORT and 1 is LENGTH_LONG.
            toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    public class SaveImageTask extends BackgroundTask<Object, Object, Object> {
        public ProgressDialog progressDialog;
        public int saveMode = 0;
        public String path = null;

        public SaveImageTask() {
        }

        @Override
        public Object doInBackground(Object... params) {
            if (params != null) {
                // Callers that pass params must put an Integer first; with no params the save mode
                // stays 0.
                saveMode = ((Integer) params[0]).intValue();
            }
            path = CollageView.renderToFile(collageView, selectedPosition, selectedIndex);
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // Any error while closing the dialog is ignored, so the result is still handled.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
            }
            // 0 saves, 4 saves and then closes the activity, 1 shares by SEND, 3 shows an ad and
            // then opens SaveAndShareActivity; any other value does nothing here except the scan
            // below.
            switch (saveMode) {
                case 0:
                case 4:
                    super.onPostExecute(result);
                    Toast toast = Toast.makeText(appContext, String.format(getString(R.string.save_image_message), new Object[]{getString(R.string.directory)}), 1);
                    toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    new MediaScanner(getApplicationContext(), new File(path), null);
                    if (saveMode == 4) {
                        CollageArtActivity.this.finish();
                        break;
                    }
                    break;
                case 1:
                    super.onPostExecute(result);
                    try {
                        Intent intent = new Intent("android.intent.action.SEND");
                        // 268435456 is FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(268435456);
                        intent.setType("image/jpeg");
                        // With a null path no share starts and no toast is shown.
                        if (path != null) {
                            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(path)));
                            startActivity(intent);
                            break;
                        }
                    } catch (Exception e2) {
                        Toast toast3 = Toast.makeText(appContext, R.string.save_image_lib_no_email_app, 1);
                        toast3.setGravity(17, toast3.getXOffset() / 2, toast3.getYOffset() / 2);
                        toast3.show();
                        break;
                    }
                    break;
                case 3:
                    AdLoader.show(CollageArtActivity.this, new AdCallback() {
                        @Override
                        public void onComplete() {
                            Intent intent = new Intent(appContext, SaveAndShareActivity.class);
                            if (path != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("KEY_CHOOSE", path);
                                intent.putExtras(bundle);
                                // 1543 is the request code for this result.
                                startActivityForResult(intent, 1543);
                            }
                        }
                    });

                default:
                    break;
            }
            new MediaScanner(getApplicationContext(), new File(path), null);
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(appContext);
            progressDialog.setMessage(getString(R.string.save_image_lib_saving_message));
            progressDialog.show();
        }
    }

    // Removes the most recently added drawing layer.
    public final void removeLastView() {
        // Clamp first so get() never reads past the list; each removal adds one to pendingAdds.
        if (addedIndex > stickerList.size())
            addedIndex = stickerList.size();
        if (addedIndex > 0) {
            addedIndex--;
            canvasContainer.removeView(stickerList.get(addedIndex));
            canvasContainer.invalidate();
            pendingAdds++;
        }
    }

    /**
     * Freehand layer: finished strokes go into an offscreen bitmap, while the stroke in progress
     * and the cursor circle are drawn live over it in onDraw.
     */
    public class DrawingView extends View {
        public int getxLeft() {
            return xLeft;
        }

        public void setxLeft(int xLeft) {
            this.xLeft = xLeft;
        }

        public int xLeft;

        public Bitmap buffer;
        public Canvas bufferCanvas;
        public Path strokePath = new Path();

        public Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
        public Paint strokePaint = new Paint();
        public Path circlePath = new Path();

        public float lastX;
        public float lastY;

        public DrawingView(Context context) {
            super(context);

            strokePaint.setAntiAlias(true);
            strokePaint.setColor(0xFF0000FF);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.MITER);
            strokePaint.setStrokeWidth(4);
        }

        public void startStroke(float x, float y) {
            beginPath(x, y);
            invalidate();
        }

        public void continueStroke(float x, float y) {
            addSmoothPoint(x, y);
            invalidate();
        }

        public void endStroke(float x, float y) {
            finishPath();
            invalidate();
        }

        public final void addSmoothPoint(float _x, float _y) {
            final float deltaX = Math.abs(_x - lastX);
            final float deltaY = Math.abs(_y - lastY);

            // Moves under 4 px on both axes are ignored and lastX/lastY stay put, so small jitter
            // adds up until one axis reaches 4 px.
            if (deltaX >= 4
                    ||
                    deltaY >= 4) {
                // The old point is the control point and the midpoint ends the segment, e.g. last
                // (0,0) and touch (10,6) give control (0,0) and end (5,3), which gives a smooth
                // curve through the points.
                strokePath.quadTo(
                        // previous point is the control point
                        lastX,
                        lastY,

                        // midpoint between previous and new point ends the segment
                        (_x + lastX) / 2,
                        (_y + lastY) / 2);

                // remember the touch point for the next segment
                lastX = _x;
                lastY = _y;

                circlePath.reset();
                // A 30 px circle follows the last accepted point as a cursor and is cleared when
                // the stroke ends.
                circlePath.addCircle(lastX, lastY, 30, Path.Direction.CW);
            }
        }

        public final void beginPath(float _x, float _y) {
            strokePath.reset();
            strokePath.moveTo(_x, _y);
            lastX = _x;
            lastY = _y;
        }

        public final void finishPath() {
            // Each quad segment stops at a midpoint, so this line reaches the last recorded point
            // before the path is committed.
            strokePath.lineTo(lastX, lastY);

            circlePath.reset();

            // bufferCanvas only exists after the first onSizeChanged, so a stroke finished before
            // that is dropped, not saved.
            if (bufferCanvas != null) {
                bufferCanvas.drawPath(strokePath, CollageArtActivity.getPaint(CollageArtActivity.this));
            }

            strokePath.reset();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(buffer, 0, 0, bitmapPaint);
            canvas.drawPath(strokePath, CollageArtActivity.getPaint(CollageArtActivity.this));
            canvas.drawPath(circlePath, strokePaint);
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A new size gets a new empty bitmap, so earlier strokes on this layer are lost; a
            // zero width or height makes createBitmap throw.
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
        }

    }
}
