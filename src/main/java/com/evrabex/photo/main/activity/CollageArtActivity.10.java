package com.evrabex.photo.main.activity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;
import com.evrabex.photo.widgets.CircleSizePaint;
import filter.selfie.camera.photo.stickers.R;
import lib.base.app.gesture.detect.ScaleState;
import lib.base.app.module.collage.bitmap.BitmapCache;
import lib.base.app.module.collage.bitmap.FilterItem;
import lib.base.app.module.collage.border.BorderConfig;
import lib.base.app.module.collage.decor.DecorateItem;
import lib.base.app.module.collage.layout.CollageCell;
import lib.base.app.module.collage.layout.CollagePiece;
import lib.base.app.module.collage.layout.CollageTemplate;
import lib.base.app.module.collage.util.BlurUtils;
import lib.base.app.module.collage.view.CollageItemListener;
import lib.base.app.module.collage.view.OverlayView;
import lib.base.app.module.content.GridAdapter;
import lib.base.app.module.content.image.StickerPanel;
import lib.base.app.module.share.common.OutputHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends d.m.a.c_2
        implements CollageItemListener, View.OnClickListener {
    public ViewGroup contextMenu;
    public Bitmap resultBitmap;
    public int imageCount;
    public FilterItem[] itemFilters;
    public StickerPanel stickerPanel;
    public Button[] toolButtons;
    public RecyclerView templateList;
    public SeekBar blurSeekBar;
    public SeekBar sizeSeekBar;
    public RelativeLayout bottomBar;
    public FrameLayout mainFrame;
    public SeekBar blurSeekBar2;
    public LinearLayout bottomPanel;
    public View toolbarView;
    public View footerView;
    public SeekBar stickerOpacitySeekBar;
    public SeekBar roundSeekBar;
    public SeekBar paddingSeekBar;
    public TextView titleText;
    public ImageView previewImage;
    public Animation slideInAnimation;
    public DrawingView drawingView;
    public Animation slideOutAnimation;
    public OverlayView overlayView;
    public CircleSizePaint circleSizePaint;
    public FrameLayout stickerContainer;
    /**
     * bitmaps and itemFilters are indexed like the pieces of the current page, and selectOrMove
     * reorders all three together.
     */
    public Bitmap[] bitmaps;
    public int selectedColor;
    public float lastTouchX;
    public float lastTouchY;
    public OutputHelper outputHelper;
    public GridAdapter gridAdapter;
    public RecyclerView filterList;
    public int targetIndex;
    public CollageView collageView;
    public LinearLayout bottomBar2;
    public d.b.k.b_2 dialog;
    public int screenWidth;
    public LinearLayout toolPanel;
    public int screenHeight;
    public ArrayList<DrawingView> drawingViews = new ArrayList<>();
    public Paint paint = new Paint();
    public int selectedTemplate = 11;
    public Activity currentActivity = this;
    public d.m.a.c_2 hostActivity = this;
    public boolean filterWarningShown = false;
    public int blurRadius = 14;
    public Bitmap cachedBitmap = null;
    public Bitmap frameBitmap = null;
    public Context context = this;
    public boolean fitMode = false;
    public Matrix stickerMatrix = new Matrix();
    public float baseScaleX = 1.0F;
    public float baseScaleY = 1.0F;
    public float borderScale = 1.0F;
    public boolean isEdited = false;
    public int selectedPosition = -1;
    public int currentIndex = 0;

    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection mediaScanner;

        /**
         * Connecting is asynchronous. The scan starts in onMediaScannerConnected, and the
         * connection is closed once the scan completes.
         */
        public MediaScanner(Context context, File f, String mime) {
            this.filePath = f.getAbsolutePath();
            this.mediaScanner = new MediaScannerConnection(context, this);
            this.mediaScanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.mediaScanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.mediaScanner.disconnect();
        }
    }

    /**
     * Draws the collage pages and handles selection, rotation, pinch scaling and the size
     * animation for their pieces.
     */
    public class CollageView extends View {
        public RectF drawRect;
        public float offsetX;
        public float offsetY;
        public boolean flagAnimating;
        public Bitmap cacheBitmap;
        public int selectedPieceOld;
        public BitmapCache bitmapHelper;
        public CollagePiece currentPiece;
        public Matrix rotationMatrix;
        public float minimumScale = 0.1F;
        public RectF endRect = new RectF();
        public int previousWidth;
        public int dividerIndex;
        public int frameIntervalMs;
        public int selectedIndex;
        public Runnable pendingAction;
        public int layoutMode;
        public Rect clipRect;
        public Paint borderPaint;
        public float scrollOffset;
        public float strokeWidth;
        public RectF[] cellRects;
        public float zoomLevel;
        public int pageIndex;
        public float rotationAngle;
        public int animDurationMs;
        public boolean flagLocked;
        public ArrayList<CollageCell> cellList;
        public int previousHeight;
        public float pinchScale;
        public float[] scratchPoint;
        public boolean flagRotating;
        public Rect dirtyRect;
        /**
         * A negative activePage means no piece is active, and the rotate and scale listeners then
         * do nothing.
         */
        public int activePage;
        public List<CollageTemplate> layoutList;
        public Matrix scaleMatrix;
        public long animStartTime;
        public int settleDelayMs;
        public Paint paintFill;
        public RectF boundsRect;
        public ScaleGestureDetector scaleDetector;

        /**
         * Hit-tests from the last piece down, so where pieces overlap the one drawn on top wins.
         * Tapping no piece clears the selection instead of reordering. So does tapping the already
         * selected piece with deselect set.
         */
        public final void selectOrMove(float x, float y, boolean deselect) {
            int lastIndex = this.layoutList.get(this.pageIndex).pieces.length - 1;

            boolean found = false;
            for (int i = lastIndex; i >= 0; i--) {
                if (this.layoutList.get(this.pageIndex).pieces[i].contains(x, y)) {
                    this.activePage = i;
                    found = true;
                    break;
                }
            }

            if ((this.selectedPieceOld == this.activePage && deselect) || !found) {
                clearSelection();
            } else if (this.activePage >= 0 && this.activePage < this.layoutList.get(this.pageIndex).pieces.length) {
                // Move the touched piece, its bitmap and its filter to the end so it is drawn on top.
                CollagePiece tmpPiece = this.layoutList.get(this.pageIndex).pieces[this.activePage];
                Bitmap tmpBitmap = CollageArtActivity.this.bitmaps[this.activePage];
                FilterItem tmpFilter = CollageArtActivity.this.itemFilters[this.activePage];

                // Every entry after the touched one moves down by one and the touched one goes
                // last, so pieces, bitmaps and itemFilters stay index-aligned. With four pieces
                // and index 1 touched, the order becomes 0, 2, 3, 1.
                for (int i = 0; i < lastIndex + 1; i++) {
                    if (i >= this.activePage && i < lastIndex + 1) {
                        if (i < lastIndex) {
                            this.layoutList.get(this.pageIndex).pieces[i] = this.layoutList.get(this.pageIndex).pieces[i + 1];
                            CollageArtActivity.this.bitmaps[i] = CollageArtActivity.this.bitmaps[i + 1];
                            CollageArtActivity.this.itemFilters[i] = CollageArtActivity.this.itemFilters[i + 1];
                        } else {
                            this.layoutList.get(this.pageIndex).pieces[i] = tmpPiece;
                            CollageArtActivity.this.bitmaps[i] = tmpBitmap;
                            CollageArtActivity.this.itemFilters[i] = tmpFilter;
                        }
                    }
                }

                // selectedPieceOld must follow its piece through the shift. With index 1 touched,
                // an old selection of 1 becomes 3, an old selection of 2 becomes 1, and 0 stays 0.
                if (this.selectedPieceOld == this.activePage) {
                    this.selectedPieceOld = lastIndex;
                } else if (this.selectedPieceOld > this.activePage) {
                    this.selectedPieceOld--;
                }
                this.activePage = lastIndex;

                if (lastIndex >= 0 && this.layoutList.get(0).pieces.length > 0) {
                    CollageArtActivity.this.contextMenu.setVisibility(View.VISIBLE);
                    CollageArtActivity.this.setPageWithIndex(10, -1);
                }
            }

            // scratchPoint needs at least one slot. The active piece's current scale is read into
            // it so the next pinch starts from that piece's scale.
            if (this.activePage >= 0) {
                this.layoutList.get(this.pageIndex).pieces[this.activePage].getScale(this.scratchPoint);
                this.pinchScale = this.scratchPoint[0];
            }
            postInvalidate();
        }

        /**
         * cacheIndex is the blur radius passed from the blur bars. fit selects layoutMode 2,
         * otherwise layoutMode 1.
         */
        public void loadBitmap(int cacheIndex, boolean fit) {
            if (this.bitmapHelper == null) {
                this.bitmapHelper = new BitmapCache();
            }
            if (fit) {
                this.layoutMode = 2;
                // Loading in fit mode pushes the size bar to its maximum, unless the activity is
                // already in fit mode.
                if (!CollageArtActivity.this.fitMode) {
                    CollageArtActivity.this.sizeSeekBar.setProgress(CollageArtActivity.this.sizeSeekBar.getMax());
                }
            } else {
                this.layoutMode = 1;
            }
            // A usable sticker bitmap is taken unblurred only for a radius of 0. For any other
            // radius a blurred copy of it is made. When there is no usable sticker bitmap, the
            // first photo is blurred instead.
            if (CollageArtActivity.this.stickerPanel != null && CollageArtActivity.this.stickerPanel.bitmap != null && !CollageArtActivity.this.stickerPanel.bitmap.isRecycled() && cacheIndex == 0) {
                this.cacheBitmap = CollageArtActivity.this.stickerPanel.bitmap;
                CollageArtActivity.setBrushCount(CollageArtActivity.this, 0);
            } else if (CollageArtActivity.this.stickerPanel == null || CollageArtActivity.this.stickerPanel.bitmap == null || CollageArtActivity.this.stickerPanel.bitmap.isRecycled()) {
                this.cacheBitmap = this.bitmapHelper.blur(CollageArtActivity.this, CollageArtActivity.this.bitmaps[0], cacheIndex);
                CollageArtActivity.setBrushCount(CollageArtActivity.this, this.bitmapHelper.getRadius());
            } else {
                this.cacheBitmap = this.bitmapHelper.blur(CollageArtActivity.this, CollageArtActivity.this.stickerPanel.bitmap, cacheIndex);
                CollageArtActivity.setBrushCount(CollageArtActivity.this, this.bitmapHelper.getRadius());
            }
            if (this.cacheBitmap != null) {
                computeDrawRect(this.cacheBitmap.getWidth(), this.cacheBitmap.getHeight());
            }
            postInvalidate();
        }

        public void computeDrawRect(float viewWidth, float viewHeight) {
            float drawWidth;
            float drawHeight;
            // Fits a box with the ratio baseScaleX to baseScaleY inside the given size and centres
            // it in clipRect. With 4 to 3 and 1000 by 1000, a height of 750 fits, so clipRect
            // becomes (0, 125, 1000, 875). Both scales must be non-zero.
            if ((CollageArtActivity.this.baseScaleY * viewWidth) / CollageArtActivity.this.baseScaleX < viewHeight) {
                drawHeight = (CollageArtActivity.this.baseScaleY * viewWidth) / CollageArtActivity.this.baseScaleX;
                drawWidth = viewWidth;
            } else {
                drawHeight = viewHeight;
                drawWidth = (CollageArtActivity.this.baseScaleX * viewHeight) / CollageArtActivity.this.baseScaleY;
            }
            int left = (int) ((viewWidth - drawWidth) / 2.0f);
            int top = (int) ((viewHeight - drawHeight) / 2.0f);
            this.clipRect.set(left, top, (int) (left + drawWidth), (int) (top + drawHeight));
        }

        public class RotationGestureListener implements ScaleState.Listener {
            @Override
            public void onRotate(ScaleState detector) {
                if (CollageView.this.activePage >= 0) {
                    float angle = detector.getAngle();

                    CollageView.this.currentPiece = CollageView.this.layoutList.get(CollageView.this.pageIndex).pieces[CollageView.this.activePage];

                    float angle1 = CollageView.this.getRotation(CollageView.this.currentPiece.matrix);

                    // Snap the rotation to right angles when it is within 4 degrees of one.
                    boolean isOrthogonal = angle1 == 0.0f || angle1 == 90.0f || angle1 == 180.0f
                            || angle1 == -180.0f || angle1 == -90.0f;
                    // Returning before rotationAngle is updated lets small motions add up against
                    // the last stored angle. A piece resting at a right angle stays there until
                    // the gesture drifts 4 degrees or more from where it was held.
                    if (isOrthogonal && Math.abs(CollageView.this.rotationAngle - angle) < 4.0f) {
                        CollageView.this.flagRotating = true;
                        return;
                    }

                    // Each check below combines this step's change with the piece's current angle.
                    // When the result falls within 4 degrees of a right angle, it replaces angle
                    // and marks the rotation as snapping.
                    if (Math.abs((angle1 - CollageView.this.rotationAngle) + angle) < 4.0f) {
                        angle = CollageView.this.rotationAngle - angle1;
                        CollageView.this.flagRotating = true;
                    }
                    if (Math.abs(90.0f - ((angle1 - CollageView.this.rotationAngle) + angle)) < 4.0f) {
                        angle = (CollageView.this.rotationAngle + 90.0f) - angle1;
                        CollageView.this.flagRotating = true;
                    }
                    if (Math.abs(180.0f - ((angle1 - CollageView.this.rotationAngle) + angle)) < 4.0f) {
                        angle = (CollageView.this.rotationAngle + 180.0f) - angle1;
                        CollageView.this.flagRotating = true;
                    }
                    if (Math.abs(-180.0f - ((angle1 - CollageView.this.rotationAngle) + angle)) < 4.0f) {
                        angle = (CollageView.this.rotationAngle - 0.024902344f) - angle1;
                        CollageView.this.flagRotating = true;
                    }
                    if (Math.abs(-90.0f - ((angle1 - CollageView.this.rotationAngle) + angle)) < 4.0f) {
                        angle = (CollageView.this.rotationAngle - 0.049804688f) - angle1;
                        CollageView.this.flagRotating = true;
                    } else {
                        CollageView.this.flagRotating = false;
                    }
                    CollageView.this.currentPiece.rotate(CollageView.this.rotationAngle - angle);
                    // rotationAngle keeps the angle of the previous event, so each event rotates
                    // the piece only by the difference from it.
                    CollageView.this.rotationAngle = angle;
                    CollageView.this.invalidate();
                    CollageView.this.requestLayout();
                }
            }
        }

        public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleGestureListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (CollageView.this.activePage >= 0) {
                    CollageView.this.pinchScale = detector.getScaleFactor();
                    if (detector.isInProgress()) {
                        // getScaleFactor is relative to the previous event, so the 0.1 to 5.0
                        // clamp limits each step, not the total scale.
                        CollageView.this.pinchScale = Math.max(0.1F, Math.min(CollageView.this.pinchScale, 5.0F));
                        CollageView collageView = CollageView.this;
                        collageView.currentPiece = collageView.layoutList.get(CollageView.this.pageIndex).pieces[CollageView.this.activePage];
                    } else {
                        CollageView.this.pinchScale = Math.max(0.1F, Math.min(CollageView.this.pinchScale, 5.0F));
                        CollageView collageView = CollageView.this;
                        collageView.currentPiece = collageView.layoutList.get(CollageView.this.pageIndex).pieces[CollageView.this.activePage];
                    }
                    // In fit mode the piece scales about its matrix origin. Otherwise it scales
                    // around the centre of its bounds.
                    if (CollageArtActivity.this.fitMode) {
                        CollageView.this.currentPiece.postScale(CollageView.this.pinchScale, CollageView.this.pinchScale);
                    } else {
                        CollageView.this.currentPiece.scaleAround(CollageView.this.pinchScale,
                                CollageView.this.pinchScale,
                                CollageView.this.currentPiece.bounds.centerX(),
                                CollageView.this.currentPiece.bounds.centerY());
                    }
                    CollageView.this.invalidate();
                    CollageView.this.requestLayout();
                }
                return true;
            }
        }

        public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!CollageView.this.flagLocked) {
                    CollageView.handleTap(CollageArtActivity.this.collageView, e.getX(), e.getY(), false);
                }
                CollageView collageView = CollageArtActivity.this.collageView;
                // A negative pageIndex skips the double-tap action and reports the event as not
                // handled.
                if (collageView.pageIndex < 0) {
                    return false;
                }
                CollageView.handleDoubleTap(collageView, 1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Returning true consumes the confirmed single tap, which was already handled in
                // onSingleTapUp.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // GestureDetector also reports the first tap of a double tap here. A double tap
                // therefore runs handleTap with deselect true, then again from onDoubleTap with
                // false.
                if (!CollageView.this.flagLocked) {
                    CollageView.handleTap(CollageArtActivity.this.collageView, e.getX(), e.getY(), true);
                }
                return true;
            }
        }

        public class ScrollAnimator implements Runnable {
            @Override
            public void run() {
                long currentAnimTime = System.nanoTime();
                // Counts whole frame intervals in the milliseconds since the previous run, with a
                // minimum of one. With frameIntervalMs 16 and 40 ms elapsed that is 2 frames, so a
                // dividerIndex of 5 moves to 7. frameIntervalMs must be positive, because the
                // integer division throws on zero.
                int frames = (int) ((currentAnimTime - CollageView.this.animStartTime) / 1E06F) / CollageView.this.frameIntervalMs;
                if (frames <= 0) {
                    frames = 1;
                }
                // A dividerIndex of 0 always advances by exactly one, whatever time has passed.
                CollageView.this.dividerIndex = CollageView.this.dividerIndex == 0 ? CollageView.this.dividerIndex + 1 : CollageView.this.dividerIndex + frames;
                CollageView collageView = CollageView.this;
                CollageView.applySize(collageView, 0, collageView.scaleMatrix, CollageView.this.sizeForFrame(CollageView.this.dividerIndex), false);
                // Once dividerIndex reaches selectedIndex, the animation stops and scaleMatrix is
                // reset to rotationMatrix. Until then the runnable reposts itself after
                // animDurationMs.
                boolean needsMoreFrames = CollageView.this.dividerIndex < CollageView.this.selectedIndex;
                if (!needsMoreFrames) {
                    CollageView.this.flagAnimating = false;
                }
                if (!needsMoreFrames) {
                    CollageView.this.scaleMatrix.set(CollageView.this.rotationMatrix);
                }
                if (needsMoreFrames) {
                    CollageView.this.postDelayed(this, CollageView.this.animDurationMs);
                }
                // Only the first piece's display rectangle, rounded out to whole pixels, is
                // redrawn.
                CollageView.this.layoutList.get(CollageView.this.pageIndex).pieces[0].displayRect.roundOut(CollageView.this.dirtyRect);
                CollageView.this.invalidate(CollageView.this.dirtyRect);
                // Resetting the start time makes the next run count frames from this run, not from
                // the start of the animation.
                CollageView.this.animStartTime = System.nanoTime();
            }
        }
    }

    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            CollageArtActivity activity = CollageArtActivity.this;
            CollageView view = activity.collageView;
            int activePage = view.activePage;
            int target = activity.targetIndex;
            CollageView.updateItem(view, activePage, target, target);
            CollageArtActivity.getSelectButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {}
    }

    public class GridLockClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button toggles the grid lock. Other buttons just close the dialog.
            if (which != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            CollageArtActivity.this.toggleGridLock();
        }
    }

    public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
                    Matrix matrix = CollageArtActivity.this.buildSelectionMatrix();
                    // Without a selection matrix, the item is left unchanged.
                    if (matrix != null) {
                        item.applyMatrix(matrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }

    public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            int id = bar.getId();
            if (id == R.id.seekbar_round) {
                CollageView view = CollageArtActivity.this.collageView;
                if (view != null) {
                    CollageView.applyRoundness(view, progress);
                }
            } else if (id == R.id.seekbar_padding) {
                CollageView view = CollageArtActivity.this.collageView;
                if (view != null) {
                    CollageView.applyPadding(view, view.pageIndex, progress, false);
                }
            } else if (id == R.id.seekbar_size) {
                CollageView view = CollageArtActivity.this.collageView;
                if (view != null) {
                    CollageView.applySize(view, view.pageIndex, view.scaleMatrix, progress, false);
                }
            } else if (id != R.id.seekbar_collage_blur) {
                if (id == R.id.seekbar_sticker_opacity) {
                    if (CollageArtActivity.getSelectedSticker(CollageArtActivity.this) != null) {
                        CollageArtActivity.getSelectedSticker(CollageArtActivity.this).setBitmapAlpha(progress);
                    }
                } else if (bar.getId() == R.id.seekbar_sticker_blur) {
                    if (CollageArtActivity.getSelectedSticker(CollageArtActivity.this) != null) {
                        int radius = (int) BlurUtils.toBlurRadius(progress);
                        CollageArtActivity.getSelectedSticker(CollageArtActivity.this).setBlurSticker(radius);
                    }
                } else if (id == R.id.sbEraser) {
                    // Only user drags change the eraser. The paint mode decides which setting
                    // changes: size in one mode, hardness in the other.
                    if (fromUser) {
                        if (CollageArtActivity.getPaintMode(CollageArtActivity.this)
                                == CollageArtActivity.getStickerIndex(CollageArtActivity.this)) {
                            CollageArtActivity.getEraserController(CollageArtActivity.this).setSizeEraser(progress);
                            CollageArtActivity.this.circleSizePaint.setSize(progress);
                        } else if (CollageArtActivity.getPaintMode(CollageArtActivity.this)
                                == CollageArtActivity.getBrushMode(CollageArtActivity.this)) {
                            CollageArtActivity.getEraserController(CollageArtActivity.this).setHardnessEraser(progress);
                            CollageArtActivity.this.circleSizePaint.setHardness(progress);
                        }
                    }
                } else {
                    CollageView view;
                    if (id == R.id.seekbar_cascade_number) {
                        view = CollageArtActivity.this.collageView;
                        if (view == null) {
                            return;
                        }
                        // A progress of 0 gives one cascade copy.
                        view.cascadeCount = progress + 1;
                    } else {
                        if (id != R.id.seekbar_collage_border) {
                            return;
                        }
                        CollageArtActivity activity = CollageArtActivity.this;
                        // A scale of zero or less is reset to 1 and stays reset for later calls.
                        if (activity.borderScale <= 0.0F) {
                            activity.borderScale = 1.0F;
                        }
                        // Width is (progress - 1) times borderScale times 0.4, so progress 11 with
                        // borderScale 1 gives 4.0. borderWidth is static and shared by everything
                        // that reads BorderConfig.
                        float steps = progress - 1;
                        BorderConfig.borderWidth = steps * activity.borderScale * 0.4F;
                        view = activity.collageView;
                        if (view == null) {
                            return;
                        }
                    }
                    view.invalidate();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (bar.getId() == R.id.sbEraser) {
                CollageArtActivity.this.circleSizePaint.setShow(true);
                CollageArtActivity.this.circleSizePaint.bringToFront();
                CollageArtActivity activity = CollageArtActivity.this;
                // The preview circle is seeded from the eraser's current size and hardness, so it
                // matches before the first move.
                activity.circleSizePaint.setSize(CollageArtActivity.getEraserController(activity).getSizeEraser());
                activity.circleSizePaint.setHardness(CollageArtActivity.getEraserController(activity).getHardness());
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            int id = bar.getId();
            boolean isCascade = false;
            if (id != R.id.seekbar_collage_blur
                    && id != R.id.seekbar_collage_blur_cascade) {
                if (id != R.id.seekbar_sticker_motion_blur_distance
                        && id != R.id.seekbar_sticker_motion_blur_angle) {
                    if (id != R.id.seekbar_sticker_focal_zoom_vertical
                            && id != R.id.seekbar_sticker_focal_zoom_horizontal) {
                        if (id == R.id.sbEraser) {
                            CollageArtActivity.this.circleSizePaint.setShow(false);
                        }
                    } else if (CollageArtActivity.getSelectedSticker(CollageArtActivity.this) != null) {
                        CollageArtActivity.getSelectedSticker(CollageArtActivity.this)
                                .setFocalZoom(CollageArtActivity.getBorderSeekBar(CollageArtActivity.this).getProgress(),
                                CollageArtActivity.getCornerSeekBar(CollageArtActivity.this).getProgress());
                    }
                } else if (CollageArtActivity.getSelectedSticker(CollageArtActivity.this) != null) {
                    // Both values are tenths of their bar's progress, so 55 gives 5.5.
                    float distance = CollageArtActivity.getBrushSizeBar(CollageArtActivity.this).getProgress() / 10.0F;
                    float angle = CollageArtActivity.getSpacingSeekBar(CollageArtActivity.this).getProgress() / 10.0F;
                    CollageArtActivity.getSelectedSticker(CollageArtActivity.this).setMotionBlur(distance, angle);
                }
            } else {
                int progress = bar.getProgress();
                // The blur radius is a quarter of the progress, clamped to 0 to 25 and truncated
                // to int when passed on. Progress 61 gives 15, and 120 gives 25.
                float radius = progress / 4.0F;
                if (radius > 25.0F) {
                    radius = 25.0F;
                }
                if (radius < 0.0F) {
                    radius = 0.0F;
                }
                if (id == R.id.seekbar_collage_blur_cascade) {
                    isCascade = true;
                }
                // Keep the other blur bar in step with the one that was moved.
                CollageArtActivity activity = CollageArtActivity.this;
                SeekBar otherBar;
                // Setting progress from code does not call onStopTrackingTouch, so syncing the
                // other bar does not reload the bitmap a second time.
                if (isCascade) {
                    otherBar = activity.blurSeekBar;
                    if (otherBar != null) {
                        otherBar.setProgress(progress);
                    }
                } else {
                    otherBar = activity.blurSeekBar2;
                    if (otherBar != null) {
                        otherBar.setProgress(progress);
                    }
                }
                CollageView view = CollageArtActivity.this.collageView;
                if (view != null) {
                    // The cascade bar loads with fit set, which means layoutMode 2. The plain blur
                    // bar loads in layoutMode 1.
                    view.loadBitmap((int) radius, isCascade);
                }
            }
        }
    }
}
