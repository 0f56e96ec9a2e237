package com.evrabex.photo.main.activity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.evrabex.photo.main.collageFunction.colorpicker.ColorListPicker;
import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;

import filter.selfie.camera.photo.stickers.R;

import photolib.editor.core.collage.common.color.ColorPalette;
import photolib.editor.core.collage.common.color.OnColorChangedListener;
import photolib.editor.core.collage.common.decorate.CollageItemListener;
import photolib.editor.core.collage.common.decorate.PopupHelper;
import photolib.editor.core.collage.common.filter.BitmapCache;
import photolib.editor.core.collage.common.filter.ImageFilter;
import photolib.editor.core.collage.common.shape.ShapeCell;
import photolib.editor.core.collage.common.shape.ShapeGroup;
import photolib.editor.core.collage.common.shape.ShapePath;
import photolib.editor.core.collage.common.sticker.DecorateItem;
import photolib.editor.core.collage.common.sticker.OverlayHelper;
import photolib.editor.core.collage.common.style.GridStyle;
import photolib.editor.core.collage.common.template.FrameTemplates;
import photolib.editor.core.collage.common.util.BitmapUtils;
import photolib.editor.core.collage.grid.GridAdapter;
import photolib.editor.core.collage.grid.panel.StickerPanel;
import photolib.editor.core.collage.task.BackgroundTask;
import photolib.editor.core.touch.rotate.gesture.OnRotationListener;
import photolib.editor.core.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends d.m.a.c_2 implements CollageItemListener, View.OnClickListener {


    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public MediaScannerConnection connection;
        public String filePath;
        public String mimeType;

        /**
         * The scan does not start here: connect() returns at once and scanFile runs only in
         * onMediaScannerConnected.
         */
        public MediaScanner(Context mContext, File sourcePath, String mType) {
            filePath = sourcePath.getAbsolutePath();
            connection = new MediaScannerConnection(mContext, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Each instance scans one file and then disconnects, so create a new MediaScanner for
            // every saved file.
            this.connection.disconnect();
        }
    }

    /**
     * Loads the selected photos off the main thread, then builds the collage UI on it. Two bundles
     * must be passed: the intent extras and the saved instance state, which may be null.
     */
    public class LoadCollageTask extends BackgroundTask<Bundle, Void, Void> {
        public Bundle params;
        public ProgressDialog progressDialog;
        public int photoCount;
        public Bundle savedInstantState;
        public View.OnClickListener clickListener;
        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(appContext);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.collage_lib_loading_message));
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Bundle... data) {
            int s = 0;
            params = data[0];
            // Reading data[1] means callers must always pass a second element, even a null one.
            savedInstantState = data[1];

            // get parameters from intent
            fitMode = params.getBoolean("is_scrap_book", false);
            gridMode = params.getBoolean("is_shape", false);
            long[] selectedPhotoIds = params.getLongArray("photo_id_list");
            // When IDs are given, this list is read at the same index, so it must be at least as
            // long as the ID list.
            int[] photoOrientations = params.getIntArray("photo_orientation_list");

            // compute photo count and get photo
            photoCount = 0;
            if (selectedPhotoIds != null) {
                // get image from MediaStore's id
                photoCount = selectedPhotoIds.length;
                bitmaps = new Bitmap[photoCount];
                int maxSize = 3;
                // The size budget assumes at least 3 photos, so 1 or 2 photos are shrunk as if
                // there were 3.
                if (photoCount >= 3) maxSize = photoCount;

                // shrink bitmap
                maxSize = BitmapUtils.computeMaxSize(appContext, maxSize, 1500);
                int fail = 0;
                for (int i = 0; i < photoCount; i++) {
                    Bitmap bitmap = BitmapUtils.loadFromMediaStore(appContext, selectedPhotoIds[i],
                            photoOrientations[i], maxSize, fitMode);
                    if (bitmap != null) {
                        bitmaps[i] = bitmap;
                    } else {
                        fail++;
                    }
                }
                // Failed loads leave null slots. They are squeezed out in their original order, so
                // with 5 IDs and 2 failures the remaining 3 keep their relative order in a 3-slot
                // array.
                if (fail > 0) {
                    // refresh photo count
                    int newCount = photoCount - fail;
                    Bitmap[] buffer = new Bitmap[newCount];
                    int j = 0;
                    for (int i = 0; i < photoCount; i++) {
                        if (bitmaps[i] != null) {
                            buffer[j] = bitmaps[i];
                            j++;
                        }
                    }
                    photoCount = newCount;
                    bitmaps = buffer;
                }
            } else {
                // get image from image path
                String imagePath = params.getString("selected_image_path");
                if (imagePath != null) {
                    // This path always yields one photo, so maxSize below is always computed for
                    // 3.
                    photoCount = 1;
                    bitmaps = new Bitmap[photoCount];
                    int maxSize = 3;
                    if (photoCount >= 3) maxSize = photoCount;

                    // shrink bitmap
                    maxSize = BitmapUtils.computeMaxSize(appContext, maxSize, 1500);
                    bitmaps[0] = BitmapUtils.decodeFile(imagePath, maxSize, fitMode);
                    // Only the first orientation entry applies, because there is a single image.
                    if (photoOrientations != null) {
                        // adjust orientation
                        bitmaps[0] = BitmapUtils.rotate(bitmaps[0], photoOrientations[0]);
                    }
                }
            }

            // load image adjustment filters
            itemFilters = new ImageFilter[photoCount];
            while (s < itemFilters.length) {
                itemFilters[s] = new ImageFilter();
                s++;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // dismiss the progress dialog
            try {

                // Any exception from dismissing is ignored, so the rest of the setup still runs.
                progressDialog.dismiss();
            } catch (Exception exception) {
            }
            // check number of selected photo
            if (photoCount <= 0 ) {
                Toast info = Toast.makeText(appContext,
                        R.string.collage_loading_error_message, Toast.LENGTH_LONG);
                info.setGravity(Gravity.CENTER, info.getXOffset() / 2, info.getYOffset() / 2);
                info.show();
                finish();
                return;
            }

            // preset grid border option
            if(!fitMode) {
                // The stored lock state is read only outside fit mode. The current static value is
                // the default when nothing is stored.
                gridLocked = PreferenceManager.getDefaultSharedPreferences(appContext)
                        .getBoolean("is_grid_locked2", gridLocked);
                updateLockButton();
            }
            int[][] tempDataSet = FrameTemplates.templates;
            // Templates are indexed by photo count minus one, so 4 photos use templates[3].
            int[] nDataSet = tempDataSet[bitmaps.length - 1];
            // This is a reference comparison: the grid is re-templated and refreshed only when a
            // different array is chosen.
            if (nDataSet != gridAdapter.currentTemplate) {
                gridAdapter.setTemplate(tempDataSet[bitmaps.length - 1]);
                gridAdapter.refresh();
            }
            if(fitMode) {
                leftBitmap = BitmapFactory.decodeResource(
                        getResources(), R.drawable.ic_delete);
                cachedBitmap = BitmapFactory.decodeResource(
                        getResources(), R.drawable.ic_zoom);
            }
            // load border effect
            if(fitMode) {
                borderDrawable = (NinePatchDrawable) ContextCompat.getDrawable(
                        appContext, R.drawable.shadow_7);
            }

            // initiate collage view for display
            collageView = new CollageView(appContext, selectedPosition, selectedIndex);
            canvasLayout = (RelativeLayout) findViewById(R.id.collage_main_layout);
            // The container gets the same size as collageView and is added after it, so it sits
            // above the collage.
            setCanvasContainer(CollageArtActivity.this, new FrameLayout(appContext));
            getCanvasContainer(CollageArtActivity.this).setLayoutParams(new FrameLayout.LayoutParams(selectedPosition,
                    selectedIndex));
            getCanvasContainer(CollageArtActivity.this).setDrawingCacheEnabled(true);
            getCanvasContainer(CollageArtActivity.this).bringToFront();
            canvasLayout.addView(collageView);
            canvasLayout.addView(getCanvasContainer(CollageArtActivity.this));

            // load animate
            setFadeInAnimation(CollageArtActivity.this,
                    AnimationUtils.loadAnimation(
                            activity, R.anim.slide_right_to_left_for_start));
            setFadeOutAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(
                    activity, R.anim.slide_right_to_left_for_exit));
            setSlideInAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(
                    activity, R.anim.slide_left_to_right_for_start));
            setSlideOutAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(
                    activity, R.anim.slide_left_to_right_for_exit));

            // Set collage's view click listener
            collageView.setOnClickListener(clickListener);
            // A single photo refreshes the canvas directly. Several photos reset the brush count
            // to 0 instead.
            if(photoCount == 1) {
                refreshCanvas(CollageArtActivity.this);
            } else {
                setBrushCount(CollageArtActivity.this, 0);
            }
            if(fitMode) {
                resetState(CollageArtActivity.this);
            }

            // load sticker frame
            FrameLayout frame = (FrameLayout) findViewById(R.id.fml_collage_sticker_shop_container);
            ViewGroup.LayoutParams params = frame.getLayoutParams();
            params.height = DisplayUtils.getShopContainerHeight();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            frame.setLayoutParams(params);
            showShopFragment();

            stickerViewContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            // bringToFront puts a view at the top of its parent's z-order, so the last call wins.
            // Reordering these calls changes which panels cover which, down to the sticker grid
            // container raised last.
            stickerViewContainer.bringToFront();
            findViewById(R.id.collage_footer_container).bringToFront();

            // init viewFlipper
            if (viewFlipper == null) {
                viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
            }
            viewFlipper.bringToFront();
            findViewById(R.id.collage_header).bringToFront();
            CollageArtActivity.this.contextMenu = (ViewGroup) findViewById(R.id.collage_context_menu);
            CollageArtActivity.this.contextMenu.bringToFront();
            CollageArtActivity.this.footerView = findViewById(R.id.select_image_swap);
            CollageArtActivity.this.footerView.bringToFront();
            // The swap and filter selectors start hidden and stay in front so they can be shown
            // later without restacking.
            CollageArtActivity.this.footerView.setVisibility(View.INVISIBLE);
            CollageArtActivity.this.dividerView = findViewById(R.id.select_image_filter);
            CollageArtActivity.this.dividerView.bringToFront();
            CollageArtActivity.this.dividerView.setVisibility(View.INVISIBLE);

            // This listener must be attached before the restore below, so restored stickers also
            // get the touch-up handler.
            stickerViewContainer.setOnHierarchyChangeListener(new DecorateViewHierarchyListener());

            CollageArtActivity.this.colorPicker = (ColorListPicker) findViewById(R.id.line_color_picker);
            CollageArtActivity.this.colorPicker.setColors(ColorPalette.colors);
            colorPicker.setSelectedColor(Color.WHITE);
            colorPicker.setOnColorChangedListener(new ColorChangeListener());

            findViewById(textContainerId).bringToFront();
            // load instance state helper

            instanceStateHelper = new OverlayHelper();
            findViewById(stickerContainerId).bringToFront();
            layerManager = new PopupHelper();

            // restore stored instance if it exists
            if (savedInstantState != null) {
                // Saved text and sticker overlays are rebuilt only when the activity is being
                // recreated.
                instanceStateHelper.restore(appCompatActivity, stickerViewContainer, textContainerId);
                layerManager.restore(appCompatActivity, stickerViewContainer);
            }
        }

        public LoadCollageTask setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

            @Override
            public void onChildViewAdded(View view, View child) {
                // Other child types are ignored. Decorate views get the current selection matrix
                // applied when a touch ends, if one exists.
                if (child instanceof DecorateView) {
                    ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                        @Override
                        public void onTouchUp(DecorateItem sticker) {
                            Matrix matrix = buildSelectionMatrix();
                            if (matrix != null) {
                                sticker.applyMatrix(matrix);
                            }
                        }
                    });
                }
            }

            @Override
            public void onChildViewRemoved(View view, View view1) {

            }
        }

        public class ColorChangeListener implements OnColorChangedListener {

            @Override
            public void onColorChanged(int color) {
                // GridStyle.lineColor is static, so the colour is shared by everything that draws
                // grid lines. The view only redraws if it has been created.
                GridStyle.lineColor = color;
                if (collageView != null) {
                    collageView.invalidate();
                }
            }
        }
    }

    public class CollageImageListener implements StickerPanel.StickerListener {

        @Override
        public void onLoadStarted() {
            // Mode 0 while loading and mode 1 after loading finishes. onItemLoaded and
            // onItemRemoved expect collageView to exist already.
            collageView.layoutMode = 0;
        }

        @Override
        public void onItemLoaded(int number, Bitmap bitmap) {
            collageView.setBitmapAt(number, bitmap);
        }

        @Override
        public void onLoadFinished(Bitmap bitmap) {
            // A null result is ignored and leaves the view as it was.
            if(bitmap != null) {
                if (collageView == null) {
                    isBusy = true;
                } else {
                    isBusy = false;
                }
                if (collageView != null && collageView.cacheBitmap != null) {
                    // The previous cache is recycled before loadBitmap, so nothing may still draw
                    // the old cacheBitmap after this point.
                    collageView.cacheBitmap.recycle();
                }
                if (collageView != null) {
                    collageView.loadBitmap(getBrushCount(CollageArtActivity.this), false);
                    collageView.layoutMode = 1;
                    collageView.invalidate();
                }
            }
        }

        @Override
        public void onItemRemoved(int number) {
            collageView.clearBitmapAt(number);
        }
    }

    public class CollageView extends View {
        public Bitmap selectedBitmap;
        public RectF selectionRect;
        public int columnCount;
        public float rotationAngle;
        public float startScale;
        public float fitScale;
        public float zoomLevel;
        public Bitmap[] pieceBitmaps;
        public int pageWidth;
        public int pageHeight;
        public boolean flagFitted;
        public Bitmap backBitmap;
        public Bitmap cacheBitmap;
        public int pieceCount;
        public BitmapCache bitmapHelper;
        public float[] matrixValues;
        public ShapePath currentPiece;
        public Matrix pageMatrix;
        public float minScale = 0.1F;
        public RectF clipBounds = new RectF();
        public int pageIndex;
        public int selectedIndex;
        public int cellCount;
        public int hitIndex;
        public int dragIndex;
        public Runnable pendingAction;
        public int layoutMode;
        public RectF drawRect;
        public Rect dirtyRect;
        public Paint fillPaint;
        public RectF pieceRect;
        public int stackDepth;
        public float lastPointX;
        public float lastPointY;
        public RectF[] cellRects;
        public float zoomStep;
        public int lastPointIndex;
        public RectF contentRect;
        public float rotationDegrees;
        public int dividerIndex;
        public Matrix scaleMatrix;
        public boolean flagLocked;
        public boolean flagRotating;
        public RectF stickerBounds;
        public Paint textPaint;
        public ArrayList<ShapeCell> cellList;
        public int cropCount;
        public float pageScale;
        public Matrix rotationMatrix;
        public float[] startValues;
        public int animIndex;
        public boolean flagAnimating;
        public float pinchScale;
        public Paint highlightPaint;
        public Paint borderPaint;
        public Paint dimPaint;
        public Paint gridPaint;
        public float lineSpacing;
        public Rect clipRect;
        public RectF boundsRect;
        public OnRotationListener rotationListener;
        public int activePage;
        public List<ShapeGroup> layoutList;
        public Matrix startMatrix;
        public float zoomFactor;
        public ArrayList<Float> pageRatios;
        public float spacing;
        public long animStartTime;
        public float[] scaleValues;
        public float[] scratchPoint;
        public int lastPointerId;
        public float dragX;
        public float dragY;
        public PointF lastPoint;
        public int offsetX;
        public int offsetY;
        public Paint paint;
        public RectF startRect;
        public RectF endRect;
        public RectF touchBounds;
        public RectF fitRect;
        public d.i.m.c_2 gestureDetector;
        public ScaleGestureDetector scaleDetector;
        public Bitmap overlayBitmap;
    }


    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            // Resizes the active page and clears the select button's selected state.
            CollageView.resizePage(collageView, collageView.activePage, selectedPosition, selectedPosition);
            getSelectButton(CollageArtActivity.this).setSelected(false);
        }

    }

    public class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View view, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem sticker) {
                    Matrix matrix = buildSelectionMatrix();
                    if (matrix != null) {
                        sticker.applyMatrix(matrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View view, View child) {

        }
    }

    public int pendingFilterIndex;

    public boolean isBusy = false;
    /**
     * These three fields are the activity itself, typed for the calls that need each type.
     */
    public Activity activity = this;
    public d.m.a.c_2 appCompatActivity = this;
    public Context appContext = this;
    public float baseScaleX = 1.0F;
    public Matrix baseMatrix = new Matrix();
    public CollageView collageView;
    public RelativeLayout canvasLayout;
    public FrameLayout canvasContainer;
    public Animation slideInAnimation;
    public int cropButtonCount = 11;
    public ImageFilter[] itemFilters;
    public Bitmap[] bitmaps;
    public int displayWidth, displayHeight;
    public ArrayList<DrawingView> stickerList = new ArrayList<>();
    public DrawingView activeDrawView;
    public Paint paint = new Paint();
    public FrameLayout stickerViewContainer;

    public LinearLayout bottomBar2;
    public int selectedPosition, selectedIndex;
    public ImageView previewImage;
    public View footerView, dividerView;
    public Bitmap leftBitmap = null, cachedBitmap = null;
    public boolean gridMode = false;
    public TextView titleText;
    public ViewFlipper viewFlipper;
    public ViewGroup contextMenu;

    public Button cancelButton;
    public Button contextSwapButton;
    public String[] colorNames;

    public DialogInterface.OnClickListener confirmListener = new ApplyClickListener();



    public SeekBar sizeSeekBar, screenSeekBar, borderSeekBar;
    public OverlayHelper instanceStateHelper;
    public NinePatchDrawable borderDrawable;
    public StickerPanel imagePanel;

    public ColorListPicker colorPicker;

    public GridAdapter gridAdapter;
    public LinearLayout colorContainer;

    public RelativeLayout bottomBar;

    public boolean fitMode = false;

    public PopupHelper layerManager;
    public int selectedItemIndex;

    public RelativeLayout circlePanel;
    public int stickerContainerId = R.id.sticker_grid_fragment_container;
    public int textContainerId = R.id.collage_text_view_fragment_container;
    public boolean previewState = false;
    /**
     * Static, so the value is shared by all instances of this activity in the process and outlives
     * recreation.
     */
    public static boolean gridLocked = false;
    public View lockButton;

    public int pendingIndex = -1;

    public int currentIndex = 0;
    public int pendingAdds = 0;

}
