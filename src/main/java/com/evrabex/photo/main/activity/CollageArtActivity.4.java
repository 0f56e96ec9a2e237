package com.evrabex.photo.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;
import filter.selfie.camera.photo.stickers.R;
import photo.base.app.lib.common.panel.StickerPanel;
import photo.base.app.lib.graphics.draw.DrawConfig;
import photo.base.app.lib.graphics.layer.DecorateItem;
import photo.base.app.lib.graphics.layer.OverlayHelper;
import photo.base.app.lib.graphics.sticker.CollageItemListener;
import photo.base.app.lib.graphics.sticker.EraserView;
import photo.base.app.lib.graphics.sticker.PopupHelper;
import photo.base.app.lib.graphics.sticker.SelectableView;
import photo.base.app.lib.graphics.util.ViewUtils;
import java.util.ArrayList;

@SuppressLint({"NewApi"})
public class CollageArtActivity extends d.m.a.c_2 implements CollageItemListener, View.OnClickListener {
    // This is static, so it is shared by every instance of the activity. onPause persists it.
    public static boolean gridLocked = false;

    public void onEditStickerBtnClick(View view) {
        LinearLayout linearLayout;
        SeekBar seekBar;
        RelativeLayout relativeLayout;
        switch (view.getId()) {
            case R.id.btn_blur_sticker_done:
                this.mainToolbar.setVisibility(View.VISIBLE);
                linearLayout = this.bottomBar2;
                linearLayout.setVisibility(View.GONE);
                return;
            case R.id.btn_eraser_redo:
                this.eraserView.redo();
                return;
            case R.id.btn_eraser_sticker_done:
                closeEraser(true);
                return;
            case R.id.btn_eraser_undo:
                this.eraserView.undo();
                return;
            case R.id.btn_focal_zoom_sticker_done:
                this.mainToolbar.setVisibility(View.VISIBLE);
                relativeLayout = this.circlePanel;
                relativeLayout.setVisibility(View.GONE);
                return;
            case R.id.btn_motion_blur_sticker_done:
                this.mainToolbar.setVisibility(View.VISIBLE);
                RelativeLayout relativeLayout2 = this.bottomBar;
                relativeLayout2.setVisibility(View.GONE);
                return;
            case R.id.btn_sticker_blur:
                this.mainToolbar.setVisibility(View.GONE);
                this.bottomBar2.setVisibility(View.VISIBLE);
                seekBar = this.blurSeekBar2;
                seekBar.setProgress(ViewUtils.toProgress(this.stickerView.getBlurSticker()));
                return;
            case R.id.btn_sticker_eraser:
                openEraser();
                return;
            case R.id.btn_sticker_eraser_hardness:
                // The seek bar animates from its current value to the eraser's hardness. The
                // hardness button is then shown black and bold, with style 1, and the size button
                // in secondary colour and normal, with style 0.
                animateProgress(eraserSeekBar.getProgress(), eraserView.getHardness());
                eraserMode = brushMode;
                ((Button) findViewById(R.id.btn_sticker_eraser_hardness)).setTextColor(getResources().getColor(R.color.black));
                ((Button) findViewById(R.id.btn_sticker_eraser_size)).setTextColor(getResources().getColor(R.color.textColorSecondary));
                ((Button) findViewById(R.id.btn_sticker_eraser_hardness)).setTypeface(null, 1);
                ((Button) findViewById(R.id.btn_sticker_eraser_size)).setTypeface(null, 0);
                return;
            case R.id.btn_sticker_eraser_size:
                // This mirrors the hardness case: the seek bar animates to the eraser size, and
                // the size button is emphasized.
                animateProgress(eraserSeekBar.getProgress(), eraserView.getSizeEraser());
                eraserMode = this.currentIndex;
                ((Button) findViewById(R.id.btn_sticker_eraser_hardness)).setTextColor(getResources().getColor(R.color.textColorSecondary));
                ((Button) findViewById(R.id.btn_sticker_eraser_size)).setTextColor(getResources().getColor(R.color.black));
                ((Button) findViewById(R.id.btn_sticker_eraser_hardness)).setTypeface(null, 0);
                ((Button) findViewById(R.id.btn_sticker_eraser_size)).setTypeface(null, 1);
                return;
            case R.id.btn_sticker_focal_zoom:
                this.mainToolbar.setVisibility(View.GONE);
                relativeLayout = this.circlePanel;
                relativeLayout.setVisibility(View.VISIBLE);
                // The horizontal focal zoom is shown on brightnessSeekBar and the vertical on
                // borderSeekBar3.
                this.brightnessSeekBar.setProgress(this.stickerView.getFocalZoomHorizontal());
                this.borderSeekBar3.setProgress(this.stickerView.getFocalZoomVertical());
                return;
            case R.id.btn_sticker_motion_blur:
                this.mainToolbar.setVisibility(View.GONE);
                RelativeLayout relativeLayout3 = this.bottomBar;
                relativeLayout3.setVisibility(View.VISIBLE);
                // The distance is scaled by ten to fill the seek bar, so 2.35 shows as 23. The
                // progress is set before setMax(50), which then clamps it, so any distance above
                // 5.0 shows as 50.
                int distance = (int) (this.stickerView.getMotionBlurDistance() * 10.0f);
                SeekBar seekBar2 = this.brushSizeSeekBar;
                seekBar2.setProgress(distance);
                this.brushSizeSeekBar.setMax(50);
                // The angle is scaled the same way: 1.8 shows as 18, and anything above 5.0 is
                // clamped to 50 by the setMax call below.
                int angle = (int) (this.stickerView.getMotionBlurAngle() * 10.0f);
                seekBar2 = this.cornerSeekBar;
                seekBar2.setProgress(angle);
                this.cornerSeekBar.setMax(50);
                return;
            case R.id.btn_sticker_transparent:
                this.mainToolbar.setVisibility(View.GONE);
                this.transparentOptionLayout.setVisibility(View.VISIBLE);
                seekBar = this.contrastSeekBar;
                seekBar.setProgress(this.stickerView.getBitmapAlpha());
                return;
            case R.id.btn_transparent_sticker_done:
                this.mainToolbar.setVisibility(View.VISIBLE);
                linearLayout = this.transparentOptionLayout;
                linearLayout.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // commit() writes synchronously, so the lock state is on disk before the paused activity
        // can be killed. The key is read elsewhere, so it must not change.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putBoolean("is_grid_locked2", gridLocked);
        edit.commit();
    }

    public d.b.k.b_2 dialog;
    public FrameLayout stickerViewContainer;
    public OverlayHelper instanceStateHelper;
    public PopupHelper layerManager;

    // This must match the eleven crop buttons cached in highlightCropButton.
    public int cropButtonCount = 11;
    public d.m.a.c_2 appCompatActivity = this;

    public ViewFlipper viewFlipper;
    public View footerView;
    public View dividerView;
    public View previewView;
    public int currentIndex = 0;
    public int displayHeight;
    public Activity activity = this;
    public ViewGroup contextMenu;
    public Button fontButton;

    public boolean isBusy = false;

    public int brushMode = 1;
    public int eraserMode = 0;
    public int stickerContainerId = R.id.sticker_grid_fragment_container;
    public int textContainerId = R.id.collage_text_view_fragment_container;
    public StickerPanel stickerPanel;
    public SelectableView stickerView;
    public EraserView eraserView;
    public Paint paint = new Paint();

    public LinearLayout mainToolbar;
    public LinearLayout bottomBar2;
    public LinearLayout transparentOptionLayout;
    public RelativeLayout bottomBar;
    public RelativeLayout circlePanel;
    public FrameLayout canvasContainer;

    public SeekBar panelSeekBar;
    public SeekBar toolSeekBar;
    public SeekBar eraserSeekBar;
    public SeekBar sizeSeekBar;
    public SeekBar contrastSeekBar;
    public SeekBar brushSizeSeekBar;
    public SeekBar cornerSeekBar;
    public SeekBar blurSeekBar2;
    public SeekBar brightnessSeekBar;
    public SeekBar borderSeekBar3;

    public Animation animationIn;
    public Animation animationOut;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;

    public DrawingView drawingView;
    public ArrayList<DrawingView> drawingViews = new ArrayList<>();
    public CollageView collageView;

    public int blurRadius = 14;
    public boolean fitMode = false;
    public boolean gridMode = false;
    public float borderScale = 1.0F;

    // Every child added to the sticker container is cast to DecorateView, so adding any other view
    // type there throws ClassCastException. On touch-up, the item takes the selection matrix only
    // when one is built.
    public class ChildChangeListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem drawItem) {
                    Matrix rotationMatrix = buildSelectionMatrix();
                    if (rotationMatrix != null) {
                        drawItem.applyMatrix(rotationMatrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    public int pendingFilterIndex;
    public Button[] actionButtons;
    // A value of -1 means no tab is highlighted yet, so updateTabButtons has nothing to reset.
    public int pendingIndex = -1;

    public int selectedPosition;
    public float downX;
    public float downY;

    public Button[] toolButtons;

    // This listener does nothing on click, so the button only lets the dialog close.
    public class EmptyDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (this.instanceStateHelper == null) {
            this.instanceStateHelper = new OverlayHelper();
        }

        if (this.layerManager == null) {
            this.layerManager = new PopupHelper();
        }

        if (this.stickerViewContainer == null) {
            this.stickerViewContainer = findViewById(R.id.sticker_view_container);
            // Each bringToFront moves the view above its siblings, so the order of these calls
            // sets the stacking: the views brought forward later end on top.
            this.stickerViewContainer.bringToFront();
            // The listener is attached before restoreState runs below, so children that the
            // restore adds to this container also get the touch-up hook.
            this.stickerViewContainer.setOnHierarchyChangeListener(new ChildChangeListener());
            findViewById(R.id.collage_footer_container).bringToFront();
            if(this.viewFlipper == null) {
                this.viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
            }

            ViewFlipper flipper = this.viewFlipper;
            if(this.viewFlipper != null) {
                flipper.bringToFront();
            }

            View header = findViewById(R.id.collage_header);
            if(header != null) {
                header.bringToFront();
            }

            if(this.contextMenu == null) {
                this.contextMenu = (ViewGroup) findViewById(R.id.collage_context_menu);
            }

            ViewGroup lyContextMenu = this.contextMenu;
            if(this.contextMenu != null) {
                lyContextMenu.bringToFront();
            }

            this.footerView = findViewById(R.id.select_image_swap);
            if (this.footerView != null) {
                this.footerView.bringToFront();
                // The swap and filter selectors are brought forward but start hidden until an
                // image is picked.
                this.footerView.setVisibility(View.INVISIBLE);
            }

            this.dividerView = findViewById(R.id.select_image_filter);
            if (this.dividerView != null) {
                this.dividerView.bringToFront();
                this.dividerView.setVisibility(View.INVISIBLE);
            }
        }
        if (this.instanceStateHelper != null) {
            OverlayHelper helper = this.instanceStateHelper;
            // The activity itself is the host passed to restoreState.
            d.m.a.c_2 host = this.appCompatActivity;

            // Restored text items go into the container named by textContainerId.
            helper.restoreState(host, savedInstanceState, this.stickerViewContainer, this.textContainerId, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Overlay state is written before the superclass saves. Nothing is saved while
        // instanceStateHelper is null.
        if (this.instanceStateHelper != null) {
            this.instanceStateHelper.saveState(outState, this.stickerViewContainer, null);
        }

        super.onSaveInstanceState(outState);
    }

    // A locked grid hides the fit button, so fit is offered only while the grid is unlocked.
    public void updateLockButton() {
        if (gridLocked) {
            fontButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        } else {
            fontButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.VISIBLE);
        }
    }

    // The buttons are looked up once and cached in ratio order. position must be 0 to 10, or the
    // array access throws. cropButtonCount must equal the number of entries filled here, or the
    // loop dereferences null.
    public final void highlightCropButton(int position) {

        if (this.toolButtons == null) {
            this.toolButtons = new Button[cropButtonCount];
            this.toolButtons[0] = (Button) findViewById(R.id.button11);
            this.toolButtons[1] = (Button) findViewById(R.id.button21);
            this.toolButtons[2] = (Button) findViewById(R.id.button12);
            this.toolButtons[3] = (Button) findViewById(R.id.button32);
            this.toolButtons[4] = (Button) findViewById(R.id.button23);
            this.toolButtons[5] = (Button) findViewById(R.id.button43);
            this.toolButtons[6] = (Button) findViewById(R.id.button34);
            this.toolButtons[7] = (Button) findViewById(R.id.button45);
            this.toolButtons[8] = (Button) findViewById(R.id.button57);
            this.toolButtons[9] = (Button) findViewById(R.id.button169);
            this.toolButtons[10] = (Button) findViewById(R.id.button916);
        }

        for (int i = 0; i < cropButtonCount; i++) {
            this.toolButtons[i].setBackgroundResource(R.drawable.crop_border);
        }
        this.toolButtons[position].setBackgroundResource(R.drawable.crop_border_selected);
    }

    // The tab is reset to 0 first, and each branch then re-highlights its own index. A position
    // outside 0 to 8 and 10 leaves tab 0 highlighted and the page unchanged. slideInAnimation with
    // animationOut marks a forward move, and animationIn with slideOutAnimation marks a backward
    // one.
    public void showPage(int position) {
        if (this.viewFlipper != null) {
            updateTabButtons(0);
            int prev = this.viewFlipper.getDisplayedChild();
            // This runs unless the flipper was showing child 1, even when the requested page is
            // already displayed.
            if (prev != 1) {
                showColorPanel();
            }

            if(position == 0) {
                if (prev == 0) {
                    return;
                }
                this.viewFlipper.setInAnimation(this.animationIn);
                this.viewFlipper.setOutAnimation(this.slideOutAnimation);
                this.viewFlipper.setDisplayedChild(0);
            }else if ( position == 1) {
                updateTabButtons(1);
                if (prev == 1) {
                    return;
                }
                if (prev == 0) {
                    this.viewFlipper.setInAnimation(this.slideInAnimation);
                    this.viewFlipper.setOutAnimation(this.animationOut);
                }else {
                    this.viewFlipper.setInAnimation(this.animationIn);
                    this.viewFlipper.setOutAnimation(this.slideOutAnimation);
                }

                this.viewFlipper.setDisplayedChild(1);
            }else if (position == 2) {
                updateTabButtons(2);
                if (prev == 2) {
                    return;
                }
                if (prev != 0 && prev != 1) {
                    this.viewFlipper.setInAnimation(this.animationIn);
                    this.viewFlipper.setOutAnimation(this.slideOutAnimation);
                } else {
                    this.viewFlipper.setInAnimation(this.slideInAnimation);
                    this.viewFlipper.setOutAnimation(this.animationOut);
                }
                this.viewFlipper.setDisplayedChild(2);
            }else if (position == 3) {
                updateTabButtons(3);
                if (prev == 3) {
                    return;
                }
                if (prev == 10) {
                    this.viewFlipper.setInAnimation(this.animationIn);
                    this.viewFlipper.setOutAnimation(this.slideOutAnimation);
                } else {
                    this.viewFlipper.setInAnimation(this.slideInAnimation);
                    this.viewFlipper.setOutAnimation(this.animationOut);
                }
                this.viewFlipper.setDisplayedChild(3);
            }
            else if(position == 4) {
                updateTabButtons(4);
                if(prev == 4) {
                    return;
                }
                if (prev == 0) {
                    this.viewFlipper.setInAnimation(this.slideInAnimation);
                    this.viewFlipper.setOutAnimation(this.animationOut);
                } else {
                    this.viewFlipper.setInAnimation(this.animationIn);
                    this.viewFlipper.setOutAnimation(this.slideOutAnimation);
                }

                this.viewFlipper.setDisplayedChild(4);
            }
            else if(position == 5) {
                updateTabButtons(5);
                if(prev == 5) {
                    return;
                }

                // Child 9 (page 10) counts as later than this page, so leaving page 10 uses the
                // backward animation pair.
                if (prev < 5) {
                    this.viewFlipper.setInAnimation(this.slideInAnimation);
                    this.viewFlipper.setOutAnimation(this.animationOut);
                } else {
                    this.viewFlipper.setInAnimation(this.animationIn);
                    this.viewFlipper.setOutAnimation(this.slideOutAnimation);
                }

                this.viewFlipper.setDisplayedChild(5);
            }
            else if(position == 6) {
                updateTabButtons(6);
                if(prev == 6) {
                    return;
                }
                if (prev < 6) {
                    this.viewFlipper.setInAnimation(this.slideInAnimation);
                    this.viewFlipper.setOutAnimation(this.animationOut);
                } else {
                    this.viewFlipper.setInAnimation(this.animationIn);
                    this.viewFlipper.setOutAnimation(this.slideOutAnimation);
                }

                this.viewFlipper.setDisplayedChild(6);
            }
            else if(position == 7) {
                updateTabButtons(7);
                if(prev == 7) {
                    return;
                }

                if (prev < 7) {
                    this.viewFlipper.setInAnimation(this.slideInAnimation);
                    this.viewFlipper.setOutAnimation(this.animationOut);
                } else {
                    this.viewFlipper.setInAnimation(this.animationIn);
                    this.viewFlipper.setOutAnimation(this.slideOutAnimation);
                }

                this.viewFlipper.setDisplayedChild(7);
            }
            else if(position == 8) {
                updateTabButtons(8);
                if(prev == 8) {
                    return;
                }

                if (prev < 8) {
                    this.viewFlipper.setInAnimation(this.slideInAnimation);
                    this.viewFlipper.setOutAnimation(this.animationOut);
                } else {
                    this.viewFlipper.setInAnimation(this.animationIn);
                    this.viewFlipper.setOutAnimation(this.slideOutAnimation);
                }

                this.viewFlipper.setDisplayedChild(8);
            }
            // page 10 is shown by the flipper's child 9
            if (position == 10) {
                updateTabButtons(-1);
                if (prev != 10) {
                    this.viewFlipper.setInAnimation(this.slideInAnimation);
                    this.viewFlipper.setOutAnimation(this.animationOut);
                    this.viewFlipper.setDisplayedChild(9);
                }
            }
        }
    }


    // Page 10 clears the pending photo index to -1. Every other page keeps photo_position for
    // later use.
    public void setPageWithIndex(int page_position, int photo_position) {
        if (page_position == 10) {
            this.pendingFilterIndex = -1;
        } else {
            this.pendingFilterIndex = photo_position;
        }
        showPage(page_position);
    }


    // Highlights one tab and clears the one highlighted before, which is tracked in pendingIndex.
    // index must be -1 to 9, where -1 clears the highlight. selectedIcons and unselectedIcons are
    // indexed in the same order as actionButtons.
    public final void updateTabButtons(int index) {
        if (this.actionButtons == null) {
            this.actionButtons = new Button[10];
            this.actionButtons[0] = (Button) findViewById(R.id.button_collage_layout);
            this.actionButtons[1] = (Button) findViewById(R.id.button_mirror_sticker);
            this.actionButtons[2] = (Button) findViewById(R.id.button_collage_background);
            this.actionButtons[3] = (Button) findViewById(R.id.button_collage_custom);
            this.actionButtons[4] = (Button) findViewById(R.id.button_collage_ratio);
            this.actionButtons[5] = (Button) findViewById(R.id.button_collage_blur);
            this.actionButtons[6] = (Button) findViewById(R.id.button_collage_cascade);
            this.actionButtons[7] = (Button) findViewById(R.id.button_collage_border);
            this.actionButtons[8] = (Button) findViewById(R.id.button_mirror_pen);
            this.actionButtons[9] = (Button) findViewById(R.id.button_mirror_text);
        }
        if (this.pendingIndex >= 0) {
            Button btn = this.actionButtons[this.pendingIndex];
            Drawable icon = ContextCompat.getDrawable(this, unselectedIcons[this.pendingIndex]);
            btn.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
        if (index >= 0) {
            Button selectedBtn = this.actionButtons[index];
            Drawable selectedIcon = ContextCompat.getDrawable(this, selectedIcons[index]);
            selectedBtn.setCompoundDrawablesWithIntrinsicBounds(null, selectedIcon, null, null);
        }
        this.pendingIndex = index;
        // The lock icon is refreshed on every tab change, using the non-"_sel" drawables that
        // updateLockButton does not use.
        if (gridLocked) {
            this.fontButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked, 0, 0);
        } else {
            this.fontButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock, 0, 0);
        }
        // the pen tab (index 8) draws on the canvas
        if (index == 8) {
            canvasContainer.setOnTouchListener(canvasTouchListener);
            Log.e("pentouch", "pentouch");
        } else  {
            canvasContainer.setOnTouchListener(null);
            Log.e("pentouch", "null");
        }
    }
    // This hides the per-image context actions, including the lock button.
    public final void hideContextButtons() {
        findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        findViewById(R.id.button_collage_custom).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_center).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        fontButton.setVisibility(View.GONE);
    }

    // The collage page is set to 45 and the size seek bar to 45 together, so the two stay in step.
    // gridMode takes precedence over fitMode when choosing the page shown next.
    public final void showSeekBarPanel() {
        findViewById(R.id.seekbar_corner_container).setVisibility(View.GONE);
        findViewById(R.id.seekbar_space_container).setVisibility(View.GONE);
        findViewById(R.id.button_collage_blur).setVisibility(View.VISIBLE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_cascade).setVisibility(View.VISIBLE);
        findViewById(R.id.button_collage_screen_mode).setVisibility(View.VISIBLE);
        if (!this.fitMode) {
            findViewById(R.id.button_collage_border).setVisibility(View.VISIBLE);
        }
        if (!this.fitMode) {
            CollageView collageView = this.collageView;
            CollageView.applyPage(collageView, 0, this.collageView.scaleMatrix, 45, false);
            SeekBar seekBar = this.sizeSeekBar;
            if (seekBar != null) {
                seekBar.setProgress(45);
            }
        }
        this.collageView.loadBitmap(this.blurRadius, false);
        if (this.gridMode) {
            showPage(0);
        } else if (!this.fitMode) {
            showPage(3);
        }
        if (this.borderScale <= 0.0f) {
            this.borderScale = 1.0f;
        }
        // For example, a borderScale of 1.5 gives a base scale of 6.0. The guard above replaces
        // zero or negative values with 1.0, which keeps this finite and positive instead of
        // Infinity or negative.
        DrawConfig.baseScale = 9.0f / this.borderScale;
    }
}
