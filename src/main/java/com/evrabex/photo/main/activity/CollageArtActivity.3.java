package com.evrabex.photo.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;
import com.evrabex.photo.widgets.CircleSizePaint;
import editor.core.app.collage.ads.AdLoader;
import editor.core.app.collage.grid.GridAdapter;
import editor.core.app.collage.grid.pattern.StickerPanel;
import brush.ui.StickerListManager;
import editor.core.app.collage.view.decorate.DecorateItem;
import editor.core.app.collage.view.decorate.OverlayHelper;
import editor.core.app.collage.view.help.HelpFragment;
import editor.core.app.collage.view.sticker.CollageItemListener;
import editor.core.app.collage.view.sticker.PopupHelper;
import editor.core.app.collage.view.sticker.SelectableView;
import editor.core.app.collage.view.style.ViewUtils;
import editor.core.app.collage.view.template.FrameTemplates;
import editor.core.app.collage.view.util.DeviceUtils;
import editor.core.app.common.font.FontManager;
import filter.selfie.camera.photo.stickers.R;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends d.m.a.c_2 implements CollageItemListener, View.OnClickListener {

    public ViewGroup contextMenu;
    public HelpFragment collageData;
    public TextView headerText;
    public Button contextDeleteButton;
    public int displayHeight;
    public Button contextSwapButton;
    public Button contextCenterButton;
    public Button contextFitButton;
    public Button contextCropButton;
    public Button rotateLeftButton;
    public Button rotateRightButton;
    public Button flipHorizontalButton;
    public Button flipVerticalButton;
    public Button zoomInButton;
    public Button zoomOutButton;
    public Button moveButton;
    public Button cascadeButton;
    public Button screenModeButton;
    public StickerPanel stickerPanel;
    public Button gridLockButton;
    public RelativeLayout stickerEditLayout;
    public RecyclerView colorRecyclerView;
    public FrameLayout eraserContainer;
    public LinearLayout mainToolbar;
    public SeekBar seekbarBorder;
    public LinearLayout eraserOptionLayout;
    public SeekBar seekbarPadding;
    public LinearLayout transparentOptionLayout;
    public SeekBar seekbarRound;
    public SeekBar seekbarOpacity;
    public SeekBar sbEraser;
    public SeekBar seekbarBlur;
    public SelectableView stickerView;
    public SeekBar seekbarSize;
    public RelativeLayout motionBlurLayout;
    public FrameLayout contentFrame;
    public SeekBar seekbarCascadeBlur;
    public LinearLayout blurLayout;
    public SeekBar seekbarCascadeNumber;
    public RelativeLayout focalZoomLayout;
    public View dividerView;
    public SeekBar seekbarMotionBlurDistance;
    public View transparentPenPanel;
    public SeekBar seekbarMotionBlurAngle;
    public View footerView;
    public SeekBar seekbarStickerBlur;
    public SeekBar seekBar;
    public SeekBar seekbarFocalZoomHorizontal;
    public TextView titleText;
    public SeekBar seekbarFocalZoomVertical;
    public ImageView previewImage;
    public DrawingView activeDrawView;
    public PopupHelper layerManager;
    public CircleSizePaint circlePaint;
    public Button[] actionButtons;
    public FrameLayout stickerViewContainer;
    public Bitmap[] bitmaps;
    public int addedIndex;
    public OverlayHelper instanceStateHelper;
    public float downX;
    public RecyclerView penColorList;
    public float downY;
    public GridAdapter gridAdapter;
    public ViewFlipper viewFlipper;
    public RecyclerView gridRecyclerView;
    public int displayWidth;
    public CollageView collageView;
    public LinearLayout colorContainer;
    public int defaultColor;
    public LinearLayout bottomPanel;
    public int pressedColor;
    public StickerListManager stickerListManager;
    public ArrayList<DrawingView> stickerList = new ArrayList<>();
    public boolean finishOnBack = false;
    public Paint paint = new Paint();
    public int cropButtonCount = 11;
    public Activity activity = this;
    public d.m.a.c_2 hostActivity = this;
    public boolean isBusy = false;
    public int blurRadius = 14;
    public Bitmap cachedBitmap = null;
    public Context appContext = this;
    public DialogInterface.OnClickListener confirmListener = new ApplyClickListener();
    /**
     * One listener serves every seek bar wired in onCreate. It has to tell them apart by the
     * SeekBar passed to its callbacks.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekListener();
    public float baseScaleY = 1.0F;
    public float borderScale = 1.0F;
    public boolean filterWarningShown = false;
    public int stickerContainerId = R.id.sticker_grid_fragment_container;
    public boolean colorPanelShown = false;
    public int selectedPosition = -1;
    public int currentIndex = 0;

    /**
     * A MediaScanner lives for one scan: it connects on construction, scans once connected, then
     * disconnects.
     */
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection conn;

        public MediaScanner(Context context, File file, String type) {
            this.filePath = file.getAbsolutePath();
            this.conn = new MediaScannerConnection(context, this);
            this.conn.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // The scan can only be requested from this callback, since the connection is not
            // usable before it arrives.
            this.conn.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnecting here releases the scanner service once the single scan has finished.
            this.conn.disconnect();
        }
    }

    /**
     * This listener does nothing, so the dialog button only gets the dialog's own default
     * dismissal.
     */
    public class EmptyDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    public class ChildChangeListener implements ViewGroup.OnHierarchyChangeListener {

        /**
         * Every child added to the watched group is cast to DecorateView, so adding any other view
         * type there throws ClassCastException.
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            // every added decorate view gets the current selection matrix when touched up
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem decorateItem) {
                    Matrix matrix = CollageArtActivity.this.buildSelectionMatrix();
                    // With no selection matrix the item keeps its own transform.
                    if (matrix != null) {
                        decorateItem.applyMatrix(matrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * Only two request codes are handled, and both need RESULT_OK. Every other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 244 && resultCode == Activity.RESULT_OK) {
            // The pattern panel is built on demand if it does not exist yet, and it is used only
            // when building succeeded.
            if (this.stickerPanel == null) {
                initPatternPanel();
            }
            if (this.stickerPanel != null) {
                stickerPanel.handleResult(resultCode, intent);
                View row = findViewById(R.id.button_collage_blur);
                if (row != null && row.getVisibility() != View.VISIBLE) {
                    // The preset is applied only the first time the blur row is revealed:
                    // blurRadius 14 gives progress 56. A row that is already visible keeps its
                    // user-set progress.
                    this.seekbarBlur.setProgress(blurRadius * 4);
                    row.setVisibility(View.VISIBLE);
                }
                // After a pattern result the flipper shows page 5.
                showPage(5);
            }
        } else if (requestCode == 2311 && resultCode == Activity.RESULT_OK && intent != null) {
            String newPatternFileName = intent.getStringExtra("is_use_sticker");
            boolean isDownload = intent.getBooleanExtra("is_download_completed", false);

            if (isDownload) {
                if (stickerListManager != null) {
                    // The index is looked up before refresh(), so it is the sticker's position in
                    // the list as it stood before the refresh.
                    int index = stickerListManager.indexOf(newPatternFileName);
                    stickerListManager.refresh();
                    stickerListManager.select(index);
                }
            } else {
                // A null or empty file name adds nothing.
                if (newPatternFileName != null && !newPatternFileName.equals("")) {
                    if (stickerListManager != null) {
                        stickerListManager.addSticker(newPatternFileName);
                    }
                }
            }
        }
    }

    /**
     * Each press closes only the topmost layer, checked in this order. Reordering the branches
     * changes which panel a press closes.
     */
    @Override
    public void onBackPressed() {
        // While the eraser container is shown, back steps out of one sub-panel and never leaves
        // the screen.
        if (this.eraserContainer.isShown()) {
            if (this.transparentOptionLayout.isShown()) {
                mainToolbar.setVisibility(View.VISIBLE);
                this.transparentOptionLayout.setVisibility(View.GONE);
            } else if (this.eraserOptionLayout.isShown()) {
                closeEraser(false);
            } else if (this.mainToolbar.isShown()) {
                if (this.stickerView != null) {
                    this.stickerView.setViewSelected(false);
                }
            } else if (this.motionBlurLayout.isShown()) {
                mainToolbar.setVisibility(View.VISIBLE);
                this.motionBlurLayout.setVisibility(View.GONE);
            } else if (this.focalZoomLayout.isShown()) {
                mainToolbar.setVisibility(View.VISIBLE);
                this.focalZoomLayout.setVisibility(View.GONE);
            } else if (this.blurLayout.isShown()) {
                mainToolbar.setVisibility(View.VISIBLE);
                blurLayout.setVisibility(View.GONE);
            }
        } else {
            // These helpers are created on first use, so the dismiss calls below get an object to
            // call.
            if (layerManager == null) {
                layerManager = new PopupHelper();
            }
            if (instanceStateHelper == null) {
                instanceStateHelper = new OverlayHelper();
            }
            // When the overlay helper handles the press, nothing else runs.
            if (!instanceStateHelper.handleBack(hostActivity)) {
                // An open sticker panel takes the press, and nothing else closes.
                if (StickerPanel.hasOpenPanel(this)) {
                    return;
                }
                // A visible help fragment is closed before any other layer.
                if (collageData == null || !collageData.isVisible()) {
                    if (instanceStateHelper == null || !instanceStateHelper.dismiss(hostActivity)) {
                        if (layerManager == null || !layerManager.dismiss()) {
                            if (this.stickerViewContainer == null || !OverlayHelper.dismissFrame(this.stickerViewContainer)) {
                                // An open color container is toggled shut through showColorPanel.
                                if (this.colorContainer.getVisibility() == View.VISIBLE) {
                                    showColorPanel();
                                } else if (this.colorPanelShown) {
                                    this.footerView.setVisibility(View.INVISIBLE);
                                    this.colorPanelShown = false;
                                } else if (this.collageView != null && this.collageView.activePage >= 0) {
                                    this.collageView.clearSelection();
                                } else if (this.filterWarningShown) {
                                    this.dividerView.setVisibility(View.INVISIBLE);
                                    this.filterWarningShown = false;
                                } else if (this.viewFlipper == null || this.viewFlipper.getDisplayedChild() == 9) {
                                    // A visible context menu is hidden first, so leaving needs
                                    // another press.
                                    if (this.contextMenu == null || this.contextMenu.getVisibility() != View.VISIBLE) {
                                        // finishOnBack skips the discard confirmation.
                                        if (this.finishOnBack) {
                                            this.activity.finish();
                                        } else {
                                            confirmDiscard();
                                        }
                                    } else {
                                        this.contextMenu.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    // Any other page returns to page 10 with no button selected
                                    // (-1).
                                    setPageWithIndex(10, -1);
                                }
                            }
                        } else {
                            return;
                        }
                    } else {
                        Log.e("onBackPressed", "onBackPressed");
                    }
                } else {
                    collageData.close();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void onClickPent(View view) {
        // The transparent-pen panel and the pen color list are exclusive: opening one hides the
        // other, and pressing again closes it.
        if (view.getId() == R.id.btn_transparent_pen) {
            if (transparentPenPanel.getVisibility() != View.VISIBLE) {
                transparentPenPanel.setVisibility(View.VISIBLE);
                penColorList.setVisibility(View.GONE);
            } else transparentPenPanel.setVisibility(View.GONE);
        } else if (view.getId() == R.id.btn_pen_color) {
            if (findViewById(R.id.list_color).getVisibility() != View.VISIBLE) {
                findViewById(R.id.list_color).setVisibility(View.VISIBLE);
                transparentPenPanel.setVisibility(View.GONE);
            } else
                findViewById(R.id.list_color).setVisibility(View.GONE);
        } else if (view.getId() == R.id.btn_pen_left) {
            // The left and right pen buttons remove the last view and add the pending views back.
            removeLastView();
        } else if (view.getId() == R.id.btn_pen_right) {
            addPendingViews();
        } else if (view.getId() == R.id.btn_ok_pent) {
            Log.e("pentouch", "dv " + "btn_ok_pent");
            // Confirming the pen leaves for page 10 with the mirror-pen button as the selection.
            setPageWithIndex(10, R.id.button_mirror_pen);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        // Defaults are applied before the layout is inflated and the views are styled.
        ViewUtils.applyDefaults(this.appContext);
        // The density converts dp to pixels: at density 2.0, downX is 92 dp = 184 px and downY is
        // 140 dp = 280 px.
        float scale = getResources().getDisplayMetrics().density;
        downX = scale * 92f;
        downY = scale * 140f;
        borderScale = scale;
        // The extras are read once here. They feed countPhotos and the load task below.
        Bundle bundle = getIntent().getExtras();
        setContentView(R.layout.activity_collage_art);
        FrameLayout fl_sponsor = findViewById(R.id.fml_collage_sponsor);
        AdLoader.loadBanner(this, fl_sponsor, 1);
        // The banner is raised so later siblings in the layout cannot draw over it.
        fl_sponsor.bringToFront();
        this.circlePaint = (CircleSizePaint) findViewById(R.id.circleSize);
        this.circlePaint.setShow(false);
        // The photo count from the extras selects which grid templates are offered below.
        int typeIndex = countPhotos(bundle);
        this.headerText = (TextView) findViewById(R.id.textView_header);
        this.headerText.setTypeface(FontManager.getInstance().typeface);
        this.sbEraser = (SeekBar) findViewById(R.id.sbEraser);
        this.sbEraser.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.applyStyle(this, this.sbEraser);
        this.seekbarRound = (SeekBar) findViewById(R.id.seekbar_round);
        this.seekbarRound.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.applyStyle(this, this.seekbarRound);
        this.seekbarPadding = (SeekBar) findViewById(R.id.seekbar_padding);
        this.seekbarPadding.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.applyStyle(this, this.seekbarPadding);
        this.seekbarSize = (SeekBar) findViewById(R.id.seekbar_size);
        this.seekbarSize.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.applyStyle(this, this.seekbarSize);
        this.seekbarBlur = (SeekBar) findViewById(R.id.seekbar_collage_blur);
        this.seekbarBlur.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.applyStyle(this, this.seekbarBlur);
        this.seekbarBorder = (SeekBar) findViewById(R.id.seekbar_collage_border);
        this.seekbarBorder.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.applyStyle(this, this.seekbarBorder);
        this.seekbarCascadeBlur = (SeekBar) findViewById(R.id.seekbar_collage_blur_cascade);
        this.seekbarCascadeBlur.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.applyStyle(this, this.seekbarCascadeBlur);
        this.seekbarCascadeNumber = (SeekBar) findViewById(R.id.seekbar_cascade_number);
        this.seekbarCascadeNumber.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.applyStyle(this, this.seekbarCascadeNumber);
        gridRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_grid);
        this.defaultColor = getResources().getColor(R.color.collage_color_default);
        this.pressedColor = getResources().getColor(R.color.footer_button_color_pressed);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this.appContext);
        gridLayoutManager.v2(0);
        gridRecyclerView.setLayoutManager(gridLayoutManager);
        // typeIndex picks the template row, so it must be from 1 up to
        // FrameTemplates.layouts.length: a count of 3 selects layouts[2], and 0 throws
        // ArrayIndexOutOfBoundsException.
        this.gridAdapter = new GridAdapter(FrameTemplates.layouts[typeIndex - 1], new GridAdapter.OnGridItemClickListener() {
            @Override
            public void onItemClick(int position) {
                CollageArtActivity.this.collageView.applyLayout(position);
            }
        }, this.defaultColor, this.pressedColor, false, true);
        gridRecyclerView.setAdapter(this.gridAdapter);
        gridRecyclerView.setItemAnimator(new d.s.c.c_2());
        this.viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
        // The flipper starts on child 9, the page onBackPressed treats as top level.
        this.viewFlipper.setDisplayedChild(9);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager gridLayoutManager2 = new LinearLayoutManager(this.appContext);
        gridLayoutManager2.v2(0);

        colorContainer = (LinearLayout) findViewById(R.id.color_container);

        recyclerView.setLayoutManager(gridLayoutManager2);
        // initPatternPanel has to run before the next line, which reads stickerPanel.adapter and
        // would throw on a null panel.
        initPatternPanel();
        recyclerView.setAdapter(this.stickerPanel.adapter);
        recyclerView.setItemAnimator(new d.s.c.c_2());

        this.colorRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_color);
        LinearLayoutManager gridLayoutManager3 = new LinearLayoutManager(this.appContext);
        gridLayoutManager3.v2(0);
        this.colorRecyclerView.setLayoutManager(gridLayoutManager3);
        if (DeviceUtils.isTablet(this)) {
            // scroll the footer to its end and back to hint that it scrolls
            final HorizontalScrollView footerScroll = (HorizontalScrollView) findViewById(R.id.collage_footer_scrollview);
            footerScroll.bringToFront();
            // The scrolls are posted with a delay because getMeasuredWidth is 0 until the footer
            // has been measured. At 350 ms it jumps to the end, and at 1500 ms it returns to the
            // left edge.
            footerScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerScroll.scrollTo(footerScroll.getChildAt(0).getMeasuredWidth(), 0);
                }
            }, 350L);
            footerScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                }
            }, 1500L);
        }
        LoadCollageTask task = new LoadCollageTask();
        task.setActivity(this);
        // The task receives both the intent extras and the saved state, so a recreated activity
        // can restore from the latter.
        task.execute(new Bundle[]{bundle, savedInstanceState});
        this.contextDeleteButton = (Button) findViewById(R.id.button_collage_context_delete);
        this.contextSwapButton = (Button) findViewById(R.id.button_collage_context_swap);
        this.cascadeButton = (Button) findViewById(R.id.button_collage_cascade);
        this.screenModeButton = (Button) findViewById(R.id.button_collage_screen_mode);
        this.contextCenterButton = (Button) findViewById(R.id.button_collage_context_center);
        this.contextFitButton = (Button) findViewById(R.id.button_collage_context_fit);
        this.contextCropButton = (Button) findViewById(R.id.button_collage_context_crop);
        this.rotateLeftButton = (Button) findViewById(R.id.button_collage_context_rotate_left);
        this.rotateRightButton = (Button) findViewById(R.id.button_collage_context_rotate_right);
        this.flipHorizontalButton = (Button) findViewById(R.id.button_collage_context_flip_horizontal);
        this.flipVerticalButton = (Button) findViewById(R.id.button_collage_context_flip_vertical);
        this.zoomInButton = (Button) findViewById(R.id.button_collage_context_zoom_in);
        this.zoomOutButton = (Button) findViewById(R.id.button_collage_context_zoom_out);
        this.moveButton = (Button) findViewById(R.id.button_collage_move);
        this.gridLockButton = (Button) findViewById(R.id.button_collage_grid_lock);

        initColorPanel();
        this.stickerEditLayout = (RelativeLayout) findViewById(R.id.fl_sticker_edit);
        // onBackPressed reads the eraser container and its option layouts with no null check, so
        // they must be found here before any back press.
        this.eraserContainer = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        this.mainToolbar = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        this.eraserOptionLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_eraser);
        this.transparentOptionLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);
        this.seekbarOpacity = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        ViewUtils.applyStyle(this, this.seekbarOpacity);
        this.seekbarOpacity.setOnSeekBarChangeListener(this.seekBarListener);
        this.motionBlurLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        this.blurLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        this.focalZoomLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
        this.seekbarMotionBlurDistance = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);
        this.seekbarMotionBlurDistance.setOnSeekBarChangeListener(this.seekBarListener);
        this.seekbarMotionBlurAngle = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);
        this.seekbarMotionBlurAngle.setOnSeekBarChangeListener(this.seekBarListener);
        this.seekbarFocalZoomHorizontal = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        this.seekbarFocalZoomHorizontal.setOnSeekBarChangeListener(this.seekBarListener);
        this.seekbarFocalZoomVertical = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        this.seekbarFocalZoomVertical.setOnSeekBarChangeListener(this.seekBarListener);
        this.seekbarStickerBlur = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        this.seekbarStickerBlur.setOnSeekBarChangeListener(this.seekBarListener);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Source bitmaps are recycled in onDestroy after super.onDestroy has run. Null slots are
        // skipped.
        if (bitmaps != null) {

            for (int k = 0; k < bitmaps.length; k++) {
                if (bitmaps[k] != null) {
                    bitmaps[k].recycle();
                }
            }
        }
        if (collageView != null) {
            if (collageView.layoutList != null) {
                for (int i = 0; i < collageView.layoutList.size(); i++) {
                    for (int k = 0; k < collageView.layoutList.get(i).pieceBitmaps.length; k++) {
                        if (collageView.layoutList.get(i).pieceBitmaps[k] != null) {
                            collageView.layoutList.get(i).pieceBitmaps[k].release();
                        }
                    }
                }
            }
            if (collageView.cachedBitmaps != null) {
                for (int k = 0; k < collageView.cachedBitmaps.length; k++) {
                    if (collageView.cachedBitmaps[k] != null) {
                        // The isRecycled check avoids recycling a bitmap twice. The slot is then
                        // nulled so nothing later reaches the recycled bitmap.
                        if (collageView.cachedBitmaps[k] != null && !collageView.cachedBitmaps[k].isRecycled()) {
                            collageView.cachedBitmaps[k].recycle();
                        }
                        collageView.cachedBitmaps[k] = null;
                    }
                }
            }
        }
        // The pattern panel's bitmap is recycled only if the panel was ever built.
        if (stickerPanel != null && stickerPanel.bitmap != null) {
            stickerPanel.bitmap.recycle();
        }

        if (collageView != null) {
            if (collageView.bitmapHelper != null) {
                // The bitmap helper is cleared last, after the per-piece and cached bitmaps have
                // been released.
                collageView.bitmapHelper.clear();
            }

        }
    }
}
