package com.evrabex.photo.main.activity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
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
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import filter.selfie.camera.photo.stickers.R;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends d.m.a.c_2 implements studio.photo.core.ui.collage.sticker.CollageItemListener, View.OnClickListener {
	/**
	 * Static, so the lock state is shared by every instance and outlives a recreated activity.
	 */
	public static boolean gridLocked = false;
	public ViewGroup contextMenu;
	public studio.photo.core.ui.collage.fragment.HelpFragment collageData;
	public Button contextDeleteButton;
	public int selectedIndex;
	public Button cancelButton;
	public Button lockButton;
	public studio.photo.core.effect.scale.ScaleState mediaHelper;
	public RelativeLayout canvasLayout;
	public Button moveButton;
	public Button screenModeButton;
	public studio.photo.core.ui.background.panel.StickerPanel stickerPanel;
	public RecyclerView toolRecycler;
	public FrameLayout eraserContainer;
	public LinearLayout mainToolbar;
	public LinearLayout eraserOptionLayout;
	public SeekBar borderSeekBar;
	public SeekBar eraserSeekBar;
	public studio.photo.core.ui.collage.sticker.EraserView eraserView;
	public SeekBar spacingSeekBar;
	public studio.photo.core.ui.collage.sticker.SelectableView stickerView;
	public RelativeLayout rootLayout;
	public FrameLayout canvasContainer;
	public SeekBar roundnessSeekBar;
	public LinearLayout bottomBar;
	public View dividerView;
	public View dividerView2;
	public View overlayView;
	public View footerView;
	public SeekBar eraserSizeSeekBar;
	public SeekBar opacitySeekBar2;
	public Animation animationIn;
	public TextView percentText2;
	public Animation animationOut;
	public ImageView colorPreview;
	public Animation slideInAnimation;
	public DrawingView activeDrawView;
	public Animation slideOutAnimation;
	public studio.photo.core.ui.collage.sticker.PopupHelper layerManager;
	public Button[] actionButtons;
	public FrameLayout stickerViewContainer;
	public Bitmap[] bitmaps;
	public int addedIndex;
	public studio.photo.core.ui.collage.text.OverlayHelper instanceStateHelper;
	public float downX;
	public RecyclerView colorListView;
	public float downY;
	public studio.photo.core.ui.pen.adapter.ColorAdapter colorAdapter;
	public studio.photo.core.ui.background.BackgroundHelper backgroundHelper;
	public ViewFlipper viewFlipper;
	public String[] colorNames;
	public int selectedPosition;
	public ArrayList<studio.photo.core.model.ColorItem> colorItems;
	public CollageView collageView;
	public LinearLayout colorContainer;
	public d.b.k.b_2 dialog;
	public LinearLayout bottomPanel;
	public int displayHeight;
	public int pendingFilterIndex;
	public ArrayList<DrawingView> stickerList = new ArrayList<>();
	public boolean finishOnBack = false;
	public Paint paint = new Paint();
	/**
	 * Matches the eleven ratio buttons, which pass indices 0 to 10 to highlightCropButton.
	 */
	public int cropButtonCount = 11;
	public Activity activity = this;
	public d.m.a.c_2 appCompatActivity = this;
	public int blurRadius = 14;
	public Bitmap cachedBitmap = null;
	public Context appContext = this;
	public DialogInterface.OnClickListener confirmListener = new ApplyClickListener();
	public boolean gridMode = false;
	public Matrix baseMatrix = new Matrix();
	public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekListener();
	public float baseScaleX = 1.0F;
	public float baseScaleY = 1.0F;
	public float borderScale = 1.0F;
	public boolean colorPanelShown = false;
	public int stickerContainerId = R.id.sticker_grid_fragment_container;
	public boolean filterWarningShown = false;
	public int textContainerId = R.id.collage_text_view_fragment_container;
	public int currentMode = -1;
	public int stickerIndex = 0;
	public int pendingAdds = 0;
	public int colorIndex = 0;


	/**
	 * Connects on construction, scans the file once the service is connected, and disconnects when
	 * that scan completes.
	 */
	public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		public MediaScannerConnection scanner;
		public String filePath;
		public String mimeType;

		public MediaScanner(Context context, File file, String mimeType) {
			filePath = file.getAbsolutePath();
			scanner = new MediaScannerConnection(context, MediaScanner.this);
			scanner.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			scanner.scanFile(filePath, mimeType);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			scanner.disconnect();
		}
	}

    /**
     * Dismiss-only handler: the dialog closes with no further action.
     */
    public class EmptyDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }


	/**
	 * Closing is a no-op when no eraser is open, so it is safe to call on every click. With
	 * shouldApply the erased bitmap replaces the sticker source before its transform is reset;
	 * without it only the view is torn down and the sticker is left as it was.
	 */
	public final void closeEraser(boolean shouldApply) {
		if (eraserView == null) return;

		if (shouldApply) {
			stickerView.setStickerSource(eraserView.getSourceBitmap());
			stickerView.resetTransform(0, 0, 0, 0, 0);
		}

		// The sticker was set to alpha 0 when the eraser opened, so its alpha must be taken from
		// the eraser view before that view is removed and released.
		stickerView.setBitmapAlpha(eraserView.getBitmapAlpha());
		eraserContainer.removeView(eraserView);
		// Clearing the reference is what makes a second closeEraser call return early.
		eraserView = null;
		eraserOptionLayout.setVisibility(View.GONE);
		mainToolbar.setVisibility(View.VISIBLE);

	}

	@Override
	public void onItemChanged(studio.photo.core.ui.collage.sticker.StickerItem item, int position) {
	}

	public final void openEraser() {
		eraserView = new studio.photo.core.ui.collage.sticker.EraserView(this, stickerView);
		eraserView.setUndoRedoStageChangeListener(eraserListener);
		eraserContainer.addView(eraserView);
		// The sticker is hidden while the eraser view draws the editable copy on top of it.
		stickerView.setBitmapAlpha(0);
		eraserOptionLayout.setVisibility(View.VISIBLE);
		mainToolbar.setVisibility(View.GONE);
		// A new eraser session starts with an empty history, so undo and redo begin disabled.
		findViewById(R.id.btn_eraser_undo).setEnabled(false);
		findViewById(R.id.btn_eraser_redo).setEnabled(false);
        // The header must be raised after the eraser view is added, or the new view would cover
        // it.
        findViewById(R.id.collage_header).bringToFront();

		eraserSeekBar.setProgress(eraserView.getSizeEraser());
	}


	/**
	 * A missing "photo_id_list" counts as one photo, while an empty array gives 0. extras itself
	 * must not be null.
	 */
	public int countPhotos(Bundle extras) {
		long[] photoIds = extras.getLongArray("photo_id_list");

		if (photoIds == null) {
			return 1;
		}
		else {
			return photoIds.length;
		}
	}

    /**
     * Returns null unless the current page has a single, non-null photo. The result is the shared
     * baseMatrix, so a later call overwrites what an earlier caller holds.
     */
    public Matrix buildSelectionMatrix() {
        if (collageView == null
                || collageView.layoutList == null
                || collageView.layoutList.get(collageView.pageIndex).photos == null
                || collageView.layoutList.get(collageView.pageIndex).photos[0] == null
                || collageView.layoutList.get(collageView.pageIndex).photos.length > 1) {
            return null;
        }

        baseMatrix.set(collageView.layoutList.get(collageView.pageIndex).photos[0].matrix);
        // postConcat applies the photo's own matrix first and the view's scaleMatrix after it.
        baseMatrix.postConcat(collageView.scaleMatrix);
        return baseMatrix;
    }

    /**
     * Shows page 10 before the flag is flipped. The selection matrix may be null here when the
     * page has more than one photo.
     */
    public void toggleGridLock() {
        showPage(10);
        gridLocked = !gridLocked;
        updateLockButton();
        CollageView.applyGridLock(collageView);
        applyMatrixToDecorations(buildSelectionMatrix());
        collageView.invalidate();
    }

    public final void showColorPanel() {
	    if(colorContainer == null){
            colorContainer= findViewById(R.id.color_container);
		}
        // INVISIBLE rather than GONE keeps the container's space in the layout while the pattern
        // panel is shown.
        colorContainer.setVisibility(View.INVISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);

	}

	public final void initColorPanel() {
		dividerView2 = findViewById(R.id.view_transparent);
		overlayView = findViewById(R.id.btn_ok_pent);
		percentText2 = findViewById(R.id.tv_pecent_transparent_pen);
		colorPreview = findViewById(R.id.img_point_pent);
		opacitySeekBar2 = findViewById(R.id.seek_bar);
		// Opacity runs from 0 to 100 and starts fully opaque. The same value is shown as the
		// percent label.
		opacitySeekBar2.setMax(100);
		opacitySeekBar2.setProgress(100);
		percentText2.setText(String.valueOf(100));
		this.colorNames = this.getResources().getStringArray(R.array.list_colors);
		ArrayList<studio.photo.core.model.ColorItem> arrayList = new ArrayList<>();
		this.colorItems = arrayList;

		int i = 0;
		int length = this.colorNames.length;
		while (i < length) {
			arrayList.add(i, new studio.photo.core.model.ColorItem(this.colorNames[i], false));
			++i;
		}
		// colorIndex must be a valid position in R.array.list_colors, and each entry must be a
		// color string that Color.parseColor accepts, or it throws.
		colorPreview.setColorFilter(Color.parseColor(colorItems.get(colorIndex).getColor()));

		// The screen must be at least one item wide, because a zero column count makes the row
		// arithmetic below divide by zero.
		int columnCount = studio.photo.core.screen.ScreenInfo.screenWidth / studio.photo.core.screen.ScreenInfo.getItemSize();
		this.colorListView = findViewById(R.id.list_color);
		ViewGroup.LayoutParams params = colorListView.getLayoutParams();
		int height = studio.photo.core.screen.ScreenInfo.getItemSize();
		int rowCount;
		// Rounds the row count up so a partial last row still gets height. For example, 20 colors
		// in 6 columns gives 3 full rows plus 1, so 4 rows.
		if (this.colorItems.size() % columnCount > 0) {
			rowCount = this.colorItems.size() / columnCount + 1;
		} else {
			rowCount = this.colorItems.size() / columnCount;
		}

		params.height = height * rowCount;
		CollageArtActivity context = this;
		colorAdapter = new studio.photo.core.ui.pen.adapter.ColorAdapter(colorItems, context, new studio.photo.core.callback.ItemClickCallback() {

            @Override
            public void onItemClick(int colorIndex) {
                // This parameter shadows the colorIndex field. Negative positions are ignored, and
                // the field changes only through setColorIndex.
                if (colorIndex >= 0) {
                    setColorIndex(CollageArtActivity.this, colorIndex);
                    getPaint(CollageArtActivity.this).setColor(Color.parseColor(((studio.photo.core.model.ColorItem) getColorItems(CollageArtActivity.this).get(colorIndex)).getColor()));
                    getPreviewImage(CollageArtActivity.this).setColorFilter(Color.parseColor(((studio.photo.core.model.ColorItem) getColorItems(CollageArtActivity.this).get(colorIndex)).getColor()));
					CollageArtActivity.this.stickerViewContainer.requestLayout();
                }
            }
        });

		LinearLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
		layoutManager.v2(RecyclerView.VERTICAL);
		colorListView.setLayoutManager(layoutManager);
		colorListView.setAdapter(colorAdapter);
		opacitySeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Maps progress 0 to 100 onto alpha 0.0 to 1.0, so progress 40 gives 0.4.
				getPreviewImage(CollageArtActivity.this).setAlpha(progress / 100.0F);
				getLabelText(CollageArtActivity.this).setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Repeats the update with the final progress when the drag ends.
				getPreviewImage(CollageArtActivity.this).setAlpha(seekBar.getProgress() / 100.0F);
				getLabelText(CollageArtActivity.this).setText(String.valueOf(seekBar.getProgress()));
			}
		});
	}

    public void myClickHandler(View paramView) {

        // Any click first discards an open eraser without applying it and deselects the current
        // sticker.
        closeEraser(false);

        if (stickerView != null) {
            stickerView.setViewSelected(false);
        }

        int id = paramView.getId();
        // Checked before every button id, so if pendingFilterIndex equals another button's id,
        // this branch wins over that button's own action.
        if(pendingFilterIndex == id){
            setPageWithIndex(10, id);
        }
        else if (id == R.id.button_collage_layout) {
            setPageWithIndex(0, id);
        }
        else if (id == R.id.button_collage_ratio) {
            setPageWithIndex(4, id);
        }
// Blur image
        else if (id == R.id.button_collage_blur) {
            this.collageView.applyBlur(blurRadius, false);
            setPageWithIndex(5, id);
            this.collageView.refreshBlur();
        }

        // Blur image
        else if (id == R.id.button_collage_cascade) {
            this.collageView.applyBlur(blurRadius, true);
            setPageWithIndex(6, id);
        }

        // Background
        else if (id == R.id.button_collage_background) {
            setPageWithIndex(2, id);
        }

        // Custom
        else if (id == R.id.button_collage_custom) {
            setPageWithIndex(3, id);
        }

        // Border
        else if (id == R.id.button_collage_border) {
            setPageWithIndex(7, id);
        }



        else if (id == R.id.button_collage_context_swap) {
            // A swap needs exactly two photos on the page. With any other count the select-image
            // warning is shown instead.
            if (this.collageView.layoutList.get(this.collageView.pageIndex).photos.length == 2) {
                CollageView.swapImages(this.collageView, 0, 1);
            } else {
                this.footerView.setVisibility(View.VISIBLE);
                this.filterWarningShown = true;
            }
        }
        else if (id == R.id.button_collage_context_delete) {
            this.contextDeleteButton.setSelected(true);
            this.showDeleteDialog();
        }
        else if (id == R.id.button_collage_context_crop) {
            if (this.collageView != null && this.collageView.activePage >= 0) {
                this.showCropFragment(this.collageView.layoutList.get(0).photos[this.collageView.activePage].getBitmap());
            }
        }
        else if (id == R.id.button_save_collage_image) {
            // Set before the save task starts, so the save flow can finish the activity
            // afterwards.
            this.finishOnBack = true;
            setPageWithIndex(10, id);
            new SaveImageTask(null).execute(3);
        }
        else if (id == R.id.button_cancel_collage_image) {
            confirmDiscard();
        }
        else if (id == R.id.button11) {
            // Each ratio button stores its width:height pair, for example 16 and 9, then
            // highlights its own index from 0 to 10.
            this.baseScaleX = 1;
            this.baseScaleY = 1;
            CollageView.updateRatio(this.collageView, selectedPosition, selectedIndex);
            this.highlightCropButton(0);
        }

        else if (id == R.id.button21) {
            this.baseScaleX = 2;
            this.baseScaleY = 1;
            CollageView.updateRatio(this.collageView, selectedPosition, selectedIndex);
            this.highlightCropButton(1);
        }

        else if(id == R.id.button12) {
            this.baseScaleX = 1;
            this.baseScaleY = 2;
            CollageView.updateRatio(this.collageView, selectedPosition, selectedIndex);
            this.highlightCropButton(2);
        }


        else if (id == R.id.button32) {
            this.baseScaleX = 3;
            this.baseScaleY = 2;
            CollageView.updateRatio(this.collageView, selectedPosition, selectedIndex);
            this.highlightCropButton(3);
        }

        else if (id == R.id.button23) {
            this.baseScaleX = 2;
            this.baseScaleY = 3;
            CollageView.updateRatio(this.collageView, selectedPosition, selectedIndex);
            this.highlightCropButton(4);
        }

        else if (id == R.id.button43) {
            this.baseScaleX = 4;
            this.baseScaleY = 3;
            CollageView.updateRatio(this.collageView, selectedPosition, selectedIndex);
            this.highlightCropButton(5);
        }

        else if (id == R.id.button34) {
            this.baseScaleX = 3;
            this.baseScaleY = 4;
            CollageView.updateRatio(this.collageView, selectedPosition, selectedIndex);
            this.highlightCropButton(6);
        }

        else if (id == R.id.button45) {
            this.baseScaleX = 4;
            this.baseScaleY = 5;
            CollageView.updateRatio(this.collageView, selectedPosition, selectedIndex);
            this.highlightCropButton(7);
        }

        else if (id == R.id.button57) {
            this.baseScaleX = 5;
            this.baseScaleY = 7;
            CollageView.updateRatio(this.collageView, selectedPosition, selectedIndex);
            this.highlightCropButton(8);
        }

        else if (id == R.id.button169) {
            this.baseScaleX = 16;
            this.baseScaleY = 9;
            CollageView.updateRatio(this.collageView, selectedPosition, selectedIndex);
            this.highlightCropButton(9);
        }


        else if (id == R.id.button916) {
            this.baseScaleX = 9;
            this.baseScaleY = 16;
            CollageView.updateRatio(this.collageView, selectedPosition, selectedIndex);
            this.highlightCropButton(10);
        }


        else if (id == R.id.hide_select_image_warning) {
            this.footerView.setVisibility(View.INVISIBLE);
            this.filterWarningShown = false;
        }
        else if (id == R.id.hide_select_image_warning_filter) {
            this.dividerView.setVisibility(View.INVISIBLE);
            this.colorPanelShown = false;
        }
        else if (id == R.id.hide_color_container) {
            showColorPanel();
        }



        else if(id == R.id.btn_sticker_shop) {
            if(studio.photo.core.ui.collage.util.ViewUtils.isNetworkAvailable(this)) {
                // The shop opens only when the network is up and the shop config has loaded its
                // items. Both failure cases show the same connection-error toast.
                if(studio.photo.core.ui.collage.util.AppState.shopConfig == null || studio.photo.core.ui.collage.util.AppState.shopConfig.getItems() == null){
                    Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                }else{
                    Intent intent = new Intent(this, ShopActivity.class);
                    intent.putExtra("is_frame_shop", false);
                    startActivityForResult(intent, 2311);
                }
            }else {
                Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
        }

		else if (id == R.id.button_mirror_text) {
			if (instanceStateHelper == null)
				instanceStateHelper = new studio.photo.core.ui.collage.text.OverlayHelper();
			instanceStateHelper.show(appCompatActivity, stickerViewContainer, textContainerId);
			showStickerPanel();
			updateTabButtons(9);
		}
		else if (id == R.id.button_mirror_pen) {
			setPageWithIndex(8, id);
		}
		else if (id == R.id.button_mirror_sticker) {
			setPageWithIndex(1, id);
		}



		// This is a second chain, checked even after the first one ran. The ids are distinct, so
		// at most one branch in the two chains acts.
		if (id == R.id.button_collage_context_fit) {
			CollageView.applyAction(this.collageView, 0);
		} else if (id == R.id.button_collage_context_center) {
			this.cancelButton.setSelected(true);
			CollageView.applyAction(this.collageView, 1);
		} else if (id == R.id.button_collage_context_rotate_left) {
			CollageView.applyAction(this.collageView, 3);
		} else if (id == R.id.button_collage_context_rotate_right) {
			CollageView.applyAction(this.collageView, 2);
		} else if (id == R.id.button_collage_context_flip_horizontal) {
			CollageView.applyAction(this.collageView, 4);
		} else if (id == R.id.button_collage_context_flip_vertical) {
			CollageView.applyAction(this.collageView, 5);
		} else if (id == R.id.button_collage_context_rotate_negative) {
			CollageView.applyAction(this.collageView, 6);
		} else if (id == R.id.button_collage_context_rotate_positive) {
			CollageView.applyAction(this.collageView, 7);
        } else if (id == R.id.button_collage_context_zoom_in) {
            // Zoom and move actions return a result that showLimitToast uses to report when a
            // limit is reached. Fit, center, rotate and flip results are ignored.
            showLimitToast(CollageView.applyAction(this.collageView, 8));
        }

        else if (id == R.id.button_collage_context_zoom_out) {
            showLimitToast(CollageView.applyAction(this.collageView, 9));
        }


        else if (id == R.id.button_collage_move) {
            // The move pad toggles between GONE and VISIBLE, and the button icon shows the new
            // state.
            int visibility = this.findViewById(R.id.layout_move).getVisibility();
            View moveLayout = this.findViewById(R.id.layout_move);
            int iconRes;
            if (visibility == View.VISIBLE) {
                moveLayout.setVisibility(View.GONE);
                iconRes = R.drawable.ic_move_unpress;
            } else {
                moveLayout.setVisibility(View.VISIBLE);
                iconRes = R.drawable.ic_move;
            }
            this.moveButton.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }

        else if (id == R.id.button_collage_context_move_left) {
			showLimitToast(CollageView.applyAction(this.collageView, 10));
		} else if (id == R.id.button_collage_context_move_right) {
			showLimitToast(CollageView.applyAction(this.collageView, 11));
		} else if (id == R.id.button_collage_context_move_up) {
			showLimitToast(CollageView.applyAction(this.collageView, 12));
		} else if (id == R.id.button_collage_context_move_down) {
			showLimitToast(CollageView.applyAction(this.collageView, 13));
        }else if (id == R.id.button_collage_grid_lock) {
            // Unlocking asks for confirmation, and both dialog buttons go to confirmListener.
            // Locking happens at once.
            if(gridLocked) {
                d.b.k.b_2.a builder = new d.b.k.b_2.a(appContext);
                builder.g(R.string.collage_lib_unlock_message);
                builder.l("Ok", confirmListener);
                builder.i("cancel", confirmListener);
                builder.p();
            } else {
                toggleGridLock();
            }
        } else if (id == R.id.button_collage_pattern_image) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            // The sticker panel is prepared before the picker starts, so that the result under
            // request code 244 has a target.
            this.stickerPanel.prepareImagePick();
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 244);
        }
        else if (id == R.id.button_collage_screen_mode) {
            this.collageView.toggleScreenMode();
            if (this.screenModeButton == null) {
                this.screenModeButton = this.findViewById(R.id.button_collage_screen_mode);
            }

            String message;
            // Mode 0 is square: the ratio highlight resets to index 0 and the toast adds " 1:1".
            // The button text names the mode the next tap will switch to.
            if (this.collageView.screenMode == 0) {
                this.screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_origin_sel, 0, 0);

                message = this.getString(R.string.instagram);
                this.screenModeButton.setText(R.string.hdr_fx_original);
                this.highlightCropButton(0);
                message = message + " 1:1";
            } else {
                this.screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.instagram_sel, 0, 0);
                message = this.getString(R.string.hdr_fx_original);
                this.screenModeButton.setText(R.string.instagram);
            }

            Toast toast = Toast.makeText(appContext, message, Toast.LENGTH_LONG);
            // Halves the default toast offsets while centering it.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }

        // Runs for every click, including ids that match no branch.
        studio.photo.core.ui.collage.stats.ActionCounter.record();
        studio.photo.core.ui.collage.util.ViewUtils.onUserAction(appContext);

	}

	public void initPatternPanel() {

		// The recycler and its horizontal layout manager are set up only once, but the sticker
		// panel is rebuilt on every call.
		if (toolRecycler == null) {
			toolRecycler = findViewById(R.id.recyclerView_color);
			LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
			layoutManager.v2(RecyclerView.HORIZONTAL);
			toolRecycler.setLayoutManager(layoutManager);
		}

		bottomPanel = findViewById(R.id.pattern_container);

		stickerPanel = new studio.photo.core.ui.background.panel.StickerPanel(this, new CollageImageListener(), bottomPanel, colorContainer, toolRecycler, getResources().getColor(R.color.white_fa), displayHeight);
		stickerPanel.setup(this, getResources().getColor(R.color.white_fa), displayHeight, false);
	}

	// Adds the next pending sticker view to the canvas, one per call
	public final void addNextSticker() {
		// pendingAdds is decremented even when the list has no view left to add, so surplus
		// requests are dropped rather than kept for later.
		if (pendingAdds > 0) {
			// A negative addedIndex is clamped to 0 so the first view is added first.
			if (addedIndex < 0) {
				addedIndex = 0;
			}
			if (addedIndex < stickerList.size()) {
				canvasContainer.addView(stickerList.get(addedIndex));
				canvasContainer.invalidate();
				addedIndex++;
			}
			pendingAdds--;
		}
	}

}
