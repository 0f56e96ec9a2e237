package com.evrabex.photo.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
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
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.main.collageFunction.colorpicker.ColorListPicker;
import brush.ui.StickerListManager;
import editor.core.app.lib.collage.bitmap.BitmapCache;
import editor.core.app.lib.collage.bitmap.VersionedBitmap;
import editor.core.app.lib.collage.dialog.HelpFragment;
import editor.core.app.lib.collage.layout.FrameTemplates;
import editor.core.app.lib.collage.listener.CollageItemListener;
import editor.core.app.lib.collage.model.CollagePage;
import editor.core.app.lib.collage.model.CollagePiece;
import editor.core.app.lib.collage.model.PageSpec;
import editor.core.app.lib.collage.state.OverlayHelper;
import editor.core.app.lib.common.GridAdapter;
import editor.core.app.lib.common.sticker.StickerPanel;
import editor.core.app.ui.control.ScaleState;
import filter.selfie.camera.photo.stickers.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends d.m.a.c_2 implements CollageItemListener, View.OnClickListener {
    public ViewGroup contextMenu;
    public Bitmap sourceBitmap;
    public HelpFragment collageData;
    public Bitmap cachedBitmap;
    public TextView headerText;
    public Button contextFitButton;
    public int selectedIndex;
    public Button contextDeleteButton;
    public Button contextSwapButton;
    public Button cancelButton;
    public ColorListPicker colorPicker;
    public Button colorButton;
    public Button ratioButton;
    public Button moreButton;
    public RelativeLayout canvasLayout;
    public StickerPanel stickerPanel;
    public Button[] actionButtons;
    public RecyclerView toolRecycler;
    public SeekBar opacitySeekBar;
    public SeekBar sizeSeekBar;
    public FrameLayout canvasContainer;
    public LinearLayout bottomBar;
    public View dividerView;
    public View dividerView2;
    public View footerView;
    public SeekBar opacitySeekBar2;
    public Animation animationIn;
    public TextView titleText;
    public Animation animationOut;
    public ImageView previewImage;
    public Animation slideInAnimation;
    public DrawingView activeDrawView;
    public Button[] toolButtons;
    public FrameLayout stickerViewContainer;
    public Bitmap[] bitmaps;
    public OverlayHelper instanceStateHelper;
    public float downY;
    public GridAdapter gridAdapter;
    public ViewFlipper viewFlipper;
    public RecyclerView cascadeList;
    public int selectedPosition;
    public CollageView collageView;
    public LinearLayout colorContainer;
    public d.b.k.b_2 dialog;
    public int displayWidth;
    public int displayHeight;
    public StickerListManager stickerListManager;
    public int pendingSlotIndex;
    public ArrayList<DrawingView> stickerList = new ArrayList<>();
    public boolean finishOnBack = false;
    public Paint paint = new Paint();
    public int cropButtonCount = 11;
    public Activity activity = this;
    public d.m.a.c_2 appCompatActivity = this;
    public boolean isBusy = false;
    public int pendingIndex = 14;
    public Bitmap leftBitmap = null;
    public Bitmap rightBitmap = null;
    public Context appContext = this;
    public boolean fitMode = false;
    public boolean gridMode = false;
    public Matrix baseMatrix = new Matrix();
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekListener();
    public float baseScaleX = 1.0F;
    public float baseScaleY = 1.0F;
    public float borderScale = 1.0F;
    public boolean filterWarningShown = false;
    public int stickerContainerId = R.id.sticker_grid_fragment_container;
    public int textContainerId = R.id.collage_text_view_fragment_container;
    public int pendingFilterIndex = -1;

    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection connection;

        public MediaScanner(Context context, File file, String s) {
            filePath = file.getAbsolutePath();
            // connect() is asynchronous, and the scan starts only in onMediaScannerConnected.
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // mimeType is never assigned, so null is passed and the scanner infers the type from
            // the file extension.
            connection.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String filePath, Uri uri) {
            // Each instance scans one file and disconnects when the scan completes.
            connection.disconnect();
        }
    }

    public class CollageView extends View {
        public RectF fitRect;
        public float radius;
        public Bitmap cacheBitmap;
        public BitmapCache bitmapHelper;
        public float minScale = 0.1F;
        public RectF boundsRect = new RectF();
        public int cellCount;
        public int dragIndex;
        public int dividerIndex;
        public int spacing;
        public int maxIndex;
        public Runnable pendingScroll;
        public int layoutMode;
        public RectF viewRect;
        public Rect clipRect;
        public Paint borderPaint;
        public RectF contentRect;
        public int maxCells;
        public float baseWidth;
        public float baseHeight;
        public RectF[] cellRects;
        public float zoomLevel;
        public int pageIndex;
        public RectF currentRect;
        public float rotationAngle;
        public int animDurationMs;
        public Matrix pageMatrix;
        public boolean flagAnimating;
        public boolean flagLocked;
        public RectF clipBounds;
        public Paint highlightPaint;
        public ArrayList<CollagePage> cellList;
        public int pageWidth;
        public float pinchScale;
        public Matrix tempMatrix;
        public float[] scratchPoint;
        public int pieceIndex;
        public boolean flagRotating;
        public float startScale;
        public Paint shadowPaint;
        public Paint backgroundPaint;
        public Paint handlePaint;
        public Paint shaderPaint;
        public float handleSize;
        public Rect dirtyRect;
        public RectF touchRect;
        public ScaleState.Callback scaleCallback;
        public int activePage;
        public List<PageSpec> layoutList;
        public Matrix scaleMatrix;
        public float pageScale;
        public ArrayList<Float> pageRatios;
        public float animPhase;
        public long animStartTime;
        public float[] savedValues;
        public float[] matrixValues;
        public int viewMode;
        public float scaleX;
        public float scaleY;
        public PointF lastPoint;
        public int viewWidth;
        public int viewHeight;
        public Paint paintFill;
        public RectF topLeftRect;
        public RectF topRightRect;
        public RectF startRect;
        public RectF endRect;
        public GestureDetectorCompat gestureDetector;
        public ScaleGestureDetector scaleDetector;
        public Bitmap selectedBitmap;

        public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // A double tap first selects the piece under the finger unless the view is locked.
                // It then applies value 1 to that piece.
                if (!flagLocked) {
                    getOuterActivity().collageView.handleTouch(event.getX(), event.getY(), false);
                }
                CollageView view = collageView;
                if (view.pageIndex < 0) {
                    return false;
                }
                view.setPieceValue(1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // Consumed without action; taps are handled in onSingleTapUp so they do not wait
                // for the double-tap timeout.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (!flagLocked) {
                    getOuterActivity().collageView.handleTouch(event.getX(), event.getY(), true);
                }
                return true;
            }
        }

        @SuppressLint("NewApi")
        public CollageView(Context context, int width, int height) {
            super(context);
            cellCount = (maxIndex / 2) + 1;
            dragIndex = 0;
            dividerIndex = 0;
            spacing = 50;
            maxIndex = 31;
            pendingScroll = new ScrollRunnable();
            layoutMode = 0;
            viewRect = new RectF();
            clipRect = new Rect();
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            contentRect = new RectF();
            maxCells = 4;
            baseWidth = (float) 120;
            baseHeight = (float) 120;
            cellRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
            zoomLevel = 0.0f;
            pageIndex = 0;
            currentRect = new RectF();
            rotationAngle = 0.0f;
            animDurationMs = 10;
            pageMatrix = new Matrix();
            flagAnimating = false;
            flagLocked = false;
            clipBounds = new RectF();
            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cellList = new ArrayList<>();
            new PointF();
            pageWidth = -1;
            pinchScale = 1.0f;
            tempMatrix = new Matrix();
            scratchPoint = new float[9];
            pieceIndex = 0;
            flagRotating = false;
            startScale = 0.0f;
            shadowPaint = new Paint();
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            handleSize = (float) 45;
            dirtyRect = new Rect();
            touchRect = new RectF();
            scaleCallback = new CellCallback();
            activePage = -1;
            layoutList = new ArrayList<>();
            scaleMatrix = new Matrix();
            pageScale = 1.0f;
            pageRatios = new ArrayList<>();
            animPhase = 0.0f;
            new Matrix();
            animStartTime = System.nanoTime();
            new Matrix();
            savedValues = new float[9];
            matrixValues = new float[9];
            viewMode = 0;
            scaleX = 1.0f;
            scaleY = 1.0f;
            lastPoint = new PointF();
            borderPaint.setColor(ContextCompat.getColor(context, R.color.red_main));
            borderPaint.setStyle(Paint.Style.STROKE);
            viewWidth = width;
            viewHeight = height;
            // Line and handle sizes follow the view width. At 1440 px the border is 10, the
            // highlight is 6 and the handle is about 49.7.
            borderPaint.setStrokeWidth(((float) width) / 144.0f);
            handleSize = ((float) viewWidth) / 29.0f;
            paintFill = new Paint();
            paintFill.setColor(-65536);
            pageMatrix.reset();
            highlightPaint.setStyle(Paint.Style.STROKE);
            highlightPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.black_30));
            highlightPaint.setStrokeWidth(((float) viewWidth) / 240.0f);
            // The four quadrants of the view: top-left, top-right, bottom-left and bottom-right
            // halves.
            topLeftRect = new RectF(((float) viewWidth) * 0, (((float) viewHeight) * 0), ((float) viewWidth) * 0.5f, ((float) viewHeight) * 0.5f);
            topRightRect = new RectF(((float) viewWidth) * 0.5f, (((float) viewHeight) * 0), ((float) viewWidth) * 1.0f, ((float) viewHeight) * 0.5f);
            startRect = new RectF(((float) viewWidth) * 0, (((float) viewHeight) * 0.5f), ((float) viewWidth) * 0.5f, ((float) viewHeight) * 1.0f);
            endRect = new RectF(((float) viewWidth) * 0.5f, (((float) viewHeight) * 0.5f), ((float) viewWidth) * 1.0f, ((float) viewHeight) * 1.0f);
            Path top = new Path();
            Path top1 = new Path();
            Path sp2 = new Path();
            Path bp2 = new Path();
            top.addRect(topLeftRect, Path.Direction.CCW);
            top1.addRect(topRightRect, Path.Direction.CCW);
            sp2.addRect(startRect, Path.Direction.CCW);
            bp2.addRect(endRect, Path.Direction.CCW);
            gestureDetector = new GestureDetectorCompat(context, new TapGestureListener());
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
            CollageArtActivity.setPresetAdapter(CollageArtActivity.this, new ScaleState(scaleCallback));
            // Offsets must be set before buildLayout positions the pieces against them.
            updateOffsets();
            shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shaderPaint.setColor(-1);
            // bitmaps must already be assigned on the activity before this view is constructed.
            buildLayout(bitmaps.length, width, height);
            backgroundPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.background_main));
            // When a restore is pending and the sticker preview bitmap is still usable, the brush
            // state is reloaded. The flag is then cleared so this happens once.
            if (isBusy) {
                if (stickerPanel != null) {
                    Bitmap pb = stickerPanel.previewBitmap;
                    if (pb != null) {
                        if (!pb.isRecycled()) {
                            loadBitmap(CollageArtActivity.getBrushCount(CollageArtActivity.this), false);
                            CollageView.this.layoutMode = 1;
                            invalidate();
                            isBusy = false;
                        }
                    }
                }
            }
            selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_button_move);
        }

        // Static entry points that forward to the instance methods below.
        public static void accessSetCornerRadius(CollageView view, float radius) {
            view.setCornerRadius(radius);
        }

        public static void accessApplyPieceScale(CollageView view, int pageIndex, float factor, boolean rotated) {
            view.applyPieceScale(pageIndex, factor, rotated);
        }

        public static void accessApplyScale(CollageView view, int pageIndex, Matrix target, int size, boolean dragging) {
            view.applyScale(pageIndex, target, size, dragging);
        }

        public static void accessRemovePage(CollageView view, int count, int width, int height) {
            view.removePage(count, width, height);
        }

        public static void accessHandleTouch(CollageView view, float x, float y, boolean singleTap) {
            view.handleTouch(x, y, singleTap);
        }

        public static int accessSetPieceValue(CollageView view, int value) {
            return view.setPieceValue(value);
        }

        public static String accessExportCollage(CollageView view, int first, int second) {
            return view.exportCollage(first, second);
        }

        public static void accessSwapPieces(CollageView view, int a, int b) {
            view.swapPieces(a, b);
        }

        public static void accessRebuildLayout(CollageView view, int spacing, int pageType) {
            view.rebuildLayout(spacing, pageType);
        }

        public static void accessClearPieceStates(CollageView view) {
            view.clearPieceStates();
        }

        public final void applyScale(int pageIndex, Matrix target, int size, boolean dragging) {
            zoomIndex = size;

            target.reset();
            float scale = computeScale(pageIndex, size, dragging);
            pageScale = scale;
            // Centre of a square of side selectedPosition * scale starting at the offsets:
            // offsetX2 + selectedPosition * scaleX / 2.
            float cx = (offsetX2 + offsetX2 + (float) selectedPosition * scaleX) / 2.0f;
            float cy = (offsetY + offsetY + (float) selectedPosition * scaleY) / 2.0f;
            target.postScale(scale, scale, cx, cy);
            invalidate();
            // The selection decorations are moved with the new matrix, so they stay on the scaled
            // page.
            applyMatrixToDecorations(buildSelectionMatrix());
        }

        public final void setCornerRadius(float radius) {
            // The radius is kept in zoomLevel so that selectPage and rebuildLayout can apply it
            // again. Only the pieces of the current page receive the effect here.
            zoomLevel = radius;
            CornerPathEffect effect = new CornerPathEffect(radius);

            CollagePiece[] pieces = layoutList.get(pageIndex).pieces;
            int length = pieces.length;
            for (int i = 0; i < length; i++) {
                CollagePiece cp = pieces[i];
                cp.setCornerEffect(effect);
            }
            postInvalidate();
        }

        public void redrawPiece(int i, int i2, int i3, int i4) {
            int i5 = activePage;
            // activePage -1 means no piece is selected, and nothing is redrawn.
            if (i5 >= 0) {
                Bitmap filteredBitmap = bitmaps[i5];

                boolean z = false;
                // The stored bitmap differs from the one page 0 shows once a filtered copy has
                // been set. The piece is then cropped once from the stored bitmap, and a second
                // time from the bitmap it holds afterwards.
                boolean z2 = filteredBitmap != layoutList.get(0).pieces[activePage].getBitmap();
                if (z2) {
                    cropPage(i, i2, i3, i4, filteredBitmap, false, false);

                    filteredBitmap = layoutList.get(0).pieces[activePage].getBitmap();

                    z = true;
                }
                cropPage(i, i2, i3, i4, filteredBitmap, z, true);
                if (z2 && itemFilters != null && itemFilters[activePage] != null) {
                    // Takes a fresh number from the shared counter, so anything comparing versions
                    // sees this filter entry as changed.
                    itemFilters[activePage].setVersion(VersionedBitmap.versionCounter.getAndIncrement());
                }
                invalidate();

            }
        }

        public void selectPage(int pg) {
            int pageCount = layoutList.size();
            // Out-of-range indices wrap: one past the end goes to page 0, and a negative index
            // goes to the last page. layoutList must not be empty, or the get calls below fail.
            pageIndex = pg;
            if (pageIndex >= pageCount) {
                pageIndex = 0;
            }
            if (pageIndex < 0) {
                pageIndex = layoutList.size() - 1;
            }
            setCornerRadius(this.zoomLevel);

            applyPieceScale(pageIndex, startScale, false);

            // The ratio-based branch of computeScale is taken only when zoomIndex equals the
            // default size value.
            applyScale(pageIndex, scaleMatrix, zoomIndex, zoomIndex == getResources().getInteger(R.integer.default_ssize_value));

            applyMatrixToDecorations(buildSelectionMatrix());
        }

        public final void clearPieceStates() {
            for (int i = 0; i < layoutList.size(); i++) {
                CollagePiece[] pieces = layoutList.get(i).pieces;
                int n = pieces.length;
                for (int j = 0; j < n; j++) {
                    CollagePiece cp = pieces[j];
                    // Pushes the current gridLocked flag to every piece on every page, not just
                    // the visible one.
                    cp.setGridLocked(gridLocked);
                }
            }
        }

        public final void applyPieceScale(int pageIndex, float factor, boolean rotated) {
            float baseRatio;
            startScale = factor;
            int i, ps = layoutList.get(pageIndex).pieces.length;
            for (i = 0; i < ps; i++) {
                // Example: a page ratio of 250 with factor 40 gives 250 / 500 * 40 = 20.
                // pageRatios must already hold an entry for pageIndex.
                baseRatio = ((pageRatios.get(pageIndex) / 500) * factor);
                layoutList.get(pageIndex).pieces[i].applyScale(baseRatio, viewWidth, viewWidth);
                // Flip and rotation are left unchanged in fit mode.
                if (!fitMode) {
                    layoutList.get(pageIndex).pieces[i].setFlipped(rotated, gridLocked);
                    layoutList.get(pageIndex).pieces[i].setRotated(rotated, gridLocked);
                }
            }
            postInvalidate();
        }

        public void setBitmapShader(int id, Bitmap bitmap) {
            if (shaderPaint == null) {
                shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                shaderPaint.setColor(-1);
            }
            // id -1 removes the shader and goes back to opaque white (-1 is 0xFFFFFFFF). A null or
            // recycled bitmap returns early and leaves the paint and the view unchanged.
            if (id == -1) {
                shaderPaint.setShader(null);
                shaderPaint.setColor(-1);
            } else if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    shaderBitmap = bitmap;
                    // REPEAT on both axes tiles the bitmap across the whole background.
                    shaderPaint.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                } else {
                    return;
                }
            } else {
                return;
            }
            postInvalidate();
        }

        public void setSolidColor(int color) {
            if (shaderPaint == null) {
                shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            // The shader is cleared first because a set shader is drawn instead of the paint
            // colour.
            shaderPaint.setShader(null);
            shaderPaint.setColor(color);
            postInvalidate();
        }

        public final int setPieceValue(int value) {
            // Returns -1 when no piece is selected; otherwise it returns the value reported by the
            // selected piece of the current page.
            if (activePage < 0) {
                return -1;
            }
            int scaled = layoutList.get(pageIndex).pieces[activePage].applyTransform(value, gridLocked);
            invalidate();

            applyMatrixToDecorations(buildSelectionMatrix());
            return scaled;
        }

        public void toggleViewMode() {
            // Mode 0 restores a 1:1 base. If the size bar sits at 0, the size saved in pieceIndex
            // is applied and shown again.
            if (viewMode == 0) {
                baseScaleX = 1;
                baseScaleY = 1;
                rebuildLayout(selectedPosition, selectedIndex);
                if (sizeSeekBar.getProgress() == 0) {
                    applyScale(0, scaleMatrix, pieceIndex, true);

                    sizeSeekBar.setProgress(pieceIndex);
                }
            } else if (viewMode == 1) {
                // Mode 1 uses the aspect ratio of the first image: a 1200 x 800 bitmap gives
                // baseScaleX 1.5. The size in use is saved to pieceIndex before the bar is reset
                // to 0.
                baseScaleX = (float) bitmaps[0].getWidth() / (float) bitmaps[0].getHeight();
                baseScaleY = 1;
                rebuildLayout(selectedPosition, selectedIndex);
                pieceIndex = zoomIndex;
                applyScale(0, scaleMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
                sizeSeekBar.setProgress(0);
            }
            invalidate();
        }

        public float minPieceScale(CollagePiece[] pieces) {
            // Starts from the first piece, so an empty array throws. The loop visits that piece
            // again without effect.
            float minScale = pieces[0].getMinScale();
            for (CollagePiece piece : pieces) {
                float scale = piece.getMinScale();
                if (scale < minScale) {
                    minScale = scale;
                }
            }

            return minScale;
        }

        public void prepareScroll() {
            if (sizeSeekBar != null) {
                dragIndex = sizeSeekBar.getProgress();
            } else {
                dragIndex = 0;
            }
            // Snapshots the current scale matrix before the delayed scroll runs.
            rotationMatrix = new Matrix(scaleMatrix);
            dividerIndex = 0;
            // Removing before posting keeps a single pending runnable. Repeated calls push the run
            // back to 150 ms after the last one.
            removeCallbacks(pendingScroll);
            postDelayed(pendingScroll, 150L);
        }

        public final void swapPieces(int a, int b) {
            // The two bitmaps are taken from page 0 and written into every page. This keeps all
            // pages showing the same images per slot.
            Bitmap bitmapA = layoutList.get(0).pieces[a].getBitmap();
            Bitmap bitmapB = layoutList.get(0).pieces[b].getBitmap();
            for (int s = 0; s < layoutList.size(); s++) {
                layoutList.get(s).pieces[a].setBitmap(bitmapB, false, gridLocked);
                layoutList.get(s).pieces[a].applyTransform(1, gridLocked);
                layoutList.get(s).pieces[b].setBitmap(bitmapA, false, gridLocked);
                layoutList.get(s).pieces[b].applyTransform(1, gridLocked);
            }
            // bitmaps and itemFilters are swapped too, so index a and b still refer to the same
            // image as the pieces. itemFilters must be non-null here.
            Bitmap swapped = bitmaps[a];
            bitmaps[a] = bitmaps[b];
            bitmaps[b] = swapped;
            VersionedBitmap vf = itemFilters[a];
            itemFilters[a] = itemFilters[b];
            itemFilters[b] = vf;
            // 4 is View.INVISIBLE. The swap ends by hiding the footer and the context menu.
            footerView.setVisibility(4);
            hidePanel();
        }

        public void hidePanel() {
            int CONTEXT_MENU_HIDDEN = 4;
            int d = CONTEXT_MENU_HIDDEN;

            contextMenu.setVisibility(d);
            // -1 marks "no piece selected"; setPieceValue and redrawPiece check for it.
            activePage = -1;
            postInvalidate();
        }

        public final void rebuildLayout(int spacing, int pageType) {
            PageSpec current = layoutList.get(0);
            // Every page is laid out with the piece count of page 0. All pages in layoutList must
            // therefore hold the same number of pieces.
            int count = current.pieces.length;
            PointF pageScale = getPageScale();
            updateOffsets();

            boolean uniformScale = fitMode;
            int scaledSpacing = (int) ((float) spacing);
            FrameTemplates layouts = FrameTemplates.create(
                    CollageArtActivity.this,
                    count,
                    (int) (pageScale.x * scaledSpacing),
                    (int) (pageScale.y * scaledSpacing),
                    uniformScale
            );
            // pageRatios is rebuilt in page order. Each entry is added before applyPieceScale(i)
            // and buildPageCells read pageRatios.get(i), so the add has to stay ahead of those
            // calls.
            pageRatios.clear();
            for (int i = 0; i < layoutList.size(); i++) {

                // A single piece is always laid out from cell 0 with piece index 0.
                if (count == 1) {

                    CollagePiece first = layoutList.get(i).pieces[0];

                    int layouts2 = offsetX2, layouts3 = offsetY;

                    boolean mirrored = fitMode;

                    int px = (int) (pageScale.x * scaledSpacing);

                    int py = (int) (pageScale.y * scaledSpacing);

                    first.layout(layouts.pageLayouts.get(i).cellPoints.get(0), null, layouts2, layouts3, mirrored, 0, px, py, gridLocked);

                } else {
                    for (int i3 = 0; i3 < count; i3++) {
                        layoutList.get(i).pieces[i3].layout(layouts.pageLayouts.get(i).cellPoints.get(i3), null,
                                offsetX2,
                                offsetY,
                                fitMode,
                                i3,
                                (int) (pageScale.x * scaledSpacing),
                                (int) (pageScale.y * scaledSpacing),
                                gridLocked
                        );
                    }
                }
                pageRatios.add(Float.valueOf(minPieceScale(layoutList.get(i).pieces)));

                applyPieceScale(i, startScale, false);
                if (!fitMode) {
                    for (CollagePiece piece : layoutList.get(i).pieces) {
                        piece.applyTransform(1, gridLocked);
                    }
                }
            }
            // Reapplies the stored corner radius, because the fresh layout call leaves the pieces
            // without the current corner effect.
            setCornerRadius(this.zoomLevel);
            if (cacheBitmap != null) {
                computeDrawRect(cacheBitmap.getWidth(), cacheBitmap.getHeight());
            }

            // Page cells are only built outside fit mode. They read the pageRatios filled in the
            // loop above, so this has to run after it.
            if (!fitMode) {

                buildPageCells((int) (pageScale.x * scaledSpacing), (int) (pageScale.y * scaledSpacing));

            }
            postInvalidate();
            applyMatrixToDecorations(buildSelectionMatrix());
        }

        public int computeOffset(int index) {
            // Indices at or past cellCount count down from maxIndex, so the offset rises and then
            // falls again. With maxIndex 31, index 20 becomes 11 and the result is dragIndex + 22.
            int scaledIndex = index >= cellCount ? maxIndex - index : index;
            return dragIndex + Math.round(((float) scaledIndex) * 2);
        }

        public final void updateOffsets() {
            PointF pageScale = getPageScale();
            // Centres the scaled page width inside selectedPosition: with selectedPosition 1000
            // and pageScale.x 0.8, offsetX2 is (1000 - 800) / 2 = 100.
            offsetX2 = (int) ((((float) selectedPosition) - (((float) selectedPosition) * pageScale.x)) / ((float) 2));
            // Gives a number on a total of 2: the remaining height (selectedIndex minus downY)
            // less the scaled page height is split in two and shifted down by downX.
            offsetY = (int) (((float) downX) + (((((float) selectedIndex) - ((float) downY)) - (((float) selectedPosition) * pageScale.y)) / ((float) 2)));
        }

        public float computeScale(int pageIndex, float t, boolean dragging) {
            if (!dragging) {
                // Linear shrink when the flag is false: t 50 gives 1 - 50/200 = 0.75, and t 200
                // gives 0.
                return 1.0F - t / 200.0F;
            }
            float factor = t * 2.0F * (pageRatios.get(pageIndex).floatValue() / 500.0F);
            int width = selectedPosition;
            // This simplifies to width / (width + factor). With width 1000, ratio 500 and t 50,
            // factor is 100 and the scale is 1000 / 1100, about 0.91. selectedPosition must be
            // non-zero, or the result is NaN.
            return (width - width * factor / (width + factor)) / width;
        }

        public void toggleMode() {
            if (viewMode == 0) {
                viewMode = 1;
            } else {
                viewMode = 0;
            }
            toggleViewMode();
            applyMatrixToDecorations(buildSelectionMatrix());

        }

        public void buildPageCells(int width, int height) {
            if (cellList == null) {
                cellList = new ArrayList<>();
            }
            cellList.clear();
            for (int i = 0; i < layoutList.size(); i++) {
                PageSpec spec = layoutList.get(i);
                ArrayList<ArrayList<PointF>> pointLists = new ArrayList<>();
                for (int j = 0; j < spec.pieces.length; j++) {
                    pointLists.add(new ArrayList<>());
                    // The points are copied into new lists per piece, so the page receives its own
                    // lists rather than the pieces' arrays.
                    for (PointF pt : spec.pieces[j].points) {
                        pointLists.get(j).add(pt);
                    }
                }
                CollagePage page = new CollagePage(CollageArtActivity.this, pointLists, width, height, layoutList.get(i).padding);
                page.layoutPieces();
                // The gap is half of the page's smallest piece scale: a ratio of 40 gives a gap of
                // 20.
                page.gap = pageRatios.get(i) / 2.0f;
                cellList.add(page);
            }
        }
    }
}
