/*
 * Runs a photo collage editor. onCreate wires the bars, lists and footer, then starts
 * LoadCollageTask, which decodes the chosen photos off the main thread and in onPostExecute builds
 * a CollageView holding one page per template, plus the containers for pen layers, stickers and
 * texts. Footer clicks go through myClickHandler into setPageWithIndex and showPage, which flip a
 * ViewFlipper of tool panels and keep the highlighted tab in step. The activity fields bitmaps,
 * itemFilters, ratioWidth/ratioHeight, blurRadius and the static gridLocked are shared with
 * CollageView and the inner listeners. collageView, canvasContainer, contextMenu and the slide
 * animations are only assigned in that onPostExecute, so code that reads them runs after loading.
 * SaveImageTask renders the page and every overlay into a JPEG and then hands the path on.
 */
package com.evrabex.photo.main.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.editor.collage.grid.config.GridConfig;
import app.photo.editor.collage.grid.model.CollageLayout;
import app.photo.editor.collage.grid.model.Divider;
import app.photo.editor.collage.grid.model.DividerSet;
import app.studio.core.lib.collage.crop.CropFragment;
import app.studio.core.lib.collage.decorate.DecorateItem;
import app.studio.core.lib.collage.decorate.ItemMatrix;
import app.studio.core.lib.collage.dialog.DialogHelper;
import app.studio.core.lib.collage.graphics.io.BitmapLoader;
import app.studio.core.lib.collage.sticker.EraserView;
import app.studio.core.lib.collage.sticker.SelectionListenerFactory;
import app.studio.core.lib.collage.sticker.StickerClickListener;
import app.studio.core.lib.collage.sticker.StickerItem;
import app.studio.core.lib.collage.sticker.StickerView;
import app.studio.core.lib.shop.ShopFragment;
import collage.core.app.lib.grid.bitmap.storage.FileUtils;
import collage.core.app.lib.grid.sticker.StickerData;
import collage.core.app.lib.grid.template.FrameLink;
import collage.core.app.lib.grid.template.FrameTemplates;
import collage.core.app.lib.grid.text.TextData;
import collage.core.app.lib.grid.text.TextSticker;
import com.evrabex.photo.main.collageFunction.colorpicker.ColorListPicker;
import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;
import com.evrabex.photo.widgets.CircleSizePaint;
import editor.core.app.collage.grid.GridAdapter;
import editor.core.app.collage.grid.pattern.StickerPanel;
import editor.core.app.collage.view.help.HelpFragment;
import editor.core.app.collage.view.util.DeviceUtils;
import editor.core.app.lib.collage.model.CollagePiece;
import editor.core.app.ui.control.ScaleState;
import filter.selfie.camera.photo.stickers.R;
import lib.base.app.module.collage.bitmap.BitmapCache;
import lib.base.app.module.collage.bitmap.FilterItem;
import lib.base.app.module.collage.util.BlurUtils;
import photo.collage.core.lib.ads.AdCallback;
import photo.collage.core.lib.ads.AdLoader;
import photo.sticker.app.listener.ColorPickListener;
import photo.sticker.app.model.ColorItem;
import photo.sticker.app.ui.color.adapter.ColorAdapter;
import photo.sticker.app.view.font.FontManager;
import photolib.editor.core.collage.common.color.ColorPalette;
import photolib.editor.core.collage.common.color.OnColorChangedListener;
import photolib.editor.core.collage.common.util.BitmapUtils;
import studio.photo.core.screen.ScreenInfo;
import studio.photo.core.ui.collage.stats.ActionCounter;
import studio.photo.core.ui.collage.sticker.PopupHelper;
import studio.photo.core.ui.collage.text.OverlayHelper;
import studio.photo.core.ui.collage.util.AppState;
import studio.photo.core.ui.collage.util.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity
		implements StickerClickListener, View.OnClickListener {

	/**
	 * Asks the platform media scanner to index one saved file. The constructor connects,
	 * onMediaScannerConnected starts the scan of the stored path, and onScanCompleted disconnects,
	 * so each instance scans exactly one path and lives only as long as the connection holds it.
	 */
	public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		public String mimeType;
		public String path;
		public MediaScannerConnection connection;

		public MediaScanner(Context context, File file, String type) {
			path = file.getAbsolutePath();
			mimeType = type;
			(connection = new MediaScannerConnection(context, this)).connect();
		}

		@Override
		public void onMediaScannerConnected() {
			// mimeType may be null; SaveImageTask passes null when it registers a saved image.
			connection.scanFile(path, mimeType);
		}

		@Override
		public void onScanCompleted(String scannedPath, Uri uri) {
			// The connection is closed as soon as the one file is done, so an instance cannot be
			// reused for a second scan.
			connection.disconnect();
		}
	}

	/**
	 * Positive-button handler of the delete dialog opened by showDeleteImageDialog. It removes the
	 * selected piece and then clears the selected state that myClickHandler put on the delete
	 * button before opening the dialog.
	 */
	public class DeleteImageListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// displayWidth is passed as both width and height. removePiece builds its templates as
			// width by width squares and hands both values on to rebuildLayout.
			collageView.removePiece(collageView.selectedPiece, displayWidth, displayWidth);
			CollageArtActivity.this.contextDeleteButton.setSelected(false);
		}
	}

	/**
	 * Negative-button handler that does nothing, so the dialog just closes. Only the positive path
	 * in DeleteImageListener clears contextDeleteButton's selected state.
	 */
	public class CancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {}
	}

	/**
	 * One instance serves both buttons of the unlock dialog built in myClickHandler, which is why
	 * it has to look at which button was pressed.
	 */
	public class ConfirmListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button runs toggleGridLock; any other button just closes the
			// dialog.
			if (which != DialogInterface.BUTTON_POSITIVE) {
				return;
			}
			// toggleGridLock flips the static gridLocked flag, so confirming the dialog while
			// locked unlocks the grid.
			CollageArtActivity.this.toggleGridLock();
		}
	}

	/**
	 * Watches the sticker container. Each DecorateView added to it gets a touch-up hook that
	 * stores the current selection matrix as the item's canvas matrix, so applyMatrixToDecorations
	 * can later place the item relative to the photo. Children of any other type are ignored, and
	 * removals need no action.
	 */
	public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
		@Override
		public void onChildViewAdded(View parent, View child) {
			if (child instanceof DecorateView) {
				((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
					@Override
					public void onTouchUp(DecorateItem item) {
						// buildSelectionMatrix returns the shared selectionMatrix, or null when
						// the page does not hold exactly one photo. In the null case the item's
						// canvas matrix is left as it was.
						Matrix matrix = CollageArtActivity.this.buildSelectionMatrix();
						if (matrix != null) {
							item.setCanvasMatrix(matrix);
						}
					}
				});
			}
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {}
	}

	/**
	 * Normal footer tab icons, in the same index order as tabButtons in updateTabButtons: 0 is the
	 * layout tab, 8 the pen tab and 9 the text tab.
	 */
	public static final int[] TAB_ICONS = {R.drawable.ic_layout,
			R.drawable.ic_sticker,
			R.drawable.ic_background,
			R.drawable.ic_custom,
			R.drawable.ic_ratio,
			R.drawable.ic_blur,
			R.drawable.ic_cascade,
			R.drawable.ic_border,
			R.drawable.ic_pen,
			R.drawable.ic_add_text};
	/**
	 * Highlighted versions of TAB_ICONS. Both arrays must keep ten entries in the same order,
	 * because updateTabButtons indexes both with the same tab number.
	 */
	public static final int[] TAB_ICONS_SELECTED = {R.drawable.ic_layout_sel,
			R.drawable.ic_sticker_sel,
			R.drawable.ic_background_sel,
			R.drawable.ic_custom_sel,
			R.drawable.ic_ratio_sel,
			R.drawable.ic_blur_sel,
			R.drawable.ic_cascade_sel,
			R.drawable.ic_border_sel,
			R.drawable.ic_pen_sel,
			R.drawable.ic_add_text_sel};
	/**
	 * Decoded lazily on the first onStickerClick and then shared by every StickerView created
	 * afterwards, together with zoomIconBitmap.
	 */
	public Bitmap deleteIconBitmap;
	public CropFragment cropFragment;
	public Bitmap zoomIconBitmap;
	public TextView headerText;
	public ColorListPicker lineColorPicker;
	public EraserView eraserView;
	/**
	 * The sticker in edit mode. stickerEditListener.onEditStarted sets it and onEditFinished sets
	 * it back to null. The eraser, opacity, blur, motion blur and focal zoom controls read and
	 * write it.
	 */
	public StickerView editingSticker;
	/**
	 * The pen layer that receives the current stroke. penTouchListener creates a new one on every
	 * ACTION_DOWN, so each stroke has its own layer.
	 */
	public DrawingView currentDrawingView;
	/**
	 * Source photos in piece order, filled by LoadCollageTask. removePiece, swapPieces,
	 * selectFitPiece and cropPage keep it aligned with the pieces and with itemFilters.
	 */
	public Bitmap[] bitmaps;
	/**
	 * Number of pen layers currently attached to canvasContainer. Layers at this index and after
	 * it in drawingViews have been undone and can be redone.
	 */
	public int drawingIndex;
	public ViewFlipper viewFlipper;
	public CollageView collageView;
	public ShopFragment shopFragment;
	/**
	 * Every pen layer in drawing order, including undone ones, until a new stroke trims them
	 * through addDrawingViewTrimmed.
	 */
	public ArrayList<DrawingView> drawingViews = new ArrayList<>();
	/**
	 * One paint shared by all DrawingViews and reconfigured for each new stroke. Finished strokes
	 * are already baked into each layer's bitmap, so a colour or opacity change only affects
	 * strokes drawn afterwards.
	 */
	public Paint penPaint = new Paint();
	/**
	 * Static, so its value is shared by all instances and survives into a new activity instance in
	 * the same process. onPause also stores it under is_grid_locked2, and LoadCollageTask reads it
	 * back outside fit mode.
	 */
	public static boolean gridLocked = false;
	public ViewGroup contextMenu;
	public HelpFragment helpFragment;
	public Button contextDeleteButton;
	/**
	 * Created by the CollageView constructor. onTouchEvent feeds it events only in fit mode.
	 */
	public ScaleState rotationDetector;
	public RelativeLayout canvasLayout;
	public Button moveButton;
	public Button screenModeButton;
	public StickerPanel stickerPanel;
	public FrameLayout eraserContainer;
	public LinearLayout stickerEditOptions;
	public LinearLayout eraserOptionLayout;
	public FrameLayout canvasContainer;
	public View filterWarning;
	public View penOpacityPanel;
	public View swapWarning;
	public SeekBar penOpacitySeekBar;
	public Animation leftToRightIn;
	public TextView penOpacityText;
	public Animation rightToLeftOut;
	public ImageView colorPreview;
	public Animation rightToLeftIn;
	public Animation leftToRightOut;
	public PopupHelper popupHelper;
	public Button[] tabButtons;
	public FrameLayout stickerViewContainer;
	public OverlayHelper overlayHelper;
	/**
	 * Pixel height of the bars above the page, set in onCreate from 92 dp. updateOffsets adds it
	 * to offsetY.
	 */
	public float topBarsHeight;
	public RecyclerView colorListView;
	/**
	 * Pixel height of all bars, set from 140 dp. It is subtracted from the display height when the
	 * page is centred vertically.
	 */
	public float barsHeight;
	public ColorAdapter colorAdapter;
	public String[] colorNames;
	public ArrayList<ColorItem> colorItems;
	public LinearLayout colorContainer;
	public LinearLayout patternContainer;
	public int displayHeight;
	/**
	 * Id of the footer button whose panel is open, or -1. myClickHandler compares each click with
	 * it so that the same button closes its panel again.
	 */
	public int openTabButtonId;
	/**
	 * Set when a save starts. onBackPressed then finishes straight away instead of offering to
	 * discard changes.
	 */
	public boolean finishOnBack = false;
	/**
	 * Matches the eleven ratio buttons, which pass indices 0 to 10 to highlightRatioButton.
	 */
	public int ratioButtonCount = 11;
	/**
	 * Blur radius for generated backgrounds. loadBackground overwrites it with the radius the
	 * cache reports, and LoadCollageTask sets it to 0 when there are several photos.
	 */
	public int blurRadius = 14;
	public Bitmap pieceScaleIcon = null;
	/**
	 * shapeMode and fitMode are read from the intent extras in LoadCollageTask. Fit mode draws
	 * pieces with drawFit and enables handles, rotation and bring-to-front in CollageView; grid
	 * mode draws cells with drawGrid and adds draggable dividers.
	 */
	public boolean shapeMode = false;
	/**
	 * Reused by every buildSelectionMatrix call instead of allocating a new matrix each time.
	 */
	public Matrix selectionMatrix = new Matrix();
	/**
	 * Width part of the page aspect ratio, with ratioHeight as the height part. getPageScale turns
	 * ratioHeight / ratioWidth into the page scale, and computeDrawRect crops the background to
	 * the same ratio, so neither may be zero.
	 */
	public float ratioWidth = 1.0F;
	public float ratioHeight = 1.0F;
	/**
	 * Set to the display density in onCreate. It scales the border width and GridConfig.baseScale,
	 * and is reset to 1 wherever it is found not positive.
	 */
	public float borderScale = 1.0F;
	public boolean filterWarningShown = false;
	public boolean swapWarningShown = false;
	/**
	 * Number of undone pen layers that redoStroke can still restore. undoStroke adds one,
	 * redoStroke uses one up, and a new stroke after an undo resets it to 0.
	 */
	public int redoCount = 0;
	/**
	 * Position in colorItems of the current pen colour. onColorPicked sets it and addDrawingView
	 * reads it.
	 */
	public int colorIndex = 0;
	public Button contextCenterButton;
	public Button gridLockButton;
	public RelativeLayout stickerEditLayout;
	public RecyclerView colorRecyclerView;
	public SeekBar seekbarBorder;
	public SeekBar seekbarPadding;
	public LinearLayout transparentOptionLayout;
	public SeekBar seekbarRound;
	public SeekBar seekbarOpacity;
	public SeekBar seekbarEraser;
	public SeekBar seekbarBlur;
	public SeekBar seekbarSize;
	public RelativeLayout motionBlurLayout;
	public SeekBar seekbarCascadeBlur;
	public LinearLayout blurLayout;
	public SeekBar seekbarCascadeNumber;
	public RelativeLayout focalZoomLayout;
	public SeekBar seekbarMotionBlurDistance;
	public SeekBar seekbarMotionBlurAngle;
	public SeekBar seekbarStickerBlur;
	public SeekBar seekbarFocalZoomHorizontal;
	public SeekBar seekbarFocalZoomVertical;
	public CircleSizePaint circleSizeView;
	public GridAdapter gridAdapter;
	public RecyclerView gridRecyclerView;
	public int displayWidth;
	public int defaultColor;
	public int pressedColor;
	/**
	 * Set when a background picture finishes loading before collageView exists. The CollageView
	 * constructor then loads that background and clears the flag.
	 */
	public boolean backgroundPending = false;
	/**
	 * eraserSizeMode and eraserHardnessMode are the two values eraserMode can take. eraserMode
	 * decides whether user changes on the sbEraser bar set the eraser size or its hardness.
	 */
	public int eraserSizeMode = 0;
	public int eraserHardnessMode = 1;
	public int eraserMode = 0;
	public boolean fitMode = false;
	/**
	 * Index of the tab shown highlighted by updateTabButtons, or -1 for none, so the next call
	 * knows which icon to switch back.
	 */
	public int highlightedTab = -1;
	public Button[] ratioButtons;
	/**
	 * One FilterItem per photo, index-aligned with bitmaps. Swaps and reordering move both arrays
	 * together.
	 */
	public FilterItem[] itemFilters;
	public Bitmap pieceDeleteIcon = null;
	public NinePatchDrawable borderDrawable;
	/**
	 * Callbacks from the crop fragment. Both paths remove the fragment, but only onCropApplied
	 * changes the selected piece.
	 */
	public CropFragment.CropListener cropListener = new CropFragment.CropListener() {
		@Override
		public void onCancel() {
			FragmentTransaction transaction = CollageArtActivity.this.getSupportFragmentManager().beginTransaction();
			transaction.remove(CollageArtActivity.this.cropFragment);
			// commitAllowingStateLoss lets the removal go ahead even after the activity state was
			// saved, at the cost of the change not being part of that saved state.
			transaction.commitAllowingStateLoss();
		}

		@Override
		public void onCropApplied(int left, int top, int right, int bottom) {
			CollageArtActivity.this.collageView.cropSelectedPiece(left, top, right, bottom);
			// The fragment's bitmap reference is dropped because cropPage may already have
			// recycled the bitmap the fragment was showing.
			CollageArtActivity.this.cropFragment.setBitmap(null);
			FragmentTransaction transaction = CollageArtActivity.this.getSupportFragmentManager().beginTransaction();
			transaction.remove(CollageArtActivity.this.cropFragment);
			transaction.commitAllowingStateLoss();
		}
	};
	public DialogInterface.OnClickListener confirmListener = new ConfirmListener();
	/**
	 * While true, selectGridPiece swaps the next two different pieces that get selected and then
	 * clears it.
	 */
	public boolean isSwapping = false;
	/**
	 * A single listener instance serves every bar registered in onCreate and tells them apart by
	 * view id.
	 */
	public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarChangeListener();
	/**
	 * Container ids brought to the front in LoadCollageTask. textContainerId is also where
	 * OverlayHelper places text items when showing and restoring them.
	 */
	public int stickerContainerId = R.id.sticker_grid_fragment_container;
	public int textContainerId = R.id.collage_text_view_fragment_container;
	/**
	 * The eraser view reports its undo and redo history here, and each callback enables or
	 * disables the matching button. openEraser disables both first, so the buttons start off until
	 * history exists.
	 */
	public EraserView.UndoRedoListener undoRedoListener = new EraserView.UndoRedoListener() {
		@Override
		public void onUndoUnavailable() {
			CollageArtActivity.this.findViewById(R.id.btn_eraser_undo)
					.setEnabled(false);
		}

		@Override
		public void onRedoAvailable() {
			CollageArtActivity.this.findViewById(R.id.btn_eraser_redo)
					.setEnabled(true);
		}

		@Override
		public void onRedoUnavailable() {
			CollageArtActivity.this.findViewById(R.id.btn_eraser_redo)
					.setEnabled(false);
		}

		@Override
		public void onUndoAvailable() {
			CollageArtActivity.this.findViewById(R.id.btn_eraser_undo)
					.setEnabled(true);
		}
	};
	/**
	 * Reacts to a sticker entering or leaving edit mode by showing or hiding the sticker edit
	 * layout and remembering which sticker is being edited.
	 */
	public StickerView.EditModeListener stickerEditListener = new StickerView.EditModeListener() {
		@Override
		public void onBitmapUpdated(Bitmap bitmap, Matrix matrix) {}

		@Override
		public void onEditStarted(StickerView stickerView) {
			// Entering sticker edit hides the transparency, blur, motion blur, eraser and focal
			// zoom panels, leaving only the sticker options visible.
			CollageArtActivity.this.showPage(10);
			// From here until onEditFinished, the eraser, blur, opacity, motion blur and focal
			// zoom controls act on this sticker.
			CollageArtActivity.this.editingSticker = stickerView;
			CollageArtActivity.this.stickerEditLayout.setVisibility(View.VISIBLE);
			CollageArtActivity.this.stickerEditOptions.setVisibility(View.VISIBLE);
			CollageArtActivity.this.transparentOptionLayout.setVisibility(View.GONE);
			CollageArtActivity.this.blurLayout.setVisibility(View.GONE);
			CollageArtActivity.this.stickerEditLayout.bringToFront();
			CollageArtActivity.this.motionBlurLayout.setVisibility(View.GONE);
			CollageArtActivity.this.eraserOptionLayout.setVisibility(View.GONE);
			CollageArtActivity.this.focalZoomLayout.setVisibility(View.GONE);
		}

		@Override
		public void onEditFinished(StickerView stickerView) {
			CollageArtActivity.this.editingSticker = null;
			CollageArtActivity.this.stickerEditLayout.setVisibility(View.GONE);
		}
	};
	/**
	 * Installed on canvasContainer only while the pen tab (index 8) is highlighted. Each
	 * ACTION_DOWN adds a new DrawingView, so every stroke is its own layer, which lets undo and
	 * redo work one stroke at a time.
	 */
	public View.OnTouchListener penTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// after an undo the redo history is dropped before drawing a new stroke
				if (CollageArtActivity.this.redoCount > 0) {
					CollageArtActivity.this.addDrawingViewTrimmed();
				} else {
					CollageArtActivity.this.addDrawingView();
				}
				// The new layer is already on canvasContainer, so the stroke starts in it at the
				// down point.
				CollageArtActivity.this.currentDrawingView.startStroke(x, y);
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// MOVE and UP events go to the layer created on the last DOWN.
				CollageArtActivity.this.currentDrawingView.continueStroke(x, y);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				CollageArtActivity.this.currentDrawingView.endStroke(x, y);
			}
			// Returning true keeps the later MOVE and UP events of the gesture coming to this
			// listener.
			return true;
		}
	};

	/**
	 * Reuses a crop fragment found under the crop_fragment tag and only gives it the listener and
	 * the new bitmap. Otherwise it adds a new fragment to the crop container with the intent
	 * extras as arguments. The container is brought to the front first so the crop screen is drawn
	 * above the collage.
	 */
	public void showCropFragment(Bitmap bitmap) {
		findViewById(R.id.crop_fragment_container).bringToFront();
		cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
		if (cropFragment == null) {
			cropFragment = new CropFragment();
			cropFragment.setCropListener(cropListener);
			cropFragment.setBitmap(bitmap);
			cropFragment.setArguments(getIntent().getExtras());
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.crop_fragment_container, cropFragment, "crop_fragment");
			transaction.commitAllowingStateLoss();
		} else {
			cropFragment.setCropListener(cropListener);
			cropFragment.setBitmap(bitmap);
		}
	}

	/**
	 * Adds the shop fragment once. Either the cached field or a fragment already registered under
	 * ShopFragmentTab stops a second add. It uses commit rather than commitAllowingStateLoss, so
	 * it must run before the activity state is saved.
	 */
	public void showShopFragment() {
		if (shopFragment == null && (shopFragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab")) == null) {
			(shopFragment = new ShopFragment()).setArguments(getIntent().getExtras());
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fml_collage_sticker_shop_container, shopFragment, "ShopFragmentTab");
			transaction.commit();
		}
	}

	/**
	 * Slides the eraser bar from one value to another over 200 ms by setting its progress on every
	 * animation frame. These programmatic changes arrive with fromUser false, so the
	 * SeekBarChangeListener does not write them into the eraser.
	 */
	public final void animateEraserSeekBar(int from, int to) {
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(200);
		animator.addUpdateListener(animation -> seekbarEraser.setProgress((int) animation.getAnimatedValue()));
		animator.start();
	}

	/**
	 * Confirmation before leaving with unsaved work. The positive action finishes the activity;
	 * dismissing it keeps the editor open.
	 */
	public final void showDiscardDialog() {
		DialogHelper.show(this, null, getString(R.string.discard_unsave_change),
				getString(R.string.discard), true, true,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CollageArtActivity.this.finish();
			}
		});
	}

	// re-applies each decoration's own matrix combined with the given canvas matrix
	public void applyMatrixToDecorations(Matrix matrix) {
		// A null matrix, which buildSelectionMatrix returns unless the page holds exactly one
		// photo, leaves every decoration unchanged.
		if (matrix != null) {
			if (this.stickerViewContainer != null && this.stickerViewContainer.getChildCount() > 0) {
				int childCount = this.stickerViewContainer.getChildCount();
				for (int index = 0; index < childCount; index++) {
					if (this.stickerViewContainer.getChildAt(index) instanceof DecorateView) {
						DecorateView child = (DecorateView) this.stickerViewContainer.getChildAt(index);
						DecorateItem data = child.getData();
						ItemMatrix savedMatrix = data.getSavedMatrix();
						// Only items with a saved matrix are touched. The final matrix is the
						// item's base matrix post-concatenated with the canvas matrix: a base that
						// moves by (10, 0) combined with a canvas scale of 2 about the origin ends
						// up moved by (20, 0) and scaled by 2.
						if (savedMatrix != null) {
							child.setMatrix(savedMatrix);
							ItemMatrix combined = new ItemMatrix(data.getBaseMatrix());
							combined.postConcat(matrix);
							child.setMatrix(combined);
							child.postInvalidate();
						}
					}
				}
			}
		}
	}

	/**
	 * Closes any open tool panel (page 10 shows flipper child 9) and clears the tab highlight. The
	 * text button calls this and then highlights tab 9 itself.
	 */
	public void showTextMenu() {
		setPageWithIndex(10, -1);
		viewFlipper.setDisplayedChild(9);
		updateTabButtons(-1);
	}

	// keeps the strokes up to the current position and appends the new one
	public final ArrayList<DrawingView> trimDrawingHistory() {
		// After undo and redo, drawingIndex can be larger than the list. Clamping it to the size
		// keeps the get() calls below in range.
		if (drawingIndex > drawingViews.size()) {
			drawingIndex = drawingViews.size();
		}
		ArrayList<DrawingView> list = new ArrayList<>();
		for (int index = 0; index < drawingIndex; index++) {
			list.add(drawingViews.get(index));
		}
		// currentDrawingView is already on canvasContainer. Appending it and incrementing
		// drawingIndex makes it the newest visible layer: with 5 layers of which 2 were undone
		// (drawingIndex 3), the result is [0, 1, 2, new] and drawingIndex becomes 4.
		list.add(list.size(), currentDrawingView);
		drawingIndex++;
		return list;
	}

	/**
	 * Creates a sticker view for a picked item. Type 0 loads from the app assets by assetPath,
	 * type 2 from a file path, and any other type returns silently. Each new view shares the
	 * lazily decoded delete and zoom icons, gets a selection listener built for the sticker
	 * container and reports edit mode to stickerEditListener.
	 */
	@Override
	public void onStickerClick(StickerItem item, int position) {
		if (deleteIconBitmap == null) {
			deleteIconBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_delete);
		}
		if (zoomIconBitmap == null) {
			zoomIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
		}
		StickerView stickerView;
		if (item.getType() == 0) {
			Bitmap bitmap = BitmapLoader.fromAsset(this, item.assetPath, -1);
			if (bitmap != null) {
				stickerView = new StickerView(this, bitmap, null, deleteIconBitmap, zoomIconBitmap, item.assetPath, null);
				stickerView.setTextAndStickerSelectedListner(SelectionListenerFactory.create(stickerViewContainer));
				stickerView.setStickerViewEditModeListener(stickerEditListener);
				stickerViewContainer.addView(stickerView);
				// The early return skips the error toast; reaching the end of either branch means
				// the decode returned null.
				return;
			}
		} else {
			if (item.getType() != 2) {
				return;
			}
			Bitmap bitmap = BitmapLoader.fromFile(item.filePath, -1);
			if (bitmap != null) {
				stickerView = new StickerView(this, bitmap, null, deleteIconBitmap, zoomIconBitmap, item.name, item.filePath);
				stickerView.setTextAndStickerSelectedListner(SelectionListenerFactory.create(stickerViewContainer));
				stickerView.setStickerViewEditModeListener(stickerEditListener);
				stickerViewContainer.addView(stickerView);
				return;
			}
		}
		Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * A first page with only one piece shows the last-image error and returns, so the collage
	 * never drops to zero pieces. Otherwise it asks for confirmation, and DeleteImageListener does
	 * the removal.
	 */
	public void showDeleteImageDialog() {
		if (collageView.layoutList.get(0).pieces.length == 1) {
			Toast toast = Toast.makeText(this,
					R.string.collage_lib_delete_last_image_error_message, Toast.LENGTH_LONG);
			// Halving the toast's default offsets keeps it close to the screen centre; the other
			// centred toasts in this class use the same pattern.
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.delete_image_message);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.positive_dialog_button), new DeleteImageListener());
		builder.setNegativeButton(getString(R.string.negative_dialog_button), new CancelListener());
		builder.create().show();
	}

	/**
	 * Starts a new pen layer when nothing is undone. It configures the shared penPaint from the
	 * chosen colour and opacity, puts the layer on top of canvasContainer and appends it to the
	 * history, so drawingIndex ends up equal to the list size.
	 */
	public final void addDrawingView() {
		currentDrawingView = new DrawingView(this);
		penPaint.setAntiAlias(true);
		penPaint.setDither(true);
		// colorItems is filled by initPenPanel, so that must have run before the first stroke.
		penPaint.setColor(Color.parseColor(colorItems.get(colorIndex).getColorCode()));
		penPaint.setStyle(Paint.Style.STROKE);
		penPaint.setStrokeJoin(Paint.Join.ROUND);
		penPaint.setStrokeCap(Paint.Cap.ROUND);
		penPaint.setStrokeWidth(12.0F);
		// Alpha is bar progress times getAlphaScale. The bar runs from 0 to 100, so 100 gives 200
		// and 50 gives 100, within Paint's 0 to 255 alpha range.
		penPaint.setAlpha((int) (penOpacitySeekBar.getProgress() * getAlphaScale()));
		Log.e("pentouch", " int " + (int) (penOpacitySeekBar.getProgress() * getAlphaScale()));
		canvasContainer.addView(currentDrawingView);
		drawingViews.add(currentDrawingView);
		drawingIndex = drawingViews.size();
	}

	/**
	 * Same paint setup as addDrawingView, but used after an undo. The history is rebuilt by
	 * trimDrawingHistory, so the undone layers are dropped and the new layer follows the visible
	 * ones.
	 */
	public final void addDrawingViewTrimmed() {
		currentDrawingView = new DrawingView(this);
		penPaint.setAntiAlias(true);
		penPaint.setDither(true);
		penPaint.setColor(Color.parseColor(colorItems.get(colorIndex).getColorCode()));
		penPaint.setStyle(Paint.Style.STROKE);
		penPaint.setStrokeJoin(Paint.Join.ROUND);
		penPaint.setStrokeCap(Paint.Cap.ROUND);
		penPaint.setStrokeWidth(12.0F);
		penPaint.setAlpha((int) (penOpacitySeekBar.getProgress() * getAlphaScale()));
		Log.e("pentouch", " int " + (int) (penOpacitySeekBar.getProgress() * getAlphaScale()));
		canvasContainer.addView(currentDrawingView);
		// The new layer was already added to canvasContainer above; trimDrawingHistory only
		// rebuilds the list around it.
		ArrayList<DrawingView> list = trimDrawingHistory();
		drawingViews.clear();
		drawingViews.addAll(list);
		// The undone strokes are cut from the history, so a later redo has nothing left to add.
		redoCount = 0;
	}

	// factor from seek bar progress to paint alpha
	public final float getAlphaScale() {
		// With the opacity bar's maximum of 100, this caps pen alpha at 200.
		return 2.0F;
	}

	/**
	 * Closing is a no-op when no eraser is open, so it is safe to call on every click. With
	 * shouldApply the erased bitmap replaces the sticker source before its effects are cleared;
	 * without it only the view is torn down and the sticker is left as it was.
	 */
	public final void closeEraser(boolean shouldApply) {
		if (eraserView == null) return;

		if (shouldApply) {
			editingSticker.setStickerSource(eraserView.getSourceBitmap());
			editingSticker.setEffects(0, 0, 0, 0, 0);
		}

		// In both cases the sticker's alpha is taken back from the eraser view, replacing the 0
		// that openEraser set while erasing.
		editingSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
		eraserContainer.removeView(eraserView);
		// Clearing the field is what makes later calls return at once.
		eraserView = null;
		eraserOptionLayout.setVisibility(View.GONE);
		stickerEditOptions.setVisibility(View.VISIBLE);

	}

	/**
	 * Puts an EraserView over editingSticker, which must not be null, and swaps the sticker
	 * options for the eraser options. The sticker's own bitmap gets alpha 0 while erasing, and
	 * closeEraser restores it. Both history buttons start disabled, and the bar shows the eraser's
	 * current size.
	 */
	public final void openEraser() {
		eraserView = new EraserView(this, editingSticker);
		eraserView.setUndoRedoStageChangeListener(undoRedoListener);
		eraserContainer.addView(eraserView);
		editingSticker.setBitmapAlpha(0);
		eraserOptionLayout.setVisibility(View.VISIBLE);
		stickerEditOptions.setVisibility(View.GONE);
		findViewById(R.id.btn_eraser_undo).setEnabled(false);
		findViewById(R.id.btn_eraser_redo).setEnabled(false);
        findViewById(R.id.collage_header).bringToFront();

		seekbarEraser.setProgress(eraserView.getSizeEraser());
	}

	/**
	 * Counts the ids in photo_id_list. Without that list, LoadCollageTask builds the collage from
	 * the single selected_image_path, so the count is 1. extras must not be null.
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
     * selectionMatrix, so a later call overwrites what an earlier caller holds.
     */
    public Matrix buildSelectionMatrix() {
        // The checks run in order, so each later one can dereference what the earlier ones tested.
        // pieces must not be empty, because pieces[0] is read before the length check.
        if (collageView == null
                || collageView.layoutList == null
                || collageView.layoutList.get(collageView.pageIndex).pieces == null
                || collageView.layoutList.get(collageView.pageIndex).pieces[0] == null
                || collageView.layoutList.get(collageView.pageIndex).pieces.length > 1) {
            return null;
        }

        // The result is the photo's own matrix followed by the page zoom in scaleMatrix, which
        // places overlays relative to where the photo is drawn.
        selectionMatrix.set(collageView.layoutList.get(collageView.pageIndex).pieces[0].matrix);
        selectionMatrix.postConcat(collageView.scaleMatrix);
        return selectionMatrix;
    }

    /**
     * Closes the panels, flips the shared lock flag, updates the lock button and pushes the flag
     * into every piece of every page. Decorations are then re-synced to the photo before the
     * redraw.
     */
    public void toggleGridLock() {
        showPage(10);
        gridLocked = !gridLocked;
        updateLockButton();
        collageView.clearPieceStates();
        applyMatrixToDecorations(buildSelectionMatrix());
        collageView.invalidate();
    }

    /**
     * Swaps the colour list for the pattern list. colorContainer is looked up when it is not
     * cached yet; patternContainer must already be set by initPatternPanel.
     */
    public final void hideColorContainer() {
	    if(colorContainer == null){
            colorContainer= findViewById(R.id.color_container);
		}
        colorContainer.setVisibility(View.INVISIBLE);
        patternContainer.setVisibility(View.VISIBLE);

	}

	/**
	 * Prepares the pen tools: the opacity bar starts at 100, the colours come from the list_colors
	 * array, and the swatch grid is sized to the screen. It must run before the first stroke,
	 * since addDrawingView reads colorItems and penOpacitySeekBar.
	 */
	public final void initPenPanel() {
		penOpacityPanel = findViewById(R.id.view_transparent);
		penOpacityText = findViewById(R.id.tv_pecent_transparent_pen);
		colorPreview = findViewById(R.id.img_point_pent);
		penOpacitySeekBar = findViewById(R.id.seek_bar);
		penOpacitySeekBar.setMax(100);
		penOpacitySeekBar.setProgress(100);
		penOpacityText.setText(String.valueOf(100));
		this.colorNames = this.getResources().getStringArray(R.array.list_colors);
		this.colorItems = new ArrayList<>();

		int i = 0;
		while (i < this.colorNames.length) {
			this.colorItems.add(i, new ColorItem(this.colorNames[i], false));
			++i;
		}
		colorPreview.setColorFilter(Color.parseColor(colorItems.get(colorIndex).getColorCode()));

		// Columns are how many item-sized cells fit across the screen; for example, 1080 px with
		// 120 px items gives 9.
		int columnCount = ScreenInfo.screenWidth / ScreenInfo.getItemSize();
		this.colorListView = findViewById(R.id.list_color);
		ViewGroup.LayoutParams params = colorListView.getLayoutParams();
		int height = ScreenInfo.getItemSize();
		int rowCount;
		// Rows are the item count divided by the columns, rounded up, so the list is tall enough
		// for every swatch: 20 colours in 9 columns give 3 rows and a height of three items.
		if (this.colorItems.size() % columnCount > 0) {
			rowCount = this.colorItems.size() / columnCount + 1;
		} else {
			rowCount = this.colorItems.size() / columnCount;
		}

		params.height = height * rowCount;
		colorAdapter = new ColorAdapter(colorItems, this, new ColorPickListener() {

            @Override
            public void onColorPicked(int position) {
                // Negative positions are ignored.
                if (position >= 0) {
                    CollageArtActivity.this.colorIndex = position;
                    CollageArtActivity.this.penPaint.setColor(Color.parseColor(CollageArtActivity.this.colorItems.get(position).getColorCode()));
                    CollageArtActivity.this.colorPreview.setColorFilter(Color.parseColor(CollageArtActivity.this.colorItems.get(position).getColorCode()));
					CollageArtActivity.this.stickerViewContainer.requestLayout();
                }
            }
        });

		LinearLayoutManager layoutManager = new GridLayoutManager(this, columnCount);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		colorListView.setLayoutManager(layoutManager);
		colorListView.setAdapter(colorAdapter);
		penOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The preview shows opacity from 0 to 1 and the text shows the raw 0 to 100.
				// penPaint itself only picks the value up when the next stroke starts.
				CollageArtActivity.this.colorPreview.setAlpha(progress / 100.0F);
				CollageArtActivity.this.penOpacityText.setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				CollageArtActivity.this.colorPreview.setAlpha(seekBar.getProgress() / 100.0F);
				CollageArtActivity.this.penOpacityText.setText(String.valueOf(seekBar.getProgress()));
			}
		});
	}

    /**
     * Central handler for the footer, ratio, context and header buttons. Any open eraser is
     * dropped without applying, and the edited sticker is deselected. Ids are matched in two
     * chains: the first opens panels, sets ratios, saves, discards and opens the shop; the second
     * applies piece actions, the move pad, the grid lock, the pattern picker and the screen mode.
     * Every click is recorded at the end.
     */
    public void myClickHandler(View view) {

        closeEraser(false);

        if (editingSticker != null) {
            editingSticker.setViewSelected(false);
        }

        int id = view.getId();
        // Checked before every button id, so if openTabButtonId equals another button's id,
        // this branch wins over that button's own action.
        if(openTabButtonId == id){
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
            // Blur and cascade rebuild the background before switching pages. loadBackground
            // chooses backgroundMode 1 or 2 and blurs either the picked picture or the first
            // photo.
            this.collageView.loadBackground(blurRadius, false);
            setPageWithIndex(5, id);
            this.collageView.invalidate();
        }

        // Cascade
        else if (id == R.id.button_collage_cascade) {
            this.collageView.loadBackground(blurRadius, true);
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
            // With exactly two pieces there is nothing to choose, so they are swapped at once.
            if (this.collageView.layoutList.get(this.collageView.pageIndex).pieces.length == 2) {
                this.collageView.swapPieces(0, 1);
            } else {
                this.swapWarning.setVisibility(View.VISIBLE);
                this.swapWarningShown = true;
                // The next two pieces picked on the collage are swapped.
                this.isSwapping = true;
            }
        }
        else if (id == R.id.button_collage_context_delete) {
            this.contextDeleteButton.setSelected(true);
            this.showDeleteImageDialog();
        }
        else if (id == R.id.button_collage_context_crop) {
            if (this.collageView != null && this.collageView.selectedPiece >= 0) {
                // The bitmap shown by the piece on page 0 goes to the cropper. cropPage later
                // writes the result into that index on every page.
                this.showCropFragment(this.collageView.layoutList.get(0).pieces[this.collageView.selectedPiece].getBitmap());
            }
        }
        else if (id == R.id.button_save_collage_image) {
            // finishOnBack is set before saving, so back leaves without the discard prompt
            // afterwards. Mode 3 makes SaveImageTask pass through AdLoader.show and then open the
            // save and share screen.
            this.finishOnBack = true;
            setPageWithIndex(10, id);
            new SaveImageTask().execute(3);
        }
        else if (id == R.id.button_cancel_collage_image) {
            showDiscardDialog();
        }
        else if (id == R.id.button11) {
            // Each ratio button stores its width and height parts and rebuilds every page;
            // rebuildLayout reads them through getPageScale. The index passed to
            // highlightRatioButton follows the order in which that method caches the buttons.
            this.ratioWidth = 1;
            this.ratioHeight = 1;
            this.collageView.rebuildLayout(displayWidth, displayHeight);
            this.highlightRatioButton(0);
        }

        else if (id == R.id.button21) {
            // 2:1 gives ratio 0.5, so the page is full width and half as tall as it is wide.
            this.ratioWidth = 2;
            this.ratioHeight = 1;
            this.collageView.rebuildLayout(displayWidth, displayHeight);
            this.highlightRatioButton(1);
        }

        else if(id == R.id.button12) {
            this.ratioWidth = 1;
            this.ratioHeight = 2;
            this.collageView.rebuildLayout(displayWidth, displayHeight);
            this.highlightRatioButton(2);
        }


        else if (id == R.id.button32) {
            // 3:2 gives ratio about 0.667, so the page height is two thirds of its width.
            this.ratioWidth = 3;
            this.ratioHeight = 2;
            this.collageView.rebuildLayout(displayWidth, displayHeight);
            this.highlightRatioButton(3);
        }

        else if (id == R.id.button23) {
            this.ratioWidth = 2;
            this.ratioHeight = 3;
            this.collageView.rebuildLayout(displayWidth, displayHeight);
            this.highlightRatioButton(4);
        }

        else if (id == R.id.button43) {
            // 4:3 gives ratio 0.75, for a 1080 by 810 page at a width of 1080.
            this.ratioWidth = 4;
            this.ratioHeight = 3;
            this.collageView.rebuildLayout(displayWidth, displayHeight);
            this.highlightRatioButton(5);
        }

        else if (id == R.id.button34) {
            this.ratioWidth = 3;
            this.ratioHeight = 4;
            this.collageView.rebuildLayout(displayWidth, displayHeight);
            this.highlightRatioButton(6);
        }

        else if (id == R.id.button45) {
            // 4:5 gives ratio 1.25, exactly the cap in getPageScale, so the width is not reduced:
            // X 1, Y 1.25.
            this.ratioWidth = 4;
            this.ratioHeight = 5;
            this.collageView.rebuildLayout(displayWidth, displayHeight);
            this.highlightRatioButton(7);
        }

        else if (id == R.id.button57) {
            // 5:7 gives ratio 1.4, above the 1.25 cap, so the height stays at 1.25 and the width
            // becomes 1.25 / 1.4, about 0.893.
            this.ratioWidth = 5;
            this.ratioHeight = 7;
            this.collageView.rebuildLayout(displayWidth, displayHeight);
            this.highlightRatioButton(8);
        }

        else if (id == R.id.button169) {
            // 16:9 gives ratio 0.5625, a wide page about 607 px tall at a width of 1080.
            this.ratioWidth = 16;
            this.ratioHeight = 9;
            this.collageView.rebuildLayout(displayWidth, displayHeight);
            this.highlightRatioButton(9);
        }


        else if (id == R.id.button916) {
            // 9:16 gives ratio about 1.78, so getPageScale caps the height at 1.25 and narrows the
            // width to about 0.703.
            this.ratioWidth = 9;
            this.ratioHeight = 16;
            this.collageView.rebuildLayout(displayWidth, displayHeight);
            this.highlightRatioButton(10);
        }


        else if (id == R.id.hide_select_image_warning) {
            // Dismissing the swap warning also ends swap mode, so the next taps select pieces
            // normally.
            this.swapWarning.setVisibility(View.INVISIBLE);
            this.swapWarningShown = false;
            this.isSwapping = false;
        }
        else if (id == R.id.hide_select_image_warning_filter) {
            this.filterWarning.setVisibility(View.INVISIBLE);
            this.filterWarningShown = false;
        }
        else if (id == R.id.hide_color_container) {
            hideColorContainer();
        }



        else if(id == R.id.btn_sticker_shop) {
            // The shop opens only when a network is available and a shop config with items is
            // loaded. Request code 2311 brings the result back to onActivityResult.
            if(ViewUtils.isNetworkAvailable(this)) {
                if(AppState.shopConfig == null || AppState.shopConfig.getItems() == null){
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
			// The helper is created here when loading has not created it yet.
			if (overlayHelper == null)
				overlayHelper = new OverlayHelper();
			overlayHelper.show(this, stickerViewContainer, textContainerId);
			showTextMenu();
			// showTextMenu cleared the highlight, so the text tab is highlighted again afterwards.
			updateTabButtons(9);
		}
		else if (id == R.id.button_mirror_pen) {
			setPageWithIndex(8, id);
		}
		else if (id == R.id.button_mirror_sticker) {
			setPageWithIndex(1, id);
		}



		// This second chain runs whether or not the first one matched; the ids it tests do not
		// appear in the first chain.
		if (id == R.id.button_collage_context_fit) {
			// Each context button passes its own code to the selected piece through
			// applyPieceAction. The zoom and move buttons hand the returned code to
			// showLimitToast.
			this.collageView.applyPieceAction(0);
		} else if (id == R.id.button_collage_context_center) {
			this.contextCenterButton.setSelected(true);
			this.collageView.applyPieceAction(1);
		} else if (id == R.id.button_collage_context_rotate_left) {
			this.collageView.applyPieceAction(3);
		} else if (id == R.id.button_collage_context_rotate_right) {
			this.collageView.applyPieceAction(2);
		} else if (id == R.id.button_collage_context_flip_horizontal) {
			this.collageView.applyPieceAction(4);
		} else if (id == R.id.button_collage_context_flip_vertical) {
			this.collageView.applyPieceAction(5);
		} else if (id == R.id.button_collage_context_rotate_negative) {
			this.collageView.applyPieceAction(6);
		} else if (id == R.id.button_collage_context_rotate_positive) {
			this.collageView.applyPieceAction(7);
        } else if (id == R.id.button_collage_context_zoom_in) {
            showLimitToast(this.collageView.applyPieceAction(8));
        }

        else if (id == R.id.button_collage_context_zoom_out) {
            showLimitToast(this.collageView.applyPieceAction(9));
        }


        else if (id == R.id.button_collage_move) {
            // Toggles the move pad, and the button icon shows whether the pad is open.
            View moveLayout = this.findViewById(R.id.layout_move);
            int iconRes;
            if (moveLayout.getVisibility() == View.VISIBLE) {
                moveLayout.setVisibility(View.GONE);
                iconRes = R.drawable.ic_move_unpress;
            } else {
                moveLayout.setVisibility(View.VISIBLE);
                iconRes = R.drawable.ic_move;
            }
            this.moveButton.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }

        else if (id == R.id.button_collage_context_move_left) {
			showLimitToast(this.collageView.applyPieceAction(10));
		} else if (id == R.id.button_collage_context_move_right) {
			showLimitToast(this.collageView.applyPieceAction(11));
		} else if (id == R.id.button_collage_context_move_up) {
			showLimitToast(this.collageView.applyPieceAction(12));
		} else if (id == R.id.button_collage_context_move_down) {
			showLimitToast(this.collageView.applyPieceAction(13));
        }else if (id == R.id.button_collage_grid_lock) {
            // Unlocking asks first through confirmListener; locking takes effect at once.
            if(gridLocked) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.collage_lib_unlock_message);
                builder.setPositiveButton("Ok", confirmListener);
                builder.setNegativeButton("cancel", confirmListener);
                builder.show();
            } else {
                toggleGridLock();
            }
        } else if (id == R.id.button_collage_pattern_image) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The panel is prepared before the chooser opens. The picked image comes back to
            // onActivityResult with request code 244.
            this.stickerPanel.prepareImagePick();
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 244);
        }
        else if (id == R.id.button_collage_screen_mode) {
            // toggleMode flips viewMode and applies it. The button then shows the label of the
            // mode the next press switches to, and the toast names the mode now in effect.
            this.collageView.toggleMode();
            if (this.screenModeButton == null) {
                this.screenModeButton = this.findViewById(R.id.button_collage_screen_mode);
            }

            String message;
            if (this.collageView.viewMode == 0) {
                this.screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_origin_sel, 0, 0);

                message = this.getString(R.string.instagram);
                this.screenModeButton.setText(R.string.hdr_fx_original);
                // Mode 0 is 1:1, so the first ratio button is highlighted to match.
                this.highlightRatioButton(0);
                message = message + " 1:1";
            } else {
                this.screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.instagram_sel, 0, 0);
                message = this.getString(R.string.hdr_fx_original);
                this.screenModeButton.setText(R.string.instagram);
            }

            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }

        ActionCounter.record();
        ViewUtils.onUserAction(this);

	}

	/**
	 * Creates the StickerPanel that fills the pattern and colour lists and reports picks to
	 * CollageImageListener. colorContainer must be set first, as onCreate does, because it is
	 * handed to the panel. onActivityResult calls this again if the panel is missing.
	 */
	public void initPatternPanel() {

		if (colorRecyclerView == null) {
			colorRecyclerView = findViewById(R.id.recyclerView_color);
			LinearLayoutManager layoutManager = new LinearLayoutManager(this);
			layoutManager.setOrientation(RecyclerView.HORIZONTAL);
			colorRecyclerView.setLayoutManager(layoutManager);
		}

		patternContainer = findViewById(R.id.pattern_container);

		stickerPanel = new StickerPanel(this, new CollageImageListener(), patternContainer, colorContainer, colorRecyclerView, getResources().getColor(R.color.white_fa), displayHeight);
		stickerPanel.setup(this, getResources().getColor(R.color.white_fa), displayHeight, false);
	}

	// Adds the next undone stroke back to the canvas, one per call
	public final void redoStroke() {
		// redoCount is decremented even when the list has no view left to add, so surplus
		// requests are dropped rather than kept for later.
		if (redoCount > 0) {
			// A negative drawingIndex is clamped to 0 so the first view is added first.
			if (drawingIndex < 0) {
				drawingIndex = 0;
			}
			// Layers come back in the order undoStroke removed them from the end, and each is
			// added on top, so the original stacking is rebuilt.
			if (drawingIndex < drawingViews.size()) {
				canvasContainer.addView(drawingViews.get(drawingIndex));
				canvasContainer.invalidate();
				drawingIndex++;
			}
			redoCount--;
		}
	}

    /**
     * Code 244 is the picture chosen for the background. The panel loads it, the blur tab is made
     * visible with its bar set from blurRadius, and the blur page opens. Code 2311 is the shop. A
     * finished download refreshes the shop list and selects the new item; otherwise a named item
     * is added to it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 244 && resultCode == Activity.RESULT_OK) {
            if (this.stickerPanel == null) {
                initPatternPanel();
            }
            if (this.stickerPanel != null) {
                stickerPanel.handleResult(resultCode, intent);
                View row = findViewById(R.id.button_collage_blur);
                if (row != null && row.getVisibility() != View.VISIBLE) {
                    // Progress is four times the radius because onStopTrackingTouch divides the
                    // bar by 4: radius 14 gives 56.
                    this.seekbarBlur.setProgress(blurRadius * 4);
                    row.setVisibility(View.VISIBLE);
                }
                showPage(5);
            }
        } else if (requestCode == 2311 && resultCode == Activity.RESULT_OK && intent != null) {
            // The same extra names the item whether it was downloaded or only chosen.
            String newPatternFileName = intent.getStringExtra("is_use_sticker");
            boolean isDownload = intent.getBooleanExtra("is_download_completed", false);

            if (isDownload) {
                if (shopFragment != null) {
                    shopFragment.refresh();
                    int index = shopFragment.indexOf(newPatternFileName);
                    shopFragment.select(index);
                }
            } else {
                if (newPatternFileName != null && !newPatternFileName.equals("")) {
                    if (shopFragment != null) {
                        shopFragment.addSticker(newPatternFileName);
                    }
                }
            }
        }
    }

    /**
     * Back closes the innermost open thing first. In sticker editing it steps from a sub-panel
     * back to the sticker options, or deselects the sticker. Otherwise overlays, sticker panels,
     * help, popups, frames, the colour list, the filter warning, a selected piece, the swap
     * warning and the context menu are closed in that order. Only when all of these are closed
     * does it finish after a save or ask to discard. super is never called, so the activity only
     * leaves through finish.
     */
    @Override
    public void onBackPressed() {
        // isShown, unlike getVisibility, is only true when the view and all of its ancestors are
        // visible.
        if (this.eraserContainer.isShown()) {
            if (this.transparentOptionLayout.isShown()) {
                stickerEditOptions.setVisibility(View.VISIBLE);
                this.transparentOptionLayout.setVisibility(View.GONE);
            } else if (this.eraserOptionLayout.isShown()) {
                closeEraser(false);
            } else if (this.stickerEditOptions.isShown()) {
                if (this.editingSticker != null) {
                    this.editingSticker.setViewSelected(false);
                }
            } else if (this.motionBlurLayout.isShown()) {
                stickerEditOptions.setVisibility(View.VISIBLE);
                this.motionBlurLayout.setVisibility(View.GONE);
            } else if (this.focalZoomLayout.isShown()) {
                stickerEditOptions.setVisibility(View.VISIBLE);
                this.focalZoomLayout.setVisibility(View.GONE);
            } else if (this.blurLayout.isShown()) {
                stickerEditOptions.setVisibility(View.VISIBLE);
                blurLayout.setVisibility(View.GONE);
            }
        } else {
            if (popupHelper == null) {
                popupHelper = new PopupHelper();
            }
            if (overlayHelper == null) {
                overlayHelper = new OverlayHelper();
            }
            // handleBack returning true means the overlay used the back press and nothing else
            // runs.
            if (!overlayHelper.handleBack(this)) {
                if (StickerPanel.hasOpenPanel(this)) {
                    return;
                }
                if (helpFragment == null || !helpFragment.isVisible()) {
                    if (overlayHelper == null || !overlayHelper.dismiss(this)) {
                        if (popupHelper == null || !popupHelper.dismiss()) {
                            if (this.stickerViewContainer == null || !OverlayHelper.dismissFrame(this.stickerViewContainer)) {
                                // An open color container is toggled shut through hideColorContainer.
                                if (this.colorContainer.getVisibility() == View.VISIBLE) {
                                    hideColorContainer();
                                } else if (this.filterWarningShown) {
                                    this.filterWarning.setVisibility(View.INVISIBLE);
                                    this.filterWarningShown = false;
                                } else if (this.collageView != null && this.collageView.selectedPiece >= 0) {
                                    this.collageView.hidePanel();
                                } else if (this.swapWarningShown) {
                                    this.swapWarning.setVisibility(View.INVISIBLE);
                                    this.swapWarningShown = false;
                                    this.isSwapping = false;
                                } else if (this.viewFlipper == null || this.viewFlipper.getDisplayedChild() == 9) {
                                    if (this.contextMenu == null || this.contextMenu.getVisibility() != View.VISIBLE) {
                                        if (this.finishOnBack) {
                                            finish();
                                        } else {
                                            showDiscardDialog();
                                        }
                                    } else {
                                        this.contextMenu.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    setPageWithIndex(10, -1);
                                }
                            }
                        } else {
                            return;
                        }
                    } else {
                        // The overlay was dismissed, so the press is used up and only a log line
                        // is written.
                        Log.e("onBackPressed", "onBackPressed");
                    }
                } else {
                    helpFragment.close();
                }
            }
        }
    }

    /**
     * Required by View.OnClickListener. LoadCollageTask registers this activity as collageView's
     * click listener, so clicks on the collage view end here and do nothing.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Pen panel buttons. The opacity panel and the colour list are exclusive toggles: opening one
     * hides the other. The left and right buttons call undoStroke and redoStroke, and OK closes
     * the pen page.
     */
    public void onClickPent(View view) {
        if (view.getId() == R.id.btn_transparent_pen) {
            if (penOpacityPanel.getVisibility() != View.VISIBLE) {
                penOpacityPanel.setVisibility(View.VISIBLE);
                colorListView.setVisibility(View.GONE);
            } else penOpacityPanel.setVisibility(View.GONE);
        } else if (view.getId() == R.id.btn_pen_color) {
            if (colorListView.getVisibility() != View.VISIBLE) {
                colorListView.setVisibility(View.VISIBLE);
                penOpacityPanel.setVisibility(View.GONE);
            } else
                colorListView.setVisibility(View.GONE);
        } else if (view.getId() == R.id.btn_pen_left) {
            undoStroke();
        } else if (view.getId() == R.id.btn_pen_right) {
            redoStroke();
        } else if (view.getId() == R.id.btn_ok_pent) {
            Log.e("pentouch", "dv " + "btn_ok_pent");
            // The button id has no effect for page 10, which always sets openTabButtonId to -1.
            setPageWithIndex(10, R.id.button_mirror_pen);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = getWindowManager().getDefaultDisplay();
        // Display size in pixels. displayWidth is also the side of the square base that every page
        // is sized from.
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        ViewUtils.applyDefaults(this);
        // The density converts dp to pixels: at density 2.0, the bars above the page (header and
        // banner, 92 dp) take 184 px, and all bars (140 dp) take 280 px.
        float scale = getResources().getDisplayMetrics().density;
        topBarsHeight = scale * 92f;
        barsHeight = scale * 140f;
        borderScale = scale;
        Bundle bundle = getIntent().getExtras();
        setContentView(R.layout.activity_collage_art);
        FrameLayout fl_sponsor = findViewById(R.id.fml_collage_sponsor);
        AdLoader.loadBanner(this, fl_sponsor, 1);
        fl_sponsor.bringToFront();
        this.circleSizeView = findViewById(R.id.circleSize);
        this.circleSizeView.setShow(false);
        // bundle must hold the extras. The count comes from the requested ids, so the layout grid
        // starts from that count; LoadCollageTask switches the template if some photos fail to
        // load.
        int photoCount = countPhotos(bundle);
        this.headerText = findViewById(R.id.textView_header);
        this.headerText.setTypeface(FontManager.getInstance().typeface);
        this.seekbarEraser = findViewById(R.id.sbEraser);
        // All these bars share seekBarListener, which tells them apart by id.
        this.seekbarEraser.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.applyStyle(this, this.seekbarEraser);
        this.seekbarRound = findViewById(R.id.seekbar_round);
        this.seekbarRound.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.applyStyle(this, this.seekbarRound);
        this.seekbarPadding = findViewById(R.id.seekbar_padding);
        this.seekbarPadding.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.applyStyle(this, this.seekbarPadding);
        this.seekbarSize = findViewById(R.id.seekbar_size);
        this.seekbarSize.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.applyStyle(this, this.seekbarSize);
        this.seekbarBlur = findViewById(R.id.seekbar_collage_blur);
        this.seekbarBlur.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.applyStyle(this, this.seekbarBlur);
        this.seekbarBorder = findViewById(R.id.seekbar_collage_border);
        this.seekbarBorder.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.applyStyle(this, this.seekbarBorder);
        this.seekbarCascadeBlur = findViewById(R.id.seekbar_collage_blur_cascade);
        this.seekbarCascadeBlur.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.applyStyle(this, this.seekbarCascadeBlur);
        this.seekbarCascadeNumber = findViewById(R.id.seekbar_cascade_number);
        this.seekbarCascadeNumber.setOnSeekBarChangeListener(this.seekBarListener);
        ViewUtils.applyStyle(this, this.seekbarCascadeNumber);
        gridRecyclerView = findViewById(R.id.recyclerView_grid);
        this.defaultColor = getResources().getColor(R.color.collage_color_default);
        this.pressedColor = getResources().getColor(R.color.footer_button_color_pressed);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this);
        gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        gridRecyclerView.setLayoutManager(gridLayoutManager);
        // photoCount picks the template row, so it must be from 1 up to
        // FrameTemplates.layoutIcons.length: a count of 3 selects layoutIcons[2], and 0 throws
        // ArrayIndexOutOfBoundsException.
        this.gridAdapter = new GridAdapter(FrameTemplates.layoutIcons[photoCount - 1], new GridAdapter.OnGridItemClickListener() {
            @Override
            public void onItemClick(int position) {
                CollageArtActivity.this.collageView.selectPage(position);
            }
        }, this.defaultColor, this.pressedColor, false, true);
        gridRecyclerView.setAdapter(this.gridAdapter);
        gridRecyclerView.setItemAnimator(new DefaultItemAnimator());
        this.viewFlipper = findViewById(R.id.collage_view_flipper);
        // Child 9 is the empty page shown when no tool is open.
        this.viewFlipper.setDisplayedChild(9);
        RecyclerView patternRecyclerView = findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager patternLayoutManager = new LinearLayoutManager(this);
        patternLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

        colorContainer = findViewById(R.id.color_container);

        patternRecyclerView.setLayoutManager(patternLayoutManager);
        // initPatternPanel creates stickerPanel, so it has to run after colorContainer is found
        // and before the panel's adapter is read.
        initPatternPanel();
        patternRecyclerView.setAdapter(this.stickerPanel.adapter);
        patternRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // initPatternPanel already set up this same view. It is given a fresh horizontal layout
        // manager here.
        this.colorRecyclerView = findViewById(R.id.recyclerView_color);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(this);
        colorLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.colorRecyclerView.setLayoutManager(colorLayoutManager);
        if (DeviceUtils.isTablet(this)) {
            // scroll the footer to its end and back to hint that it scrolls
            final HorizontalScrollView footerScroll = findViewById(R.id.collage_footer_scrollview);
            footerScroll.bringToFront();
            footerScroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 350 ms after posting, once layout has measured the footer, and the
                    // second post returns to the start at 1500 ms.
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
        task.setClickListener(this);
        // Photos load off the main thread. savedInstanceState goes with the extras so that
        // onPostExecute knows whether to restore overlays.
        task.execute(new Bundle[]{bundle, savedInstanceState});
        this.contextDeleteButton = findViewById(R.id.button_collage_context_delete);
        this.screenModeButton = findViewById(R.id.button_collage_screen_mode);
        this.contextCenterButton = findViewById(R.id.button_collage_context_center);
        this.moveButton = findViewById(R.id.button_collage_move);
        this.gridLockButton = findViewById(R.id.button_collage_grid_lock);

        // The pen panel does not need the loaded collage, so it is built now, before loading
        // finishes.
        initPenPanel();
        this.stickerEditLayout = findViewById(R.id.fl_sticker_edit);
        this.eraserContainer = findViewById(R.id.fl_eraser_sticker);
        this.stickerEditOptions = findViewById(R.id.ll_sticker_edit_option);
        this.eraserOptionLayout = findViewById(R.id.ll_sticker_edit_eraser);
        this.transparentOptionLayout = findViewById(R.id.ll_sticker_edit_transparent);
        this.seekbarOpacity = findViewById(R.id.seekbar_sticker_opacity);
        ViewUtils.applyStyle(this, this.seekbarOpacity);
        this.seekbarOpacity.setOnSeekBarChangeListener(this.seekBarListener);
        this.motionBlurLayout = findViewById(R.id.ll_sticker_edit_motion_blur);
        this.blurLayout = findViewById(R.id.ll_sticker_edit_blur);
        this.focalZoomLayout = findViewById(R.id.ll_sticker_edit_focal_zoom);
        this.seekbarMotionBlurDistance = findViewById(R.id.seekbar_sticker_motion_blur_distance);
        this.seekbarMotionBlurDistance.setOnSeekBarChangeListener(this.seekBarListener);
        this.seekbarMotionBlurAngle = findViewById(R.id.seekbar_sticker_motion_blur_angle);
        this.seekbarMotionBlurAngle.setOnSeekBarChangeListener(this.seekBarListener);
        this.seekbarFocalZoomHorizontal = findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        this.seekbarFocalZoomHorizontal.setOnSeekBarChangeListener(this.seekBarListener);
        this.seekbarFocalZoomVertical = findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        this.seekbarFocalZoomVertical.setOnSeekBarChangeListener(this.seekBarListener);
        this.seekbarStickerBlur = findViewById(R.id.seekbar_sticker_blur);
        this.seekbarStickerBlur.setOnSeekBarChangeListener(this.seekBarListener);
    }

    /**
     * Frees bitmap memory: the source photos, every piece, the view's piece bitmaps, the panel's
     * picture and the blur cache. Each step checks for null, so it also runs when loading never
     * finished.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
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
                    for (int k = 0; k < collageView.layoutList.get(i).pieces.length; k++) {
                        if (collageView.layoutList.get(i).pieces[k] != null) {
                            collageView.layoutList.get(i).pieces[k].release();
                        }
                    }
                }
            }
            if (collageView.pieceBitmaps != null) {
                for (int k = 0; k < collageView.pieceBitmaps.length; k++) {
                    if (collageView.pieceBitmaps[k] != null) {
                        if (collageView.pieceBitmaps[k] != null && !collageView.pieceBitmaps[k].isRecycled()) {
                            collageView.pieceBitmaps[k].recycle();
                        }
                        collageView.pieceBitmaps[k] = null;
                    }
                }
            }
        }
        if (stickerPanel != null && stickerPanel.bitmap != null) {
            stickerPanel.bitmap.recycle();
        }

        if (collageView != null) {
            if (collageView.bitmapHelper != null) {
                collageView.bitmapHelper.clear();
            }

        }
    }

    /**
     * Buttons of the sticker edit panel. Each tool button hides the option row and shows its own
     * panel, loaded with the values of editingSticker; each done button reverses that. The eraser
     * buttons use eraserView, which only exists between openEraser and closeEraser.
     */
    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_blur_sticker_done:
                this.stickerEditOptions.setVisibility(View.VISIBLE);
                this.blurLayout.setVisibility(View.GONE);
                return;
            case R.id.btn_eraser_redo:
                this.eraserView.redo();
                return;
            case R.id.btn_eraser_sticker_done:
                // Done keeps the erased result. Back and other clicks close the eraser without
                // applying it.
                closeEraser(true);
                return;
            case R.id.btn_eraser_undo:
                this.eraserView.undo();
                return;
            case R.id.btn_focal_zoom_sticker_done:
                this.stickerEditOptions.setVisibility(View.VISIBLE);
                this.focalZoomLayout.setVisibility(View.GONE);
                return;
            case R.id.btn_motion_blur_sticker_done:
                this.stickerEditOptions.setVisibility(View.VISIBLE);
                this.motionBlurLayout.setVisibility(View.GONE);
                return;
            case R.id.btn_sticker_blur:
                this.stickerEditOptions.setVisibility(View.GONE);
                this.blurLayout.setVisibility(View.VISIBLE);
                // BlurUtils turns the sticker's blur radius into bar progress, and the
                // SeekBarChangeListener converts back with toBlurRadius.
                this.seekbarStickerBlur.setProgress(BlurUtils.toProgress(this.editingSticker.getBlurSticker()));
                return;
            case R.id.btn_sticker_eraser:
                openEraser();
                return;
            case R.id.btn_sticker_eraser_hardness:
                // The seek bar animates from its current value to the eraser's hardness. The
                // hardness button is then shown black and bold, and the size button in secondary
                // colour and normal.
                animateEraserSeekBar(seekbarEraser.getProgress(), eraserView.getHardness());
                eraserMode = eraserHardnessMode;
                ((Button) findViewById(R.id.btn_sticker_eraser_hardness)).setTextColor(getResources().getColor(R.color.black));
                ((Button) findViewById(R.id.btn_sticker_eraser_size)).setTextColor(getResources().getColor(R.color.textColorSecondary));
                ((Button) findViewById(R.id.btn_sticker_eraser_hardness)).setTypeface(null, Typeface.BOLD);
                ((Button) findViewById(R.id.btn_sticker_eraser_size)).setTypeface(null, Typeface.NORMAL);
                return;
            case R.id.btn_sticker_eraser_size:
                animateEraserSeekBar(seekbarEraser.getProgress(), eraserView.getSizeEraser());
                eraserMode = this.eraserSizeMode;
                ((Button) findViewById(R.id.btn_sticker_eraser_hardness)).setTextColor(getResources().getColor(R.color.textColorSecondary));
                ((Button) findViewById(R.id.btn_sticker_eraser_size)).setTextColor(getResources().getColor(R.color.black));
                ((Button) findViewById(R.id.btn_sticker_eraser_hardness)).setTypeface(null, Typeface.NORMAL);
                ((Button) findViewById(R.id.btn_sticker_eraser_size)).setTypeface(null, Typeface.BOLD);
                return;
            case R.id.btn_sticker_focal_zoom:
                this.stickerEditOptions.setVisibility(View.GONE);
                this.focalZoomLayout.setVisibility(View.VISIBLE);
                // The horizontal focal zoom is shown on seekbarFocalZoomHorizontal and the vertical on
                // seekbarFocalZoomVertical.
                this.seekbarFocalZoomHorizontal.setProgress(this.editingSticker.getFocalZoomHorizontal());
                this.seekbarFocalZoomVertical.setProgress(this.editingSticker.getFocalZoomVertical());
                return;
            case R.id.btn_sticker_motion_blur:
                this.stickerEditOptions.setVisibility(View.GONE);
                this.motionBlurLayout.setVisibility(View.VISIBLE);
                // The sticker stores distance and angle as floats and the bar holds tenths, so 2.5
                // shows as 25. onStopTrackingTouch divides by 10 again.
                int distance = (int) (this.editingSticker.getMotionBlurDistance() * 10.0f);
                this.seekbarMotionBlurDistance.setProgress(distance);
                this.seekbarMotionBlurDistance.setMax(50);
                int angle = (int) (this.editingSticker.getMotionBlurAngle() * 10.0f);
                this.seekbarMotionBlurAngle.setProgress(angle);
                this.seekbarMotionBlurAngle.setMax(50);
                return;
            case R.id.btn_sticker_transparent:
                this.stickerEditOptions.setVisibility(View.GONE);
                this.transparentOptionLayout.setVisibility(View.VISIBLE);
                // The opacity bar shows the sticker alpha directly, and the listener writes each
                // change back while dragging.
                this.seekbarOpacity.setProgress(this.editingSticker.getBitmapAlpha());
                return;
            case R.id.btn_transparent_sticker_done:
                this.stickerEditOptions.setVisibility(View.VISIBLE);
                this.transparentOptionLayout.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    /**
     * Stores the lock state on every pause. commit writes synchronously, so the value is on disk
     * before onPause returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putBoolean("is_grid_locked2", gridLocked);
        edit.commit();
    }

    /**
     * Runs after onCreate, possibly before LoadCollageTask has built the views. If
     * stickerViewContainer is still null, it repeats the setup that onPostExecute does (stacking
     * order, hidden warnings, hierarchy listener) so that overlays can be restored into the
     * container now.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (this.overlayHelper == null) {
            this.overlayHelper = new OverlayHelper();
        }

        if (this.popupHelper == null) {
            this.popupHelper = new PopupHelper();
        }

        if (this.stickerViewContainer == null) {
            this.stickerViewContainer = findViewById(R.id.sticker_view_container);
            this.stickerViewContainer.bringToFront();
            this.stickerViewContainer.setOnHierarchyChangeListener(new DecorateHierarchyListener());
            findViewById(R.id.collage_footer_container).bringToFront();
            if(this.viewFlipper == null) {
                this.viewFlipper = findViewById(R.id.collage_view_flipper);
            }

            if(this.viewFlipper != null) {
                this.viewFlipper.bringToFront();
            }

            View header = findViewById(R.id.collage_header);
            if(header != null) {
                header.bringToFront();
            }

            if(this.contextMenu == null) {
                this.contextMenu = findViewById(R.id.collage_context_menu);
            }

            if(this.contextMenu != null) {
                this.contextMenu.bringToFront();
            }

            this.swapWarning = findViewById(R.id.select_image_swap);
            if (this.swapWarning != null) {
                this.swapWarning.bringToFront();
                this.swapWarning.setVisibility(View.INVISIBLE);
            }

            this.filterWarning = findViewById(R.id.select_image_filter);
            if (this.filterWarning != null) {
                this.filterWarning.bringToFront();
                this.filterWarning.setVisibility(View.INVISIBLE);
            }
        }
        if (this.overlayHelper != null) {
            // The activity itself is the host passed to restoreState. Restored text items go into
            // the container named by textContainerId.
            this.overlayHelper.restoreState(this, savedInstanceState, this.stickerViewContainer, this.textContainerId, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Overlay state is written before the superclass saves. Nothing is saved while
        // overlayHelper is null.
        if (this.overlayHelper != null) {
            this.overlayHelper.saveState(outState, this.stickerViewContainer, null);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the lock state on the button. While locked, the fit context button is hidden so that
     * action is not offered.
     */
    public void updateLockButton() {
        if (gridLocked) {
            gridLockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        } else {
            gridLockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.VISIBLE);
        }
    }

    // The buttons are looked up once and cached in ratio order. position must be 0 to 10, or the
    // array access throws. ratioButtonCount must equal the number of entries filled here, or the
    // loop dereferences null.
    public final void highlightRatioButton(int position) {

        if (this.ratioButtons == null) {
            this.ratioButtons = new Button[ratioButtonCount];
            this.ratioButtons[0] = findViewById(R.id.button11);
            this.ratioButtons[1] = findViewById(R.id.button21);
            this.ratioButtons[2] = findViewById(R.id.button12);
            this.ratioButtons[3] = findViewById(R.id.button32);
            this.ratioButtons[4] = findViewById(R.id.button23);
            this.ratioButtons[5] = findViewById(R.id.button43);
            this.ratioButtons[6] = findViewById(R.id.button34);
            this.ratioButtons[7] = findViewById(R.id.button45);
            this.ratioButtons[8] = findViewById(R.id.button57);
            this.ratioButtons[9] = findViewById(R.id.button169);
            this.ratioButtons[10] = findViewById(R.id.button916);
        }

        for (int i = 0; i < ratioButtonCount; i++) {
            this.ratioButtons[i].setBackgroundResource(R.drawable.crop_border);
        }
        // All buttons were reset to the plain border above, so exactly one ends up selected.
        this.ratioButtons[position].setBackgroundResource(R.drawable.crop_border_selected);
    }

    // The tab is reset to 0 first, and each branch then re-highlights its own index. A position
    // outside 0 to 8 and 10 leaves tab 0 highlighted and the page unchanged. rightToLeftIn with
    // rightToLeftOut marks a forward move, and leftToRightIn with leftToRightOut marks a backward
    // one.
    public void showPage(int position) {
        if (this.viewFlipper != null) {
            updateTabButtons(0);
            int prev = this.viewFlipper.getDisplayedChild();
            // The colour list is hidden unless the flipper was on child 1.
            if (prev != 1) {
                hideColorContainer();
            }

            if(position == 0) {
                // Returns without animating when the page is already shown; tab 0 keeps the
                // highlight from the reset above.
                if (prev == 0) {
                    return;
                }
                this.viewFlipper.setInAnimation(this.leftToRightIn);
                this.viewFlipper.setOutAnimation(this.leftToRightOut);
                this.viewFlipper.setDisplayedChild(0);
            }else if ( position == 1) {
                updateTabButtons(1);
                if (prev == 1) {
                    return;
                }
                // Coming from child 0 slides forward; from any higher child it slides back.
                if (prev == 0) {
                    this.viewFlipper.setInAnimation(this.rightToLeftIn);
                    this.viewFlipper.setOutAnimation(this.rightToLeftOut);
                }else {
                    this.viewFlipper.setInAnimation(this.leftToRightIn);
                    this.viewFlipper.setOutAnimation(this.leftToRightOut);
                }

                this.viewFlipper.setDisplayedChild(1);
            }else if (position == 2) {
                updateTabButtons(2);
                if (prev == 2) {
                    return;
                }
                // From child 0 or 1 the move counts as forward; from any higher child it counts as
                // backward.
                if (prev != 0 && prev != 1) {
                    this.viewFlipper.setInAnimation(this.leftToRightIn);
                    this.viewFlipper.setOutAnimation(this.leftToRightOut);
                } else {
                    this.viewFlipper.setInAnimation(this.rightToLeftIn);
                    this.viewFlipper.setOutAnimation(this.rightToLeftOut);
                }
                this.viewFlipper.setDisplayedChild(2);
            }else if (position == 3) {
                updateTabButtons(3);
                if (prev == 3) {
                    return;
                }
                if (prev > 3) {
                    this.viewFlipper.setInAnimation(this.leftToRightIn);
                    this.viewFlipper.setOutAnimation(this.leftToRightOut);
                } else {
                    this.viewFlipper.setInAnimation(this.rightToLeftIn);
                    this.viewFlipper.setOutAnimation(this.rightToLeftOut);
                }
                this.viewFlipper.setDisplayedChild(3);
            }
            else if(position == 4) {
                updateTabButtons(4);
                if(prev == 4) {
                    return;
                }
                // Pages 4 to 8 use one rule: from a lower child forward, otherwise backward.
                // Opening any of them from the empty page (child 9) therefore slides backward.
                if (prev < 4) {
                    this.viewFlipper.setInAnimation(this.rightToLeftIn);
                    this.viewFlipper.setOutAnimation(this.rightToLeftOut);
                } else {
                    this.viewFlipper.setInAnimation(this.leftToRightIn);
                    this.viewFlipper.setOutAnimation(this.leftToRightOut);
                }

                this.viewFlipper.setDisplayedChild(4);
            }
            else if(position == 5) {
                updateTabButtons(5);
                if(prev == 5) {
                    return;
                }

                if (prev < 5) {
                    this.viewFlipper.setInAnimation(this.rightToLeftIn);
                    this.viewFlipper.setOutAnimation(this.rightToLeftOut);
                } else {
                    this.viewFlipper.setInAnimation(this.leftToRightIn);
                    this.viewFlipper.setOutAnimation(this.leftToRightOut);
                }

                this.viewFlipper.setDisplayedChild(5);
            }
            else if(position == 6) {
                updateTabButtons(6);
                if(prev == 6) {
                    return;
                }
                if (prev < 6) {
                    this.viewFlipper.setInAnimation(this.rightToLeftIn);
                    this.viewFlipper.setOutAnimation(this.rightToLeftOut);
                } else {
                    this.viewFlipper.setInAnimation(this.leftToRightIn);
                    this.viewFlipper.setOutAnimation(this.leftToRightOut);
                }

                this.viewFlipper.setDisplayedChild(6);
            }
            else if(position == 7) {
                updateTabButtons(7);
                if(prev == 7) {
                    return;
                }

                if (prev < 7) {
                    this.viewFlipper.setInAnimation(this.rightToLeftIn);
                    this.viewFlipper.setOutAnimation(this.rightToLeftOut);
                } else {
                    this.viewFlipper.setInAnimation(this.leftToRightIn);
                    this.viewFlipper.setOutAnimation(this.leftToRightOut);
                }

                this.viewFlipper.setDisplayedChild(7);
            }
            else if(position == 8) {
                updateTabButtons(8);
                if(prev == 8) {
                    return;
                }

                if (prev < 8) {
                    this.viewFlipper.setInAnimation(this.rightToLeftIn);
                    this.viewFlipper.setOutAnimation(this.rightToLeftOut);
                } else {
                    this.viewFlipper.setInAnimation(this.leftToRightIn);
                    this.viewFlipper.setOutAnimation(this.leftToRightOut);
                }

                this.viewFlipper.setDisplayedChild(8);
            }
            // page 10 is shown by the flipper's child 9
            if (position == 10) {
                updateTabButtons(-1);
                // Only a real change animates. Closing while already on the empty page just clears
                // the highlight.
                if (prev != 9) {
                    this.viewFlipper.setInAnimation(this.rightToLeftIn);
                    this.viewFlipper.setOutAnimation(this.rightToLeftOut);
                    this.viewFlipper.setDisplayedChild(9);
                }
            }
        }
    }


    // Page 10 clears the open tab's button id to -1. Every other page keeps buttonId, so a second
    // click on the same button returns to page 10.
    public void setPageWithIndex(int page, int buttonId) {
        if (page == 10) {
            this.openTabButtonId = -1;
        } else {
            this.openTabButtonId = buttonId;
        }
        showPage(page);
    }


    // Highlights one tab and clears the one highlighted before, which is tracked in highlightedTab.
    // index must be -1 to 9, where -1 clears the highlight. TAB_ICONS_SELECTED and TAB_ICONS are
    // indexed in the same order as tabButtons.
    public final void updateTabButtons(int index) {
        if (this.tabButtons == null) {
            this.tabButtons = new Button[10];
            this.tabButtons[0] = findViewById(R.id.button_collage_layout);
            this.tabButtons[1] = findViewById(R.id.button_mirror_sticker);
            this.tabButtons[2] = findViewById(R.id.button_collage_background);
            this.tabButtons[3] = findViewById(R.id.button_collage_custom);
            this.tabButtons[4] = findViewById(R.id.button_collage_ratio);
            this.tabButtons[5] = findViewById(R.id.button_collage_blur);
            this.tabButtons[6] = findViewById(R.id.button_collage_cascade);
            this.tabButtons[7] = findViewById(R.id.button_collage_border);
            this.tabButtons[8] = findViewById(R.id.button_mirror_pen);
            this.tabButtons[9] = findViewById(R.id.button_mirror_text);
        }
        // The previous highlight goes back to its normal icon before the new one is set.
        if (this.highlightedTab >= 0) {
            Button btn = this.tabButtons[this.highlightedTab];
            Drawable icon = ContextCompat.getDrawable(this, TAB_ICONS[this.highlightedTab]);
            btn.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
        if (index >= 0) {
            Button selectedBtn = this.tabButtons[index];
            Drawable selectedIcon = ContextCompat.getDrawable(this, TAB_ICONS_SELECTED[index]);
            selectedBtn.setCompoundDrawablesWithIntrinsicBounds(null, selectedIcon, null, null);
        }
        this.highlightedTab = index;
        // The lock button is refreshed with the plain lock icons on every tab change, while
        // updateLockButton uses the selected icons.
        if (gridLocked) {
            this.gridLockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked, 0, 0);
        } else {
            this.gridLockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock, 0, 0);
        }
        // the pen tab (index 8) draws on the canvas
        if (index == 8) {
            canvasContainer.setOnTouchListener(penTouchListener);
            Log.e("pentouch", "pentouch");
        } else  {
            canvasContainer.setOnTouchListener(null);
            Log.e("pentouch", "null");
        }
    }
    /**
     * Called by LoadCollageTask in fit mode to hide the layout and custom tabs, the swap, fit,
     * centre and delete buttons, and the grid lock.
     */
    public final void hideContextButtons() {
        findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        findViewById(R.id.button_collage_custom).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_center).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        gridLockButton.setVisibility(View.GONE);
    }

    // The collage page is set to 45 and the size seek bar to 45 together, so the two stay in step.
    // shapeMode takes precedence over fitMode when choosing the page shown next.
    public final void showSinglePhotoTools() {
        // With one photo, the corner and spacing bars and the delete and swap buttons are hidden;
        // showDeleteImageDialog refuses to delete the last image anyway.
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
            this.collageView.applyScale(0, this.collageView.scaleMatrix, 45, false);
            if (this.seekbarSize != null) {
                this.seekbarSize.setProgress(45);
            }
        }
        this.collageView.loadBackground(this.blurRadius, false);
        if (this.shapeMode) {
            showPage(0);
        } else if (!this.fitMode) {
            showPage(3);
        }
        if (this.borderScale <= 0.0f) {
            this.borderScale = 1.0f;
        }
        // baseScale is 9 divided by the density: 4.5 at density 2.
        GridConfig.baseScale = 9.0f / this.borderScale;
    }

    // Shows a centered toast for the given zoom or pan limit code.
    public void showLimitToast(int type) {
        // Any other code (0: the action was applied) leaves msg null and shows no toast.
        String msg = null;
        switch (type) {
            case CollagePiece.LIMIT_MAX_ZOOM:
                msg = getString(R.string.collage_lib_maximum_zoom);
                break;
            case CollagePiece.LIMIT_MIN_ZOOM:
                msg = getString(R.string.collage_lib_minimum_zoom);
                break;
            case CollagePiece.LIMIT_LEFT:
                msg = getString(R.string.collage_lib_max_left);
                break;
            case CollagePiece.LIMIT_RIGHT:
                msg = getString(R.string.collage_lib_max_right);
                break;
            case CollagePiece.LIMIT_TOP:
                msg = getString(R.string.collage_lib_max_top);
                break;
            case CollagePiece.LIMIT_BOTTOM:
                msg = getString(R.string.collage_lib_max_bottom);
                break;
        }
        if (msg != null) {
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    /**
     * Renders and saves the current page off the main thread while a progress dialog shows. The
     * first argument is saveMode: 0 and 4 show a saved toast (4 also finishes), 1 sends the file
     * with a share intent, and 3 passes through AdLoader.show and then opens the save and share
     * screen. myClickHandler uses 3.
     */
    public class SaveImageTask extends AsyncTask<Object, Object, Object> {
        public ProgressDialog progressDialog;
        public int saveMode = 0;
        public String path = null;

        public SaveImageTask() {
        }

        @Override
        public Object doInBackground(Object... params) {
            if (params != null) {
                saveMode = (Integer) params[0];
            }
            // The path is null when writing the file failed.
            path = collageView.saveImage(displayWidth, displayHeight);
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            try {
                // Exceptions from closing the dialog are ignored so that the result handling below
                // still runs.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
            }
            switch (saveMode) {
                case 0:
                case 4:
                    super.onPostExecute(result);
                    Toast toast = Toast.makeText(CollageArtActivity.this, String.format(getString(R.string.save_image_message), new Object[]{getString(R.string.directory)}), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    if (saveMode == 4) {
                        CollageArtActivity.this.finish();
                        break;
                    }
                    break;
                case 1:
                    super.onPostExecute(result);
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setType("image/jpeg");
                        // Without a path nothing is sent, and control reaches the break after the
                        // try.
                        if (path != null) {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                            startActivity(intent);
                            break;
                        }
                    } catch (Exception e2) {
                        Toast errorToast = Toast.makeText(CollageArtActivity.this, R.string.save_image_lib_no_email_app, Toast.LENGTH_LONG);
                        errorToast.setGravity(Gravity.CENTER, errorToast.getXOffset() / 2, errorToast.getYOffset() / 2);
                        errorToast.show();
                        break;
                    }
                    break;
                case 3:
                    AdLoader.show(CollageArtActivity.this, new AdCallback() {
                        @Override
                        public void onComplete() {
                            Intent intent = new Intent(CollageArtActivity.this, SaveAndShareActivity.class);
                            if (path != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("KEY_CHOOSE", path);
                                intent.putExtras(bundle);
                                // onActivityResult has no branch for request code 1543, so the
                                // result of that screen is ignored.
                                startActivityForResult(intent, 1543);
                            }
                        }
                    });

                default:
                    break;
            }
            // One scan for every mode that saved a file.
            if (path != null) {
                new MediaScanner(getApplicationContext(), new File(path), null);
            }
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(CollageArtActivity.this);
            progressDialog.setMessage(getString(R.string.save_image_lib_saving_message));
            progressDialog.show();
        }
    }

    // Removes the most recently added drawing layer.
    public final void undoStroke() {
        // Clamp first so get() never reads past the list; each removal adds one to redoCount.
        if (drawingIndex > drawingViews.size())
            drawingIndex = drawingViews.size();
        if (drawingIndex > 0) {
            drawingIndex--;
            // The layer stays in drawingViews, so redoStroke can add it back.
            canvasContainer.removeView(drawingViews.get(drawingIndex));
            canvasContainer.invalidate();
            redoCount++;
        }
    }

    /**
     * One pen layer. Finished strokes are drawn into a bitmap the size of the view; onDraw paints
     * that bitmap, the stroke in progress with penPaint, and a 30 px circle at the last point
     * while a stroke is being drawn.
     */
    public class DrawingView extends View {
        public int getxLeft() {
            return xLeft;
        }

        public void setxLeft(int xLeft) {
            this.xLeft = xLeft;
        }

        /**
         * Defaults to 0; saveImage draws the layer's drawing cache at this x position.
         */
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
            // strokePaint only outlines the circle at the finger, in thin blue; the stroke itself
            // uses penPaint.
            strokePaint.setColor(Color.BLUE);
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

        /**
         * Smooths the line with quadratic segments and skips moves under 4 px on both axes. For
         * example, with the last point (0, 0) and a new point (10, 0), a curve controlled at (0,
         * 0) is added that ends at (5, 0), and (10, 0) becomes the last point.
         */
        public final void addSmoothPoint(float x, float y) {
            final float deltaX = Math.abs(x - lastX);
            final float deltaY = Math.abs(y - lastY);

            if (deltaX >= 4
                    ||
                    deltaY >= 4) {
                strokePath.quadTo(
                        // previous point is the control point
                        lastX,
                        lastY,

                        // midpoint between previous and new point ends the segment
                        (x + lastX) / 2,
                        (y + lastY) / 2);

                // remember the touch point for the next segment
                lastX = x;
                lastY = y;

                circlePath.reset();
                circlePath.addCircle(lastX, lastY, 30, Path.Direction.CW);
            }
        }

        /**
         * A new stroke clears the live path and starts it at the down point, which is also the
         * reference for the 4 px check.
         */
        public final void beginPath(float x, float y) {
            strokePath.reset();
            strokePath.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        /**
         * Ends the path at the last recorded point, bakes it into the buffer with penPaint and
         * clears the live path, so onDraw then shows it only through the bitmap. Before
         * onSizeChanged there is no buffer, and the stroke is not kept.
         */
        public final void finishPath() {
            strokePath.lineTo(lastX, lastY);

            circlePath.reset();

            if (bufferCanvas != null) {
                bufferCanvas.drawPath(strokePath, CollageArtActivity.this.penPaint);
            }

            strokePath.reset();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The buffer is created in onSizeChanged, which runs when the view is first laid out,
            // before it is first drawn.
            canvas.drawBitmap(buffer, 0, 0, bitmapPaint);
            canvas.drawPath(strokePath, CollageArtActivity.this.penPaint);
            canvas.drawPath(circlePath, strokePaint);
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Each size change replaces the buffer with an empty one.
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
        }

    }

    /**
     * Loads the photos in doInBackground and builds the editor in onPostExecute. The inputs are
     * the intent extras and savedInstanceState, in that order. The dialog cannot be cancelled, so
     * the user waits for loading to finish.
     */
    public class LoadCollageTask extends AsyncTask<Bundle, Void, Void> {
        public Bundle params;
        public ProgressDialog progressDialog;
        public int photoCount;
        public Bundle savedInstanceState;
        public View.OnClickListener clickListener;
        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(CollageArtActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.collage_lib_loading_message));
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Bundle... data) {
            int filterIndex = 0;
            params = data[0];
            savedInstanceState = data[1];

            // get parameters from intent
            fitMode = params.getBoolean("is_scrap_book", false);
            shapeMode = params.getBoolean("is_shape", false);
            long[] selectedPhotoIds = params.getLongArray("photo_id_list");
            int[] photoOrientations = params.getIntArray("photo_orientation_list");

            // compute photo count and get photo
            photoCount = 0;
            if (selectedPhotoIds != null) {
                // get image from MediaStore's id
                photoCount = selectedPhotoIds.length;
                bitmaps = new Bitmap[photoCount];
                // maxSize starts at 3, or at the photo count when that is larger, before
                // computeMaxSize derives the decode size from it and 1500.
                int maxSize = 3;
                if (photoCount >= 3) maxSize = photoCount;

                // shrink bitmap
                maxSize = BitmapUtils.computeMaxSize(CollageArtActivity.this, maxSize, 1500);
                int fail = 0;
                for (int i = 0; i < photoCount; i++) {
                    Bitmap bitmap = BitmapUtils.loadFromMediaStore(CollageArtActivity.this, selectedPhotoIds[i],
                            photoOrientations[i], maxSize, fitMode);
                    if (bitmap != null) {
                        bitmaps[i] = bitmap;
                    } else {
                        fail++;
                    }
                }
                // Failed decodes are left out: ids a, b, c with b failing give bitmaps [A, C] and
                // a count of 2.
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
                    photoCount = 1;
                    bitmaps = new Bitmap[photoCount];
                    int maxSize = 3;
                    if (photoCount >= 3) maxSize = photoCount;

                    // shrink bitmap
                    maxSize = BitmapUtils.computeMaxSize(CollageArtActivity.this, maxSize, 1500);
                    bitmaps[0] = BitmapUtils.decodeFile(imagePath, maxSize, fitMode);
                    // The orientation list is optional for a path; without it the image stays as
                    // decoded.
                    if (photoOrientations != null) {
                        // adjust orientation
                        bitmaps[0] = BitmapUtils.rotate(bitmaps[0], photoOrientations[0]);
                    }
                }
            }

            // load image adjustment filters
            itemFilters = new FilterItem[photoCount];
            // One filter per loaded photo, so itemFilters and bitmaps have the same length.
            while (filterIndex < itemFilters.length) {
                itemFilters[filterIndex] = new FilterItem();
                filterIndex++;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // dismiss the progress dialog
            try {

                progressDialog.dismiss();
            } catch (Exception exception) {
            }
            // check number of selected photo
            if (photoCount <= 0 ) {
                // With no photos (no ids and no path, or every id failing to decode) the activity
                // shows an error and finishes.
                Toast info = Toast.makeText(CollageArtActivity.this,
                        R.string.collage_loading_error_message, Toast.LENGTH_LONG);
                info.setGravity(Gravity.CENTER, info.getXOffset() / 2, info.getYOffset() / 2);
                info.show();
                finish();
                return;
            }

            // preset grid border option
            if(!fitMode) {
                // The stored lock state is only used outside fit mode; the current static value is
                // the default.
                gridLocked = PreferenceManager.getDefaultSharedPreferences(CollageArtActivity.this)
                        .getBoolean("is_grid_locked2", gridLocked);
                updateLockButton();
            }
            // Templates are indexed by photo count minus one, so 4 photos use layoutIcons[3].
            int[] template = FrameTemplates.layoutIcons[bitmaps.length - 1];
            // A reference comparison. The adapter only changes when a different template row is
            // chosen, for example when failed decodes lowered the count.
            if (template != gridAdapter.currentTemplate) {
                gridAdapter.setTemplate(template);
                gridAdapter.refresh();
            }
            if(fitMode) {
                pieceDeleteIcon = BitmapFactory.decodeResource(
                        getResources(), R.drawable.ic_delete);
                pieceScaleIcon = BitmapFactory.decodeResource(
                        getResources(), R.drawable.ic_zoom);
            }
            // load border effect
            if(fitMode) {
                borderDrawable = (NinePatchDrawable) ContextCompat.getDrawable(
                        CollageArtActivity.this, R.drawable.shadow_7);
            }

            // initiate collage view for display
            collageView = new CollageView(CollageArtActivity.this, displayWidth, displayHeight);
            // canvasContainer holds the pen layers. It has the display size and is added after
            // collageView, so it lies above it.
            canvasLayout = findViewById(R.id.collage_main_layout);
            canvasContainer = new FrameLayout(CollageArtActivity.this);
            canvasContainer.setLayoutParams(new FrameLayout.LayoutParams(displayWidth,
                    displayHeight));
            canvasContainer.setDrawingCacheEnabled(true);
            canvasContainer.bringToFront();
            canvasLayout.addView(collageView);
            canvasLayout.addView(canvasContainer);

            // load animate
            rightToLeftIn = AnimationUtils.loadAnimation(
                    CollageArtActivity.this, R.anim.slide_right_to_left_for_start);
            rightToLeftOut = AnimationUtils.loadAnimation(
                    CollageArtActivity.this, R.anim.slide_right_to_left_for_exit);
            leftToRightIn = AnimationUtils.loadAnimation(
                    CollageArtActivity.this, R.anim.slide_left_to_right_for_start);
            leftToRightOut = AnimationUtils.loadAnimation(
                    CollageArtActivity.this, R.anim.slide_left_to_right_for_exit);

            // Set collage's view click listener
            collageView.setOnClickListener(clickListener);
            // A single photo refreshes the canvas directly. Several photos reset the blur radius
            // to 0 instead.
            if(photoCount == 1) {
                showSinglePhotoTools();
            } else {
                // With radius 0, loadBackground uses a picked picture as it is instead of blurring
                // it.
                blurRadius = 0;
            }
            if(fitMode) {
                hideContextButtons();
            }

            // load sticker frame
            FrameLayout frame = findViewById(R.id.fml_collage_sticker_shop_container);
            ViewGroup.LayoutParams params = frame.getLayoutParams();
            // The shop container height comes from DeviceUtils, and its width fills the parent.
            params.height = DeviceUtils.getShopContainerHeight();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            frame.setLayoutParams(params);
            showShopFragment();

            stickerViewContainer = findViewById(R.id.sticker_view_container);
            stickerViewContainer.bringToFront();
            findViewById(R.id.collage_footer_container).bringToFront();

            // init viewFlipper
            if (viewFlipper == null) {
                viewFlipper = findViewById(R.id.collage_view_flipper);
            }
            viewFlipper.bringToFront();
            findViewById(R.id.collage_header).bringToFront();
            CollageArtActivity.this.contextMenu = findViewById(R.id.collage_context_menu);
            CollageArtActivity.this.contextMenu.bringToFront();
            CollageArtActivity.this.swapWarning = findViewById(R.id.select_image_swap);
            CollageArtActivity.this.swapWarning.bringToFront();
            CollageArtActivity.this.swapWarning.setVisibility(View.INVISIBLE);
            CollageArtActivity.this.filterWarning = findViewById(R.id.select_image_filter);
            CollageArtActivity.this.filterWarning.bringToFront();
            CollageArtActivity.this.filterWarning.setVisibility(View.INVISIBLE);

            // From here on, every DecorateView added to the container gets the touch-up hook.
            stickerViewContainer.setOnHierarchyChangeListener(new DecorateHierarchyListener());

            CollageArtActivity.this.lineColorPicker = findViewById(R.id.line_color_picker);
            // The line colour picker starts on white; changes go to ColorChangeListener, which
            // stores them in GridConfig.
            CollageArtActivity.this.lineColorPicker.setColors(ColorPalette.colors);
            lineColorPicker.setSelectedColor(Color.WHITE);
            lineColorPicker.setOnColorChangedListener(new ColorChangeListener());

            findViewById(textContainerId).bringToFront();
            // load instance state helper

            overlayHelper = new OverlayHelper();
            findViewById(stickerContainerId).bringToFront();
            popupHelper = new PopupHelper();

            // restore stored instance if it exists
            if (savedInstanceState != null) {
                // The bundle argument is null here; the real bundle is given to restoreState in
                // onRestoreInstanceState.
                overlayHelper.restoreState(CollageArtActivity.this, null, stickerViewContainer, textContainerId, null);
                popupHelper.restore(CollageArtActivity.this, stickerViewContainer);
            }
        }

        /**
         * Returns the task so calls can be chained. It must be called before execute, because
         * onPostExecute reads the listener.
         */
        public LoadCollageTask setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public class ColorChangeListener implements OnColorChangedListener {

            @Override
            public void onColorChanged(int color) {
                // GridConfig.lineColor is static, so the colour is shared by everything that draws
                // grid lines. The view only redraws if it has been created.
                GridConfig.lineColor = color;
                if (collageView != null) {
                    collageView.invalidate();
                }
            }
        }
    }

    /**
     * Receives background picks from StickerPanel: pattern tiles become a repeating shader, solid
     * colours replace the shader, and a whole picture becomes the blurred background image.
     */
    public class CollageImageListener implements StickerPanel.StickerListener {

        @Override
        public void onLoadStarted() {
            // Mode 0 while loading and mode 1 after loading finishes. onItemLoaded and
            // onColorPicked expect collageView to exist already.
            collageView.backgroundMode = 0;
        }

        @Override
        public void onItemLoaded(int number, Bitmap bitmap) {
            collageView.setBitmapShader(number, bitmap);
        }

        @Override
        public void onLoadFinished(Bitmap bitmap) {
            if(bitmap != null) {
                if (collageView == null) {
                    // Without a collage view yet, the CollageView constructor picks the picture up
                    // later through this flag.
                    backgroundPending = true;
                } else {
                    backgroundPending = false;
                }
                if (collageView != null && collageView.backgroundImage != null) {
                    // The previous cache is recycled before loadBackground, so nothing may still draw
                    // the old backgroundImage after this point.
                    collageView.backgroundImage.recycle();
                }
                if (collageView != null) {
                    // The bitmap argument is only checked for null. loadBackground reads the
                    // picture from stickerPanel.bitmap.
                    collageView.loadBackground(blurRadius, false);
                    collageView.backgroundMode = 1;
                    collageView.invalidate();
                }
            }
        }

        @Override
        public void onColorPicked(int color) {
            collageView.setSolidColor(color);
        }
    }

    /**
     * Draws and edits the collage. layoutList holds one CollageLayout per template page, each with
     * one CollagePiece per photo, and pageIndex picks the page shown. Grid mode draws cells in a
     * layer under scaleMatrix and adds draggable dividers from dividerSets; fit mode draws freely
     * placed pieces with handles, pinch and rotation. The background comes from shaderPaint (mode
     * 0), a blurred picture (1) or that picture with nested copies (2). saveImage draws the page
     * again, with overlays, at output size.
     */
    public class CollageView extends View {
        public Bitmap arrowBitmap;
        public float rotationAngle;
        public float spacingValue;
        public float cornerRadius;
        public Bitmap[] pieceBitmaps;
        public int pageWidth;
        public Bitmap backBitmap;
        public Bitmap backgroundImage;
        public BitmapCache bitmapHelper;
        public float[] matrixValues;
        public CollagePiece currentPiece;
        public Matrix pageMatrix;
        public float minScale = 0.1F;
        public RectF leftBand = new RectF();
        /**
         * Current page in layoutList; selectPage wraps it into range.
         */
        public int pageIndex;
        /**
         * Frame at which sizeForFrame starts counting down: 16 with maxIndex 31.
         */
        public int turnIndex;
        /**
         * Size bar value when a divider was grabbed; the bounce frames add to it.
         */
        public int startSize;
        /**
         * 0 fills the page with shaderPaint, 1 draws the blurred picture, and 2 draws it with
         * cascadeCount nested copies.
         */
        public int backgroundMode;
        public RectF topBand = new RectF();
        public Rect dirtyRect;
        public RectF[] cascadeRects;
        public int frameIndex;
        /**
         * Page zoom. onDraw applies it in grid mode, and buildSelectionMatrix adds it to the photo
         * matrix.
         */
        public Matrix scaleMatrix;
        public boolean flagLocked;
        /**
         * True while a fit-mode rotation sits at a right angle; drawFit receives it.
         */
        public boolean snapping;
        public ArrayList<DividerSet> dividerSets;
        /**
         * Scale last computed by applyScale; saveImage uses it as the page zoom of the output.
         */
        public float pageScale;
        /**
         * scaleMatrix as it was when a divider was grabbed, put back when the bounce animation
         * ends.
         */
        public Matrix savedScaleMatrix;
        public float pinchScale;
        public Paint highlightPaint;
        public Paint borderPaint;
        public Rect clipRect;
        /**
         * Index of the selected piece on the current page, or -1.
         */
        public int selectedPiece;
        public List<CollageLayout> layoutList;
        /**
         * Shortest piece side of each page, index-aligned with layoutList. Spacing, zoom and the
         * divider gap all scale with it.
         */
        public ArrayList<Float> pageMinSides;
        public long animStartTime;
        public float[] scratchPoint;
        /**
         * Id of the pointer whose movement drives dragging; POINTER_UP switches it to the
         * remaining finger.
         */
        public int lastPointerId;
        public PointF lastPoint;
        public int offsetX;
        public int offsetY;
        public RectF bottomBand = new RectF();
        public RectF fitRect;
        public GestureDetectorCompat gestureDetector;
        public ScaleGestureDetector scaleDetector;
        public Bitmap overlayBitmap;
        public int maxIndex;
        /**
         * The ScrollAnimator posted by prepareScroll. It is removed before each new post, so only
         * one runs at a time.
         */
        public Runnable pendingScroll;
        public int animDurationMs;
        public Matrix tempMatrix;
        /**
         * Size in use before switching to viewMode 1, restored when mode 0 comes back.
         */
        public int savedZoomIndex;
        public Paint backgroundPaint;
        public Paint handlePaint;
        public Paint shaderPaint;
        /**
         * Radius of the divider handles, replaced in the constructor by viewWidth / 29, which is
         * about 37 px at 1080.
         */
        public float handleSize;
        public ScaleState.Listener rotationListener;
        /**
         * 0 is the 1:1 base and 1 the ratio of the first photo; toggleMode switches between them.
         */
        public int viewMode;
        public int viewWidth;
        public int viewHeight;
        public float dragOffsetY;
        public RectF bitmapRect = new RectF();
        public float spacingX;
        public float spacingY;
        public RectF pageRect = new RectF();
        public Paint bitmapPaint;
        public RectF rightBand = new RectF();
        public float lastX;
        public float lastY;
        public float pageScaleX;
        public float pageScaleY;
        /**
         * selectedPiece at the last ACTION_DOWN. A tap that lands on the same piece deselects it.
         */
        public int selectedPieceOld;
        // The size last applied by applyScale (the size bar's progress).
        public int zoomIndex;
        // Number of nested copies the cascade background draws; the cascade-number bar sets it.
        public int cascadeCount;
        // Touch state of the fit-mode handles: the down point minus the page offset, the angle of
        // the finger around the piece centre, and which handle the down landed on.
        public float dragOffsetX;
        public float lastAngle;
        public float[] rotationCenter;
        public boolean onScaleHandle;
        public boolean onDeleteHandle;

        /**
         * Tap callbacks that work alongside onTouchEvent's own handling.
         */
        public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // A double tap first selects the piece under the finger unless the view is locked
                // or the touch went down on a delete handle. It then applies value 1 to that piece.
                if (!flagLocked && !onDeleteHandle) {
                    CollageArtActivity.this.collageView.selectOrMove(event.getX(), event.getY(), false);
                }
                // The page index is checked here; applyPieceAction itself returns -1 when no piece
                // is selected.
                if (collageView.pageIndex < 0) {
                    return false;
                }
                collageView.applyPieceAction(1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // Consumed without action; selection is handled in onSingleTapUp.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // A tap on the delete handle must not change the selection: the delete dialog
                // opens for the selected piece when the finger lifts.
                if (!flagLocked && !onDeleteHandle) {
                    CollageArtActivity.this.collageView.selectOrMove(event.getX(), event.getY(), true);
                }
                return true;
            }
        }

        /**
         * Sets defaults, sizes the paints and handles from the view width, builds the pages from
         * the loaded bitmaps and loads a pending background. The activity's bitmaps must already
         * be loaded, because buildLayout reads bitmaps.length.
         */
        @SuppressLint("NewApi")
        public CollageView(Context context, int width, int height) {
            super(context);
            startSize = 0;
            frameIndex = 0;
            maxIndex = 31;
            // 31 / 2 + 1 = 16 in integer division.
            turnIndex = (maxIndex / 2) + 1;
            // One cascade copy, as the cascade-number bar's start progress 0 gives.
            cascadeCount = 1;
            pendingScroll = new ScrollAnimator();
            backgroundMode = 0;
            clipRect = new Rect();
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cascadeRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
            cornerRadius = 0.0f;
            pageIndex = 0;
            rotationAngle = 0.0f;
            animDurationMs = 10;
            pageMatrix = new Matrix();
            flagLocked = false;
            leftBand = new RectF();
            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dividerSets = new ArrayList<>();
            pageWidth = -1;
            pinchScale = 1.0f;
            tempMatrix = new Matrix();
            scratchPoint = new float[9];
            savedZoomIndex = 0;
            snapping = false;
            spacingValue = 0.0f;
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            handleSize = 45.0f;
            dirtyRect = new Rect();
            rotationListener = new RotationGestureListener();
            selectedPiece = -1;
            layoutList = new ArrayList<>();
            scaleMatrix = new Matrix();
            pageScale = 1.0f;
            pageMinSides = new ArrayList<>();
            animStartTime = System.nanoTime();
            matrixValues = new float[9];
            viewMode = 0;
            pageScaleX = 1.0f;
            pageScaleY = 1.0f;
            lastPoint = new PointF();
            borderPaint.setColor(ContextCompat.getColor(context, R.color.red_main));
            borderPaint.setStyle(Paint.Style.STROKE);
            viewWidth = width;
            viewHeight = height;
            // The selection border is width / 144 thick: 7.5 px at 1080.
            borderPaint.setStrokeWidth(width / 144.0f);
            handleSize = viewWidth / 29.0f;
            pageMatrix.reset();
            highlightPaint.setStyle(Paint.Style.STROKE);
            highlightPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.black_30));
            // The handle outline is width / 240 thick: 4.5 px at 1080.
            highlightPaint.setStrokeWidth(viewWidth / 240.0f);
            // The bottom-right quadrant of the view; onDraw reuses bottomBand for the band below
            // the page.
            bottomBand = new RectF(viewWidth * 0.5f, viewHeight * 0.5f, viewWidth, viewHeight);
            gestureDetector = new GestureDetectorCompat(context, new TapGestureListener());
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
            rotationDetector = new ScaleState(rotationListener);
            // The offsets are computed before buildLayout, which passes them into every
            // CollagePiece.
            updateOffsets();
            shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shaderPaint.setColor(Color.WHITE);
            buildLayout(bitmaps.length, width, height);
            backgroundPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.background_main));
            // When an own background image was picked before this view existed and the pattern
            // panel's bitmap is still usable, the background is loaded with the stored blur
            // radius. The flag is then cleared so this happens once.
            if (backgroundPending) {
                if (stickerPanel != null) {
                    Bitmap panelBitmap = stickerPanel.bitmap;
                    if (panelBitmap != null) {
                        if (!panelBitmap.isRecycled()) {
                            loadBackground(blurRadius, false);
                            CollageView.this.backgroundMode = 1;
                            invalidate();
                            backgroundPending = false;
                        }
                    }
                }
            }
            arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_button_move);
        }

        /**
         * Stores size as zoomIndex, rebuilds target as a uniform scale about the page centre and
         * re-syncs decorations. With dragging false the scale is 1 - size / 200; with dragging
         * true it depends on the page's shortest side, as computeScale shows.
         */
        public final void applyScale(int pageIndex, Matrix target, int size, boolean dragging) {
            zoomIndex = size;

            target.reset();
            float scale = computeScale(pageIndex, size, dragging);
            pageScale = scale;
            // Centre of a square of side displayWidth * scale starting at the offsets:
            // offsetX + displayWidth * pageScaleX / 2.
            float cx = (offsetX + offsetX + displayWidth * pageScaleX) / 2.0f;
            float cy = (offsetY + offsetY + displayWidth * pageScaleY) / 2.0f;
            // Scaling about the centre keeps the page centred as it shrinks; size 45 without
            // dragging gives a scale of 0.775.
            target.postScale(scale, scale, cx, cy);
            invalidate();
            applyMatrixToDecorations(buildSelectionMatrix());
        }

        public final void setCornerRadius(float radius) {
            // The radius is kept in cornerRadius so that selectPage and rebuildLayout can apply it
            // again. Only the pieces of the current page receive the effect here.
            cornerRadius = radius;
            // One CornerPathEffect instance is shared by all pieces of the page.
            CornerPathEffect effect = new CornerPathEffect(radius);

            CollagePiece[] pieces = layoutList.get(pageIndex).pieces;
            int length = pieces.length;
            for (int i = 0; i < length; i++) {
                CollagePiece piece = pieces[i];
                piece.setCornerEffect(effect);
            }
            postInvalidate();
        }

        /**
         * Crops the selected photo on every page. When the piece shows a different bitmap object
         * than the source, the source is cropped and stored first, then the shown bitmap is
         * cropped and put into the pieces, and that photo's filter gets a new version number.
         * Otherwise the source is cropped once, stored and shown.
         */
        public void cropSelectedPiece(int left, int top, int right, int bottom) {
            // selectedPiece -1 means no piece is selected, and nothing is redrawn.
            if (selectedPiece >= 0) {
                Bitmap filteredBitmap = bitmaps[selectedPiece];

                boolean temporary = false;
                // When the piece's bitmap is not the same object as the stored source, the piece
                // shows a derived copy and both must be cropped.
                boolean filtered = filteredBitmap != layoutList.get(0).pieces[selectedPiece].getBitmap();
                if (filtered) {
                    cropPage(left, top, right, bottom, filteredBitmap, false, false);

                    filteredBitmap = layoutList.get(0).pieces[selectedPiece].getBitmap();

                    temporary = true;
                }
                cropPage(left, top, right, bottom, filteredBitmap, temporary, true);
                if (filtered && itemFilters != null && itemFilters[selectedPiece] != null) {
                    itemFilters[selectedPiece].setVersion(FilterItem.versionCounter.getAndIncrement());
                }
                invalidate();

            }
        }

        /**
         * Switches to another page, wrapping indices that are out of range: past the end goes to
         * 0, below 0 goes to the last page. Corner radius, spacing and zoom are then reapplied so
         * the new page matches the current settings.
         */
        public void selectPage(int page) {
            int pageCount = layoutList.size();
            pageIndex = page;
            if (pageIndex >= pageCount) {
                pageIndex = 0;
            }
            if (pageIndex < 0) {
                pageIndex = layoutList.size() - 1;
            }
            setCornerRadius(this.cornerRadius);

            applyPieceSpacing(pageIndex, spacingValue, false);

            // dragging is true only when the size equals the default resource value, so that value
            // uses the side-based scale and any other value the linear one.
            applyScale(pageIndex, scaleMatrix, zoomIndex, zoomIndex == getResources().getInteger(R.integer.default_ssize_value));

            applyMatrixToDecorations(buildSelectionMatrix());
        }

        /**
         * Copies the static gridLocked flag into every piece of every page.
         */
        public final void clearPieceStates() {
            for (int i = 0; i < layoutList.size(); i++) {
                CollagePiece[] pieces = layoutList.get(i).pieces;
                int n = pieces.length;
                for (int j = 0; j < n; j++) {
                    CollagePiece piece = pieces[j];
                    piece.setGridLocked(gridLocked);
                }
            }
        }

        /**
         * Stores the spacing factor for later pages and applies it to each piece of one page;
         * force is passed on to the restore calls.
         */
        public final void applyPieceSpacing(int pageIndex, float factor, boolean force) {
            float space;
            spacingValue = factor;
            int i, count = layoutList.get(pageIndex).pieces.length;
            for (i = 0; i < count; i++) {
                // Example: a shortest cell side of 250 with factor 40 gives 250 / 500 * 40 = 20.
                // pageMinSides must already hold an entry for pageIndex.
                space = ((pageMinSides.get(pageIndex) / 500) * factor);
                layoutList.get(pageIndex).pieces[i].setSpace(space, viewWidth, viewWidth);
                // In fit mode the photo is not made to cover its cell again.
                if (!fitMode) {
                    layoutList.get(pageIndex).pieces[i].restoreCover(force, gridLocked);
                    layoutList.get(pageIndex).pieces[i].restoreTranslation(force, gridLocked);
                }
            }
            postInvalidate();
        }

        public void setBitmapShader(int id, Bitmap bitmap) {
            if (shaderPaint == null) {
                shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                shaderPaint.setColor(Color.WHITE);
            }
            // id -1 removes the shader and goes back to opaque white. A null or
            // recycled bitmap returns early and leaves the paint and the view unchanged.
            if (id == -1) {
                shaderPaint.setShader(null);
                shaderPaint.setColor(Color.WHITE);
            } else if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    backBitmap = bitmap;
                    // REPEAT tiles the pattern in both directions across the page rectangle.
                    shaderPaint.setShader(new BitmapShader(backBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                } else {
                    return;
                }
            } else {
                return;
            }
            postInvalidate();
        }

        /**
         * Clearing the shader lets the plain colour fill the page in backgroundMode 0.
         */
        public void setSolidColor(int color) {
            if (shaderPaint == null) {
                shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            shaderPaint.setShader(null);
            shaderPaint.setColor(color);
            postInvalidate();
        }

        /**
         * Applies one code to the selected piece of the current page and returns the piece's
         * result, or -1 when nothing is selected. The lock flag is passed with it, and decorations
         * are re-synced afterwards.
         */
        public final int applyPieceAction(int value) {
            if (selectedPiece < 0) {
                return -1;
            }
            int result = layoutList.get(pageIndex).pieces[selectedPiece].applyTransform(value, gridLocked);
            invalidate();

            applyMatrixToDecorations(buildSelectionMatrix());
            return result;
        }

        public void applyViewMode() {
            // Mode 0 restores a 1:1 base. If the size bar sits at 0, the size saved in savedZoomIndex
            // is applied and shown again.
            if (viewMode == 0) {
                ratioWidth = 1;
                ratioHeight = 1;
                rebuildLayout(displayWidth, displayHeight);
                if (seekbarSize.getProgress() == 0) {
                    applyScale(0, scaleMatrix, savedZoomIndex, true);

                    seekbarSize.setProgress(savedZoomIndex);
                }
            } else if (viewMode == 1) {
                // Mode 1 uses the aspect ratio of the first image: a 1200 x 800 bitmap gives
                // ratioWidth 1.5. The size in use is saved to savedZoomIndex before the bar is reset
                // to 0.
                ratioWidth = (float) bitmaps[0].getWidth() / (float) bitmaps[0].getHeight();
                ratioHeight = 1;
                rebuildLayout(displayWidth, displayHeight);
                savedZoomIndex = zoomIndex;
                applyScale(0, scaleMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
                seekbarSize.setProgress(0);
            }
            invalidate();
        }

        /**
         * Smallest getMinSide over the pieces. It starts from pieces[0], so the array must not be
         * empty.
         */
        public float minPieceSide(CollagePiece[] pieces) {
            float minSide = pieces[0].getMinSide();
            for (CollagePiece piece : pieces) {
                float side = piece.getMinSide();
                if (side < minSide) {
                    minSide = side;
                }
            }

            return minSide;
        }

        /**
         * Starts the bounce played when a divider is grabbed. It remembers the size bar value and
         * the current zoom, resets the frame counter and posts ScrollAnimator after 150 ms,
         * cancelling any earlier post.
         */
        public void prepareScroll() {
            if (seekbarSize != null) {
                startSize = seekbarSize.getProgress();
            } else {
                startSize = 0;
            }
            savedScaleMatrix = new Matrix(scaleMatrix);
            frameIndex = 0;
            removeCallbacks(pendingScroll);
            postDelayed(pendingScroll, 150L);
        }

        /**
         * Swaps two photos on every page and applies code 1 to both pieces on each page. The
         * matching source bitmaps and filters are swapped too, so all three stay index-aligned.
         */
        public final void swapPieces(int a, int b) {
            Bitmap bitmapA = layoutList.get(0).pieces[a].getBitmap();
            Bitmap bitmapB = layoutList.get(0).pieces[b].getBitmap();
            for (int s = 0; s < layoutList.size(); s++) {
                layoutList.get(s).pieces[a].setBitmap(bitmapB, false, gridLocked);
                layoutList.get(s).pieces[a].applyTransform(1, gridLocked);
                layoutList.get(s).pieces[b].setBitmap(bitmapA, false, gridLocked);
                layoutList.get(s).pieces[b].applyTransform(1, gridLocked);
            }
            Bitmap swapped = bitmaps[a];
            bitmaps[a] = bitmaps[b];
            bitmaps[b] = swapped;
            FilterItem swappedFilter = itemFilters[a];
            itemFilters[a] = itemFilters[b];
            itemFilters[b] = swappedFilter;
            // The swap ends by hiding the swap warning and the context menu.
            swapWarning.setVisibility(View.INVISIBLE);
            hidePanel();
        }

        public void hidePanel() {
            contextMenu.setVisibility(View.INVISIBLE);
            // -1 marks "no piece selected"; applyPieceAction and cropSelectedPiece check for it.
            selectedPiece = -1;
            postInvalidate();
        }

        /**
         * Lays out the existing pieces again for a new aspect ratio. New templates are made at the
         * scaled page size, each piece moves to its cell, spacing and code 1 are reapplied, corner
         * radius and background crop are refreshed, and grid dividers are rebuilt. The piece count
         * comes from page 0, and the number of pages stays the same.
         */
        public final void rebuildLayout(int width, int height) {
            CollageLayout current = layoutList.get(0);
            int count = current.pieces.length;
            PointF pageScale = getPageScale();
            updateOffsets();

            // The page height is also derived from the width, because pages are sized from a
            // square base: width 1080 at 16:9 gives a 1080 by 607 template.
            FrameTemplates layouts = FrameTemplates.create(
                    CollageArtActivity.this,
                    count,
                    (int) (pageScale.x * width),
                    (int) (pageScale.y * width),
                    fitMode
            );
            // pageMinSides is rebuilt in page order. Each entry is added before applyPieceSpacing(i)
            // and buildPageCells read pageMinSides.get(i), so the add has to stay ahead of those
            // calls.
            pageMinSides.clear();
            for (int i = 0; i < layoutList.size(); i++) {

                if (count == 1) {

                    CollagePiece first = layoutList.get(i).pieces[0];

                    first.layout(layouts.frames.get(i).cellPoints.get(0), null, offsetX, offsetY, fitMode, 0, (int) (pageScale.x * width), (int) (pageScale.y * width), gridLocked);

                } else {
                    for (int j = 0; j < count; j++) {
                        layoutList.get(i).pieces[j].layout(layouts.frames.get(i).cellPoints.get(j), null,
                                offsetX,
                                offsetY,
                                fitMode,
                                j,
                                (int) (pageScale.x * width),
                                (int) (pageScale.y * width),
                                gridLocked
                        );
                    }
                }
                pageMinSides.add(Float.valueOf(minPieceSide(layoutList.get(i).pieces)));

                applyPieceSpacing(i, spacingValue, false);
                if (!fitMode) {
                    for (CollagePiece piece : layoutList.get(i).pieces) {
                        piece.applyTransform(1, gridLocked);
                    }
                }
            }
            setCornerRadius(this.cornerRadius);
            if (backgroundImage != null) {
                computeDrawRect(backgroundImage.getWidth(), backgroundImage.getHeight());
            }

            // Page cells are only built outside fit mode. They read the pageMinSides filled in the
            // loop above, so this has to run after it.
            if (!fitMode) {

                buildPageCells((int) (pageScale.x * width), (int) (pageScale.y * width));

            }
            postInvalidate();
            applyMatrixToDecorations(buildSelectionMatrix());
        }

        public int sizeForFrame(int index) {
            // Indices at or past turnIndex count down from maxIndex, so the size rises and then
            // falls again. With maxIndex 31, index 20 becomes 11 and the result is startSize + 22.
            int scaledIndex = index >= turnIndex ? maxIndex - index : index;
            return startSize + Math.round(((float) scaledIndex) * 2);
        }

        public final void updateOffsets() {
            PointF pageScale = getPageScale();
            // Centres the scaled page width inside displayWidth: with displayWidth 1000
            // and pageScale.x 0.8, offsetX is (1000 - 800) / 2 = 100.
            offsetX = (int) ((displayWidth - displayWidth * pageScale.x) / 2.0f);
            // Gives a number on a total of 2: the remaining height (displayHeight minus barsHeight)
            // less the scaled page height is split in two and shifted down by topBarsHeight.
            offsetY = (int) (topBarsHeight + ((displayHeight - barsHeight - displayWidth * pageScale.y) / 2.0f));
        }

        public float computeScale(int pageIndex, float t, boolean dragging) {
            if (!dragging) {
                // Linear: size 0 keeps full size, 100 halves the page and 200 shrinks it to
                // nothing.
                return 1.0F - t / 200.0F;
            }
            float factor = t * 2.0F * (pageMinSides.get(pageIndex).floatValue() / 500.0F);
            int width = displayWidth;
            // This simplifies to width / (width + factor). With width 1000, ratio 500 and t 50,
            // factor is 100 and the scale is 1000 / 1100, about 0.91. displayWidth must be
            // non-zero, or the result is NaN.
            return (width - width * factor / (width + factor)) / width;
        }

        /**
         * Flips between the 1:1 base and the photo's own ratio, then re-syncs decorations with the
         * new page.
         */
        public void toggleMode() {
            if (viewMode == 0) {
                viewMode = 1;
            } else {
                viewMode = 0;
            }
            applyViewMode();
            applyMatrixToDecorations(buildSelectionMatrix());

        }

        /**
         * Rebuilds one DividerSet per page from the pieces' shape points at the given page size.
         * Each set's gap is half of that page's shortest side.
         */
        public void buildPageCells(int width, int height) {
            if (dividerSets == null) {
                dividerSets = new ArrayList<>();
            }
            dividerSets.clear();
            for (int i = 0; i < layoutList.size(); i++) {
                CollageLayout spec = layoutList.get(i);
                ArrayList<ArrayList<PointF>> pointLists = new ArrayList<>();
                for (int j = 0; j < spec.pieces.length; j++) {
                    pointLists.add(new ArrayList<>());
                    for (PointF pt : spec.pieces[j].shapePoints) {
                        pointLists.get(j).add(pt);
                    }
                }
                DividerSet page = new DividerSet(CollageArtActivity.this, pointLists, width, height, layoutList.get(i).padding);
                page.findDividers();
                page.gap = pageMinSides.get(i) / 2.0f;
                dividerSets.add(page);
            }
        }

        /**
         * Draws the background, the pieces of the current page, the selection border and the
         * overlay bitmap, then covers the area outside the page and finally draws the divider
         * handles. Grid mode draws the pieces under scaleMatrix inside a layer; fit mode draws
         * them without the zoom.
         */
        @Override
        public void onDraw(Canvas canvas) {

            int canvasWidth = getWidth();
            int canvasHeight = getHeight();

            // Both spacings, like the page height below, are measured against the canvas width.
            // For example, width 1000, pageScaleX 1 and pageScaleY 0.75 give a 1000 x 750 page with
            // spacings 250 and 187.5.
            this.spacingX = (pageScaleX * canvasWidth) / 4.0F;
            this.spacingY = (pageScaleY * canvasWidth) / 4.0F;

            canvas.save();

            if (backgroundMode == 2) {

                // Dividing by cascadeCount + 1 keeps the deepest inset below the full spacing. With
                // cascadeCount 3 and spacingX 250 the step is 62.5, giving insets 62.5, 125 and
                // 187.5. cascadeRects must hold at least cascadeCount entries.
                float stepX = spacingX / (cascadeCount + 1);
                float stepY = spacingY / (cascadeCount + 1);

                // nested frames, each inset a bit further than the previous one
                for (int index = 0; index < cascadeCount; index++) {

                    float insetX = (index + 1) * stepX;
                    float insetY = (index + 1) * stepY;

                    cascadeRects[index].set(
                            offsetX + insetX,
                            offsetY + insetY,
                            offsetX + pageScaleX * canvasWidth - insetX,
                            offsetY + pageScaleY * canvasWidth - insetY
                    );

                }
            }


            // The page height is also taken from the canvas width times pageScaleY.
            pageRect.set(offsetX,
                    offsetY,
                    offsetX + pageScaleX * canvasWidth,
                    offsetY + pageScaleY * canvasWidth);

            // drawPaint fills the whole canvas with the app background before the page goes on
            // top.
            canvas.drawPaint(backgroundPaint);


            if (backgroundMode == 0) {
                canvas.drawRect(this.pageRect, shaderPaint);
            }

            if (backgroundImage != null && !backgroundImage.isRecycled()) {
                if (backgroundMode == 1 || backgroundMode == 2) {
                    bitmapRect.set(pageRect);
                    // clipRect is the part of the picture that matches the page ratio, from
                    // computeDrawRect, stretched over the page.
                    canvas.drawBitmap(backgroundImage, clipRect, bitmapRect, bitmapPaint);
                    if (backgroundMode == 2) {
                        for (int index = 0; index < cascadeCount; index++) {
                            canvas.drawBitmap(backgroundImage, clipRect, cascadeRects[index], bitmapPaint);
                        }
                    }
                }
            }
            if (!fitMode) {
                canvas.setMatrix(scaleMatrix);
            }


            int layer = 0;
            if (!fitMode) {
                // Grid cells are drawn into an offscreen layer that is wider than the view by
                // layerMargin on each side. The layer handle is passed to every cell's drawGrid.
                layer = canvas.saveLayer(-GridConfig.layerMargin, 0.0f, canvasWidth + GridConfig.layerMargin, canvasHeight, null, Canvas.ALL_SAVE_FLAG);
            }

            for (int i = 0; i < layoutList.get(pageIndex).pieces.length; i++) {

                boolean isCenter = i == layoutList.get(pageIndex).getCenterIndex();

                if (fitMode) {
                    layoutList.get(pageIndex).pieces[i].drawFit(canvas, canvasWidth, canvasHeight, i == this.selectedPiece, snapping);
                } else {
                    layoutList.get(pageIndex).pieces[i].drawGrid(canvas, canvasWidth, canvasHeight, layer, isCenter, false,
                            layoutList.get(pageIndex).pieces.length == 1);
                }
            }


            if (!fitMode) {

                // The selection border is only drawn when the page has several pieces.
                if (selectedPiece >= 0 && layoutList.get(0).pieces.length > 1) {
                    canvas.drawRect(layoutList.get(pageIndex).pieces[selectedPiece].bounds, borderPaint);
                }

            }
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {

                canvas.drawBitmap(overlayBitmap, null, fitRect, bitmapPaint);
            }
            if (fitMode) {
                // cover everything around the page with the background
                canvas.restore();
                topBand.set(0f, 0f, canvas.getWidth(), pageRect.top);
                leftBand.set(0f, pageRect.top, pageRect.left, pageRect.bottom);
                rightBand.set(pageRect.right, pageRect.top, canvas.getWidth(), pageRect.bottom);
                bottomBand.set(0f, pageRect.bottom, canvas.getWidth(), canvas.getHeight());
                canvas.drawRect(topBand, backgroundPaint);
                canvas.drawRect(leftBand, backgroundPaint);
                canvas.drawRect(rightBand, backgroundPaint);
                canvas.drawRect(bottomBand, backgroundPaint);
            } else if (offsetX == 0) {
                canvas.restore();
                canvas.setMatrix(pageMatrix);
                canvas.drawRect(0f, 0f, viewWidth, offsetY, backgroundPaint);
                canvas.drawRect(offsetX, offsetY + canvasWidth * pageScaleY, viewWidth, viewHeight, backgroundPaint);
            } else {
                canvas.restore();
                if (offsetY == 0) {
                    canvas.setMatrix(pageMatrix);
                    canvas.drawRect(0f, 0f, offsetX, viewHeight, backgroundPaint);
                    canvas.drawRect(offsetX + canvasWidth * pageScaleX, offsetY, viewWidth, viewHeight, backgroundPaint);
                }
            }


            if (!fitMode && dividerSets != null && dividerSets.get(pageIndex).visible) {

                canvas.setMatrix(scaleMatrix);

                // Handles are drawn in page coordinates under the same zoom as the cells.
                canvas.translate(offsetX, offsetY);
                ArrayList<Divider> arrowList = dividerSets.get(this.pageIndex).dividers;
                if (arrowList != null && !arrowList.isEmpty()) {
                    for (int index = 0; index < arrowList.size(); index++) {
                        if (!arrowList.get(index).hidden) {
                            this.handlePaint.setColor(Color.WHITE);
                            if (dividerSets.get(this.pageIndex).selectedDivider == index) {
                                this.handlePaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.collage_double_arrow_selected));
                            }
                            canvas.drawCircle(arrowList.get(index).center.x, arrowList.get(index).center.y, this.handleSize, this.handlePaint);
                            canvas.drawCircle(arrowList.get(index).center.x, arrowList.get(index).center.y, this.handleSize, this.highlightPaint);
                            this.tempMatrix.reset();
                            // The arrow bitmap is first centred on the handle before it is turned.
                            this.tempMatrix.postTranslate(arrowList.get(index).center.x - (this.arrowBitmap.getWidth() / 2), arrowList.get(index).center.y - (this.arrowBitmap.getHeight() / 2));
                            // turn the arrow perpendicular to the divider line
                            this.tempMatrix.postRotate(-((float) (Math.atan(1.0F / arrowList.get(index).slope) * 57.29577951308232)), arrowList.get(index).center.x, arrowList.get(index).center.y);
                            canvas.drawBitmap(this.arrowBitmap, this.tempMatrix, this.handlePaint);
                        }
                    }
                }
            }
        }


        /**
         * Every event first goes to the tap and pinch detectors, and in fit mode to the rotation
         * detector. DOWN selects a piece or, in grid mode, grabs the divider under the finger.
         * MOVE drags the piece, scales and rotates it by its handle in fit mode, or drags the
         * divider. UP finishes a divider drag or opens the delete dialog. Decorations are
         * re-synced after the event.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
            float xChange;
            float yChange;
            if (fitMode) {
                rotationDetector.handleTouchEvent(event);

            }
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    selectedPieceOld = this.selectedPiece;
                    float x = event.getX();
                    float y = event.getY();
                    this.lastX = x;
                    this.lastY = y;
                    snapping = false;
                    this.lastPointerId = event.getPointerId(0);
                    // In fit mode with a piece already selected, the down point is kept for handle
                    // scaling and rotation instead of selecting again.
                    if (!fitMode || this.selectedPiece < 0) {
                        selectOrMove(x, y, false);
                    } else {
                        lastPoint.set(x, y);
                        float[] centers = layoutList.get(this.pageIndex).pieces[this.selectedPiece].getCenter();
                        this.rotationCenter = centers;
                        if (centers != null) {
                            this.lastAngle = -ViewUtils.getAngle(x, y, centers[0], centers[1]);
                        }
                        this.onScaleHandle = layoutList.get(pageIndex).pieces[this.selectedPiece].isOnScaleHandle(x, y);
                        this.onDeleteHandle = layoutList.get(pageIndex).pieces[this.selectedPiece].isOnDeleteHandle(x, y);
                    }
                    if (!fitMode && dividerSets != null && !dividerSets.isEmpty() && dividerSets.get(pageIndex).visible) {
                        // look for a divider handle under the finger, in page coordinates
                        this.scaleMatrix.getValues(matrixValues);
                        float zoom = matrixValues[0];
                        float transX = matrixValues[2];
                        float transY = matrixValues[5];
                        this.dragOffsetX = x - this.offsetX;
                        this.dragOffsetY = y - this.offsetY;
                        // Maps the touch into page coordinates: remove the zoom translation,
                        // divide by the zoom, then subtract the page offset. With zoom 0.8,
                        // translation 100 and offset 50, x 420 maps to (420 - 100) / 0.8 - 50 =
                        // 350.
                        float x1 = (x - transX) / zoom;
                        float px = x1 - this.offsetX;
                        float y1 = (y - transY) / zoom;
                        float py = y1 - this.offsetY;
                        dividerSets.get(pageIndex).selectedDivider = -1;
                        for (int index = 0; index < dividerSets.get(pageIndex).dividers.size(); index++) {
                            Divider divider = dividerSets.get(this.pageIndex).dividers.get(index);
                            // The hit radius is twice the handle size in screen pixels, divided by
                            // zoom to compare in page units. When several dividers match, the last
                            // one wins.
                            if (divider.contains(px, py, (this.handleSize * 2.0f) / zoom) && !divider.hidden) {
                                dividerSets.get(pageIndex).selectedDivider = index;
                            }
                        }
                        if (dividerSets.get(pageIndex).selectedDivider >= 0) {
                            prepareScroll();
                        }
                        // Returns before the decoration re-sync at the end of the method.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!fitMode && dividerSets != null && !dividerSets.isEmpty() && dividerSets.get(pageIndex).visible && dividerSets.get(pageIndex).selectedDivider >= 0) {
                        // The pieces are rebuilt from the moved shape points, and spacing is
                        // forced back onto the page.
                        dividerSets.get(pageIndex).update();
                        for (int i = 0; i < this.layoutList.get(this.pageIndex).pieces.length; i++) {
                            layoutList.get(pageIndex).pieces[i].rebuild(
                                    layoutList.get(pageIndex).pieces[i].shapePoints,
                                    CollageArtActivity.gridLocked
                            );
                            applyPieceSpacing(pageIndex, spacingValue, true);
                        }
                        dividerSets.get(pageIndex).selectedDivider = -1;
                    }
                    snapping = false;
                    this.lastPointerId = MotionEvent.INVALID_POINTER_ID;
                    if (this.onDeleteHandle) {
                        CollageArtActivity.this.showDeleteImageDialog();
                    }
                    this.onScaleHandle = false;
                    this.onDeleteHandle = false;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (onDeleteHandle) {
                        break;
                    } else {
                        // The tracked pointer is used, and POINTER_UP switches it when that finger
                        // leaves.
                        int pIndex = event.findPointerIndex(this.lastPointerId);
                        float moveX = event.getX(pIndex);
                        float moveY = event.getY(pIndex);
                        if (fitMode || dividerSets == null || dividerSets.isEmpty() || !dividerSets.get(this.pageIndex).visible || dividerSets.get(this.pageIndex).selectedDivider < 0) {
                            if (this.selectedPiece < 0) {
                                selectOrMove(moveX, moveY, false);
                            }
                            if (this.selectedPiece >= 0) {
                                if (!fitMode || !this.onScaleHandle) {
                                    // The piece moves by the change since the last event, and this
                                    // point becomes the new reference.
                                    layoutList.get(this.pageIndex).pieces[this.selectedPiece].translate(moveX - this.lastX, moveY - this.lastY, CollageArtActivity.gridLocked);
                                    this.lastX = moveX;
                                    this.lastY = moveY;
                                } else {
                                    float[] centers = layoutList.get(this.pageIndex).pieces[this.selectedPiece].getCenter();
                                    this.rotationCenter = centers;
                                    float angleToLine = -ViewUtils.getAngle(moveX, moveY, centers[0], centers[1]);
                                    float angle = getMatrixRotation(layoutList.get(pageIndex).pieces[this.selectedPiece].matrix);
                                    // snap the rotation to multiples of 90 degrees when close to them
                                    if ((angle == 0.0f || angle == 90.0f || angle == 180.0f || angle == -180.0f || angle == -90.0f) && Math.abs(this.lastAngle - angleToLine) < 4.0f) {
                                        this.snapping = true;
                                    } else {
                                        if (Math.abs((angle - this.lastAngle) + angleToLine) < 4.0d) {
                                            this.snapping = true;
                                            angleToLine = this.lastAngle - angle;
                                        } else if (Math.abs(90.0f - ((angle - this.lastAngle) + angleToLine)) < 4.0d) {
                                            this.snapping = true;
                                            angleToLine = (this.lastAngle + 90.0f) - angle;
                                        } else if (Math.abs(180.0f - ((angle - this.lastAngle) + angleToLine)) < 4.0d) {
                                            this.snapping = true;
                                            angleToLine = (this.lastAngle + 180.0f) - angle;
                                        } else if (Math.abs(-180.0f - ((angle - this.lastAngle) + angleToLine)) < 4.0d) {
                                            this.snapping = true;
                                            angleToLine = (this.lastAngle + -180.0f) - angle;
                                        } else if (Math.abs(-90.0f - ((angle - this.lastAngle) + angleToLine)) < 4.0d) {
                                            this.snapping = true;
                                            angleToLine = (this.lastAngle + -90.0f) - angle;
                                        } else {
                                            this.snapping = false;
                                        }
                                        layoutList.get(pageIndex).pieces[this.selectedPiece].rotate(this.lastAngle - angleToLine);
                                        this.lastAngle = angleToLine;
                                    }
                                    float newDistance = (float) Math.sqrt(((moveX - this.rotationCenter[0]) * (moveX - this.rotationCenter[0])) + ((moveY - this.rotationCenter[1]) * (moveY - this.rotationCenter[1])));
                                    float oldDistance = (float) Math.sqrt(((lastPoint.x - this.rotationCenter[0]) * (lastPoint.x - this.rotationCenter[0])) + ((lastPoint.y - this.rotationCenter[1]) * (lastPoint.y - this.rotationCenter[1])));
                                    // The ratio of finger distances from the piece centre: moving
                                    // from 100 px to 120 px away scales the piece by 1.2.
                                    float factor = newDistance / oldDistance;
                                    // Below minScale only growth (ratio above 1) is applied.
                                    // lastPoint moves only when a step is applied, so a
                                    // refused shrink does not reset the reference distance.
                                    if (this.layoutList.get(this.pageIndex).pieces[this.selectedPiece].getScale() >= this.minScale || (this.layoutList.get(this.pageIndex).pieces[this.selectedPiece].getScale() < this.minScale && factor > 1.0f)) {
                                        layoutList.get(this.pageIndex).pieces[this.selectedPiece].scale(factor, factor);
                                        lastPoint.set(moveX, moveY);
                                    }
                                }
                                invalidate();
                            }
                        } else {
                            if (dividerSets != null && !dividerSets.isEmpty()) {
                                if (dividerSets.get(this.pageIndex).selectedDivider >= 0) {
                                    // drag the selected divider and rebuild the cells around it
                                    this.scaleMatrix.getValues(matrixValues);
                                    // dragOffset holds the previous pointer position minus the
                                    // page offset, so xChange and yChange come out as the raw
                                    // screen-pixel movement since the last event. Divided by zoom
                                    // they move the divider in page coordinates with the finger.
                                    xChange = moveX - this.dragOffsetX;
                                    float offX = this.offsetX;
                                    xChange = xChange - offX;
                                    yChange = moveY - this.dragOffsetY;
                                    float offY = this.offsetY;
                                    dividerSets.get(this.pageIndex).moveSelected(xChange / matrixValues[0], (yChange - offY) / matrixValues[0]);
                                    this.dragOffsetX = moveX - offX;
                                    this.dragOffsetY = moveY - offY;
                                    dividerSets.get(pageIndex).update();
                                    for (int i = 0; i < this.layoutList.get(this.pageIndex).pieces.length; i++) {
                                        layoutList.get(pageIndex).pieces[i].rebuild(
                                                layoutList.get(pageIndex).pieces[i].shapePoints,
                                                CollageArtActivity.gridLocked
                                        );
                                        applyPieceSpacing(pageIndex, spacingValue, true);
                                    }
                                    invalidate();
                                }
                                return true;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.lastPointerId = MotionEvent.INVALID_POINTER_ID;
                    this.onScaleHandle = false;
                    this.onDeleteHandle = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (event.getPointerId(pointerIndex) == this.lastPointerId) {
                        // the tracked pointer went up: continue with the other one
                        int newPointerIndex = 0;
                        // With two fingers, the other one is index 1 when index 0 left, and index
                        // 0 otherwise.
                        if (pointerIndex == 0) {
                            newPointerIndex = 1;
                        }
                        this.lastX = event.getX(newPointerIndex);
                        this.lastY = event.getY(newPointerIndex);
                        this.lastPointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
            }
            CollageArtActivity.this.applyMatrixToDecorations(CollageArtActivity.this.buildSelectionMatrix());
            return true;
        }


        /**
         * Creates one page per template frame for imageCount photos. A piece named in the frame's
         * links gets the linked target index and no edges; any other piece gets its cell edges and
         * a border mode, 4 for the centre cell and 1 otherwise. Outside fit mode, default spacing
         * and zoom are then applied and the dividers built.
         */
        public final void buildLayout(int imageCount, int canvasSize, int canvasHeight) {

            layoutList.clear();
            pageMinSides.clear();

            FrameTemplates layoutData = FrameTemplates.create(
                    CollageArtActivity.this,
                    imageCount,
                    canvasSize,
                    canvasSize,
                    fitMode);

            int pointCount = layoutData.frames.get(0).cellPoints.size();
            int templateIndex;
            for (templateIndex = 0; templateIndex < layoutData.frames.size(); templateIndex++) {

                CollagePiece[] cellArray = new CollagePiece[pointCount];
                for (int cellIndex = 0; cellIndex < imageCount; cellIndex++) {

                    int mappedIndex = -1;
                    boolean found = false;

                    if (layoutData.frames.get(templateIndex).links != null && !layoutData.frames.get(templateIndex).links.isEmpty()) {
                        for (FrameLink cellMap : layoutData.frames.get(templateIndex).links) {
                            // When several links name the same piece, the last one wins.
                            if (cellIndex == cellMap.pieceIndex) {
                                mappedIndex = cellMap.targetIndex;
                                found = true;
                            }
                        }
                    }

                    if (found) {

                        PointF[] cellPoints = layoutData.frames.get(templateIndex).cellPoints.get(cellIndex);

                        cellArray[cellIndex] = new CollagePiece(
                                cellPoints,
                                bitmaps[cellIndex],
                                null,
                                offsetX,
                                offsetY,
                                fitMode,
                                cellIndex,
                                false,
                                pieceDeleteIcon,
                                pieceScaleIcon,
                                viewWidth,
                                layoutData.frames.get(templateIndex).hasShape(),
                                mappedIndex,
                                canvasSize,
                                canvasSize,
                                CollageArtActivity.gridLocked
                        );


                        if (fitMode) {
                            cellArray[cellIndex].setBorderDrawable(borderDrawable);
                        }

                    } else {

                        int borderMode = 1;

                        if (cellIndex == layoutData.frames.get(templateIndex).getCenterIndex()) {
                            borderMode = 4;
                        }

                        PointF[] cellPoints = layoutData.frames.get(templateIndex).cellPoints.get(cellIndex);

                        Bitmap cellBitmap =
                                bitmaps[cellIndex];

                        int[] cellEdges = layoutData.frames.get(templateIndex).getEdges(cellIndex);

                        cellArray[cellIndex] = new CollagePiece(
                                cellPoints,
                                cellBitmap,
                                cellEdges,
                                offsetX,
                                offsetY,
                                fitMode,
                                cellIndex,
                                false,
                                pieceDeleteIcon,
                                pieceScaleIcon,
                                viewWidth,
                                borderMode,
                                layoutData.frames.get(templateIndex).hasShape(),
                                canvasSize,
                                canvasSize,
                                CollageArtActivity.gridLocked
                        );

                        if (fitMode) {
                            cellArray[cellIndex].setBorderDrawable(borderDrawable);
                        }
                    }
                }
                // The shortest side is added in the same loop as the layout, so pageMinSides stays
                // index-aligned with layoutList.
                pageMinSides.add(Float.valueOf(minPieceSide(cellArray)));
                CollageLayout pageData = new CollageLayout(cellArray);
                pageData.shape = layoutData.frames.get(templateIndex).shape;
                pageData.setCenterIndex(layoutData.frames.get(templateIndex).getCenterIndex());
                layoutList.add(pageData);
            }


            // Default spacing goes on every page only when there is more than one image. The
            // single-image branch also requires exactly one bitmap, and passes false to
            // applyScale.
            if (!fitMode) {
                if (imageCount != 1) {

                    templateIndex = 0;
                    while (templateIndex < layoutList.size()) {
                        applyPieceSpacing(templateIndex, getResources().getInteger(R.integer.default_space_value), false);
                        templateIndex++;
                    }
                    applyScale(0, this.scaleMatrix, getResources().getInteger(R.integer.default_ssize_value), true);

                } else if (bitmaps.length == 1) {

                    applyScale(0, this.scaleMatrix, getResources().getInteger(R.integer.default_ssize_value), false);
                }
            }

            if (!fitMode) {
                // The dividers are built for the square base scaled per axis. For example, 1080 with
                // pageScaleX 1 and pageScaleY 0.75 gives 1080 x 810.
                buildPageCells((int) (pageScaleX * canvasSize), (int) (canvasSize * pageScaleY));
            }
        }

        /**
         * Removes one photo. The remaining photos and piece bitmaps are kept in order, the removed
         * ones are recycled, and every page is rebuilt from templates for one photo fewer. In fit
         * mode the remaining pieces keep their matrices; otherwise rebuildLayout applies the ratio
         * again. Going down to one photo switches to the single-photo tools. An index out of range
         * does nothing.
         */
        public final void removePiece(int index, int width, int height) {
            CollagePiece[] oldPieces = layoutList.get(0).pieces;
            if (index >= 0 && index < layoutList.get(0).pieces.length) {
                int count = layoutList.get(0).pieces.length - 1;
                Bitmap[] pieceBitmaps = new Bitmap[count];
                Bitmap[] sourceBitmaps = new Bitmap[count];
                int next = 0;
                for (int i = 0; i < count + 1; i++) {
                    if (i != index) {
                        // Removing index 1 of [A, B, C] keeps [A, C] in both arrays.
                        pieceBitmaps[next] = layoutList.get(0).pieces[i].getBitmap();
                        sourceBitmaps[next] = CollageArtActivity.this.bitmaps[i];
                        next++;
                    }
                }
                CollageArtActivity.this.bitmaps[index].recycle();
                layoutList.get(0).pieces[index].getBitmap().recycle();
                layoutList.clear();
                pageMinSides.clear();
                FrameTemplates templates = FrameTemplates.create(CollageArtActivity.this, count, width, width, CollageArtActivity.this.fitMode);
                int pointCount = templates.frames.get(0).cellPoints.size();
                CollageArtActivity.this.bitmaps = sourceBitmaps;
                for (int i = 0; i < templates.frames.size(); i++) {
                    CollagePiece[] pieces = new CollagePiece[pointCount];
                    for (int pos = 0; pos < count; pos++) {
                        // a linked piece takes its bitmap from the source images
                        int linkedIndex = -1;
                        boolean linked;
                        if (templates.frames.get(i).links != null && !templates.frames.get(i).links.isEmpty()) {
                            linked = false;
                            for (FrameLink link : templates.frames.get(i).links) {
                                if (pos == link.pieceIndex) {
                                    linkedIndex = link.targetIndex;
                                    linked = true;
                                }
                            }
                        } else {
                            linked = false;
                            linkedIndex = -1;
                        }
                        if (linked) {
                            PointF[] points = templates.frames.get(i).cellPoints.get(pos);
                            CollageArtActivity owner = CollageArtActivity.this;
                            // Linked pieces take the source photo; unlinked ones take the bitmap
                            // kept from page 0.
                            Bitmap bitmap = owner.bitmaps[pos];
                            pieces[pos] = new CollagePiece(points, bitmap, null, offsetX, offsetY, owner.fitMode, pos, false,
                                    owner.pieceDeleteIcon, owner.pieceScaleIcon, viewWidth, templates.frames.get(i).hasShape(),
                                    linkedIndex, width, width, CollageArtActivity.gridLocked);
                            if (CollageArtActivity.this.fitMode) {
                                pieces[pos].setBorderDrawable(CollageArtActivity.this.borderDrawable);
                            }
                        } else {
                            int shapeType = pos == templates.frames.get(i).getCenterIndex() ? 4 : 1;
                            PointF[] points = templates.frames.get(i).cellPoints.get(pos);
                            Bitmap bitmap = pieceBitmaps[pos];
                            int[] edges = templates.frames.get(i).getEdges(pos);
                            CollageArtActivity owner = CollageArtActivity.this;
                            pieces[pos] = new CollagePiece(points, bitmap, edges, offsetX, offsetY, owner.fitMode, pos, true,
                                    owner.pieceDeleteIcon, owner.pieceScaleIcon, viewWidth, shapeType,
                                    templates.frames.get(i).hasShape(), width, width, CollageArtActivity.gridLocked);
                            if (CollageArtActivity.this.fitMode) {
                                pieces[pos].setBorderDrawable(CollageArtActivity.this.borderDrawable);
                            }
                        }
                    }
                    if (CollageArtActivity.this.fitMode) {
                        // keep the placement of the remaining pieces
                        for (int old = 0; old < oldPieces.length; old++) {
                            if (old < index) {
                                // Pieces before the removed index keep their slot and those after
                                // it move down one: removing 1 of 3 sends old 0 to 0 and old 2 to
                                // 1.
                                pieces[old].matrix.set(oldPieces[old].matrix);
                            }
                            if (old > index) {
                                pieces[old - 1].matrix.set(oldPieces[old].matrix);
                            }
                        }
                    }
                    CollageLayout group = new CollageLayout(pieces);
                    group.shape = templates.frames.get(i).shape;
                    group.setCenterIndex(templates.frames.get(i).getCenterIndex());
                    layoutList.add(group);
                    pageMinSides.add(Float.valueOf(minPieceSide(pieces)));
                }
                pageIndex = 0;
                // The pages now come from new templates, so the page picker goes back to the first
                // item.
                CollageArtActivity.this.gridAdapter.selectedPosition = 0;
                CollageArtActivity.this.gridAdapter.setTemplate(FrameTemplates.layoutIcons[count - 1]);
                CollageArtActivity.this.gridAdapter.refresh();
                if (!CollageArtActivity.this.fitMode) {
                    rebuildLayout(width, height);
                }
                hidePanel();
                invalidate();
                if (count == 1) {
                    showSinglePhotoTools();
                }
                if (count == 1) {
                    applyPieceSpacing(0, 0.0F, false);
                    if (pageScale == 1.0F && !CollageArtActivity.this.fitMode) {
                        applyScale(0, scaleMatrix, getResources()
                                .getInteger(R.integer.default_ssize_value), true);
                    }
                }
                if (!CollageArtActivity.this.fitMode) {
                    float size = width;
                    buildPageCells((int) (pageScaleX * size), (int) (size * pageScaleY));
                }
            }
        }

        /**
         * Crops bitmap to the rectangle after clamping its right and bottom to the bitmap size; a
         * width or height that is not positive does nothing. Unless temporary, the crop becomes
         * the source photo of the selected piece. With updatePieces, that piece shows it on every
         * page, and in fit mode it is fitted again.
         */
        public void cropPage(int left, int top, int right, int bottom, Bitmap bitmap, boolean temporary, boolean updatePieces) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (right > width) {
                right = width;
            }
            if (bottom > height) {
                bottom = height;
            }
            int cropWidth = right - left;
            if (cropWidth > 0) {
                int cropHeight = bottom - top;
                if (cropHeight > 0) {
                    Bitmap cropped;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                        cropped = BitmapCache.cropBitmap(bitmap, left, top, cropWidth, cropHeight, false);
                    } else {
                        cropped = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
                    }
                    // createBitmap can return the same object when the rectangle covers the whole
                    // bitmap, so the input is only recycled when a new bitmap was made.
                    if (bitmap != cropped) {
                        bitmap.recycle();
                    }
                    if (!temporary) {
                        CollageArtActivity.this.bitmaps[selectedPiece] = cropped;
                    }
                    if (updatePieces) {
                        for (int i = 0; i < layoutList.size(); i++) {
                            layoutList.get(i).pieces[selectedPiece].setBitmap(cropped, false, CollageArtActivity.gridLocked);
                            if (CollageArtActivity.this.fitMode) {
                                layoutList.get(i).pieces[selectedPiece].resetFit();
                            }
                        }
                    }
                }
            }
        }

        // rotation of the matrix in whole degrees
        public float getMatrixRotation(Matrix matrix) {
            // atan2 of the skew and scale terms gives the angle in radians. Converting to degrees
            // and rounding lets the snap checks compare exact right angles.
            matrix.getValues(matrixValues);
            float[] values = matrixValues;
            return Math.round(Math.atan2(values[1], values[0]) * 57.29577951308232);
        }

        public PointF getPageScale() {
            pageScaleY = 1.0F;
            pageScaleX = 1.0F;
            CollageArtActivity activity = CollageArtActivity.this;
            // The ratio, height over width, becomes the height factor. When it exceeds 1.25 outside
            // fit mode, the height is capped at 1.25 and the width shrinks to keep the ratio. For
            // example, 1:2 (ratio 2) gives X 0.625 and Y 1.25, while 16:9 gives X 1 and Y 0.5625.
            float ratio = activity.ratioHeight / activity.ratioWidth;
            pageScaleY = ratio;
            if (!activity.fitMode && ratio > 1.25F) {
                pageScaleX = 1.25F / ratio;
                pageScaleY = 1.25F;
            }
            return new PointF(pageScaleX, pageScaleY);
        }

        /**
         * Draws the current page into a bitmap whose longer side is 1500 dp in pixels and saves it
         * as a JPEG at quality 90. The background, pieces, pen layers, stickers and texts are each
         * drawn with their own matrix, mapped from screen to output scale. Returns the file path,
         * or null.
         */
        public final String saveImage(int width, int height) {
            float size = width;
            CollageArtActivity activity = CollageArtActivity.this;
            CollageView view = activity.collageView;
            int outWidth = (int) (view.pageScaleX * size);
            int outHeight = (int) (view.pageScaleY * size);
            // For example, a 1080 by 810 page with 1500 dp at 3000 px gives scale 3000 / 1080,
            // about 2.78, and an output of 3000 by 2250.
            float scale = (float) ViewUtils.dpToPx(CollageArtActivity.this, 1500.0F) / Math.max(outWidth, outHeight);
            float pageWidth = outWidth;
            int scaledWidth = (int) (pageWidth * scale);
            float pageHeight = outHeight;
            int scaledHeight = (int) (pageHeight * scale);
            if (scaledWidth > 0) {
                outWidth = scaledWidth;
            }
            if (scaledHeight > 0) {
                outHeight = scaledHeight;
            }
            Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            CollageLayout group = layoutList.get(pageIndex);
            Matrix matrix = new Matrix();
            matrix.preScale(scale, scale);
            canvas.setMatrix(matrix);
            if (backgroundMode == 0) {
                canvas.drawRect(0.0F, 0.0F, pageWidth, pageHeight, shaderPaint);
            }
            if (this.backgroundImage != null && !this.backgroundImage.isRecycled()) {
                if (backgroundMode == 1 || backgroundMode == 2) {
                    if (backgroundMode == 2) {
                        int count = cascadeCount;
                        // Insets here use a quarter of the page, the same spacing onDraw uses, but
                        // at output size.
                        float stepX = pageWidth / 4.0F / (count + 1);
                        float stepY = pageHeight / 4.0F / (count + 1);
                        for (int i = 0; i < cascadeCount; i++) {
                            RectF rect = cascadeRects[i];
                            float factor = i + 1;
                            float insetX = factor * stepX;
                            float insetY = factor * stepY;
                            rect.set(insetX, insetY, pageWidth - insetX, pageHeight - insetY);
                        }
                    }
                    RectF pageRect = new RectF(0.0F, 0.0F, pageWidth, pageHeight);
                    if (this.backgroundImage != null && !this.backgroundImage.isRecycled()) {
                        canvas.drawBitmap(this.backgroundImage, clipRect, pageRect, bitmapPaint);
                    }
                    if (backgroundMode == 2) {
                        for (int i = 0; i < cascadeCount; i++) {
                            if (this.backgroundImage != null && !this.backgroundImage.isRecycled()) {
                                canvas.drawBitmap(this.backgroundImage, clipRect, cascadeRects[i], bitmapPaint);
                            }
                        }
                    }
                }
            }
            float zoom = this.pageScale;
            // Pieces are laid out at screen offsets, so preTranslate removes offsetX and offsetY,
            // and the page zoom is applied about the centre of the output.
            matrix.postScale(zoom, zoom, outWidth / 2.0F, outHeight / 2.0F);
            matrix.preTranslate(-offsetX, -offsetY);
            canvas.setMatrix(matrix);
            // Every piece is drawn into this one layer, and the layer is composited when
            // restoreToCount runs after the stickers.
            int saveLayer = canvas.saveLayer(-width / zoom, -height / zoom, offsetX + size / zoom,
                    offsetY + height / zoom, null, Canvas.ALL_SAVE_FLAG);
            for (int i = 0; i < group.pieces.length; i++) {
                boolean isMain = i == group.getCenterIndex();
                if (CollageArtActivity.this.fitMode) {
                    group.pieces[i].drawFit(canvas, outWidth, outHeight, false, false);
                } else {
                    CollagePiece[] pieces = group.pieces;
                    pieces[i].drawGrid(canvas, outWidth, outHeight, saveLayer, isMain, true, pieces.length == 1);
                }
            }
            // The pen layer lies under the sticker container on screen, so its strokes are drawn
            // before the stickers and texts.
            if (canvasContainer != null) {
                for (int i = 0; i < canvasContainer.getChildCount(); i++) {
                    Matrix childMatrix = new Matrix();
                    View childAt = canvasContainer.getChildAt(i);
                    if (childAt instanceof DrawingView) {
                        DrawingView drawingView = (DrawingView) childAt;
                        drawingView.setDrawingCacheEnabled(true);
                        childMatrix.postTranslate(-offsetX, -offsetY);
                        childMatrix.postScale(scale, scale);
                        canvas.setMatrix(childMatrix);
                        canvas.drawBitmap(drawingView.getDrawingCache(), drawingView.getxLeft(), 0.0F, drawingView.bitmapPaint);
                        Log.e("position", "left " + drawingView.getxLeft() + " top " + drawingView.getLeft());
                    }
                }
            }
            if (CollageArtActivity.this.stickerViewContainer != null) {
                for (int i = 0; i < CollageArtActivity.this.stickerViewContainer.getChildCount(); i++) {
                    // Each overlay gets its own matrix: its stored placement, minus the page
                    // offset, times the output scale. setMatrix replaces the zoomed matrix, so
                    // overlays are not affected by pageScale.
                    Matrix childMatrix = new Matrix();
                    View childAt = CollageArtActivity.this.stickerViewContainer.getChildAt(i);
                    if (childAt instanceof StickerView) {
                        StickerView stickerView = (StickerView) childAt;
                        StickerData stickerData = stickerView.getStickerData();
                        childMatrix.set(stickerData.getMatrix());
                        childMatrix.postTranslate(-offsetX, -offsetY);
                        childMatrix.postScale(scale, scale);
                        canvas.setMatrix(childMatrix);
                        Bitmap savedStickerBitmap = stickerView.getSavedStickerBitmap();
                        if (savedStickerBitmap != null && !savedStickerBitmap.isRecycled()) {
                            canvas.drawBitmap(savedStickerBitmap, stickerData.left, stickerData.top, stickerView.paint);
                        }
                    } else if (childAt instanceof DrawingView) {
                        DrawingView drawingView = (DrawingView) childAt;
                        drawingView.setDrawingCacheEnabled(true);
                        childMatrix.postTranslate(-offsetX, -offsetY);
                        childMatrix.postScale(scale, scale);
                        canvas.setMatrix(childMatrix);
                        canvas.drawBitmap(drawingView.getDrawingCache(), drawingView.getxLeft(), 0.0F, drawingView.bitmapPaint);
                        Log.e("position", "left " + drawingView.getxLeft() + " top " + drawingView.getLeft());
                    } else if (childAt instanceof TextSticker) {
                        TextData textData = ((TextSticker) childAt).getTextData();
                        if (!textData.isMatrixReset()) {
                            childMatrix.set(textData.getMatrix());
                        }
                        childMatrix.postTranslate(-offsetX, -offsetY);
                        childMatrix.postScale(scale, scale);
                        canvas.setMatrix(childMatrix);
                        OverlayHelper.drawText(canvas, textData, viewWidth);
                    }
                }
            }
            canvas.restoreToCount(saveLayer);
            // The file name is the current time in milliseconds with a .jpg extension.
            String path = FileUtils.getSaveDirectory(CollageArtActivity.this) + String.valueOf(System.currentTimeMillis())
                    + ".jpg";
            new File(path).getParentFile().mkdirs();
            // Write errors are printed and give a null path, as no file was saved; the stream is
            // closed either way.
            try (OutputStream stream = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                path = null;
            } catch (IOException e) {
                e.printStackTrace();
                path = null;
            }
            // The output bitmap is recycled after writing; only the path leaves the method.
            bitmap.recycle();
            return path;
        }

        /**
         * Dispatches by mode. tapped is true for a single tap, which allows a second tap on the
         * selected piece to deselect it.
         */
        public final void selectOrMove(float x, float y, boolean tapped) {
            if (CollageArtActivity.this.fitMode) {
                selectFitPiece(x, y, tapped);
            } else {
                selectGridPiece(x, y, tapped);
            }
        }

        /**
         * Picks the last piece whose touch region contains the point; a miss keeps the previous
         * selection. In swap mode a second, different piece triggers the swap. Otherwise a
         * repeated tap hides the context menu, and a new selection shows it and closes the tool
         * page.
         */
        public final void selectGridPiece(float x, float y, boolean tapped) {
            int previous = this.selectedPiece;
            for (int i = 0; i < layoutList.get(pageIndex).pieces.length; i++) {
                if (layoutList.get(pageIndex).pieces[i].touchRegion.contains((int) x, (int) y)) {
                    this.selectedPiece = i;
                }
            }
            if (CollageArtActivity.this.isSwapping) {
                int current = this.selectedPiece;
                if (previous != current && previous > -1 && current > -1) {
                    swapPieces(current, previous);
                    CollageArtActivity.this.isSwapping = false;
                }
            } else if (selectedPieceOld == this.selectedPiece && tapped) {
                hidePanel();
            } else if (this.selectedPiece >= 0 && layoutList.get(0).pieces.length > 0) {
                CollageArtActivity.this.contextMenu.setVisibility(View.VISIBLE);
                CollageArtActivity.this.setPageWithIndex(10, -1);
            }
            if (this.selectedPiece >= 0) {
                // Index 0 of the piece's nine values becomes the starting pinchScale.
                layoutList.get(pageIndex).pieces[this.selectedPiece].getValues(scratchPoint);
                pinchScale = scratchPoint[0];
            }
            postInvalidate();
        }

        /**
         * Tests pieces from the last one down, because the last is drawn on top, so the topmost
         * piece under the finger wins. A miss or a repeated tap deselects; a hit moves that piece
         * to the end.
         */
        public final void selectFitPiece(float x, float y, boolean deselect) {
            int lastIndex = this.layoutList.get(this.pageIndex).pieces.length - 1;

            boolean found = false;
            for (int i = lastIndex; i >= 0; i--) {
                if (this.layoutList.get(this.pageIndex).pieces[i].contains(x, y)) {
                    this.selectedPiece = i;
                    found = true;
                    break;
                }
            }

            if ((this.selectedPieceOld == this.selectedPiece && deselect) || !found) {
                hidePanel();
            } else if (this.selectedPiece >= 0 && this.selectedPiece < this.layoutList.get(this.pageIndex).pieces.length) {
                // Move the touched piece, its bitmap and its filter to the end so it is drawn on top.
                CollagePiece tmpPiece = this.layoutList.get(this.pageIndex).pieces[this.selectedPiece];
                Bitmap tmpBitmap = CollageArtActivity.this.bitmaps[this.selectedPiece];
                FilterItem tmpFilter = CollageArtActivity.this.itemFilters[this.selectedPiece];

                for (int i = 0; i < lastIndex + 1; i++) {
                    // With pieces [A, B, C, D] and B touched, C and D move down one and B goes
                    // last, giving [A, C, D, B]; bitmaps and itemFilters move in the same pattern.
                    if (i >= this.selectedPiece && i < lastIndex + 1) {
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

                // selectedPieceOld keeps pointing at the same piece after the move: if it was the
                // moved piece it becomes lastIndex, and if it came after that piece it moves down
                // one.
                if (this.selectedPieceOld == this.selectedPiece) {
                    this.selectedPieceOld = lastIndex;
                } else if (this.selectedPieceOld > this.selectedPiece) {
                    this.selectedPieceOld--;
                }
                this.selectedPiece = lastIndex;

                if (lastIndex >= 0 && this.layoutList.get(0).pieces.length > 0) {
                    CollageArtActivity.this.contextMenu.setVisibility(View.VISIBLE);
                    CollageArtActivity.this.setPageWithIndex(10, -1);
                }
            }

            if (this.selectedPiece >= 0) {
                this.layoutList.get(this.pageIndex).pieces[this.selectedPiece].getValues(this.scratchPoint);
                this.pinchScale = this.scratchPoint[0];
            }
            postInvalidate();
        }

        /**
         * radius is the blur radius passed from the blur bars. cascade selects backgroundMode 2,
         * otherwise backgroundMode 1.
         */
        public void loadBackground(int radius, boolean cascade) {
            if (this.bitmapHelper == null) {
                this.bitmapHelper = new BitmapCache();
            }
            if (cascade) {
                this.backgroundMode = 2;
                // Loading the cascade pushes the size bar to its maximum, unless the activity is
                // in fit mode.
                if (!CollageArtActivity.this.fitMode) {
                    CollageArtActivity.this.seekbarSize.setProgress(CollageArtActivity.this.seekbarSize.getMax());
                }
            } else {
                this.backgroundMode = 1;
            }
            // Source choice: a usable picked picture with radius 0 is used as it is; without a
            // usable picture the first photo is blurred; otherwise the picture is blurred.
            // blurRadius then takes the radius the cache reports.
            if (CollageArtActivity.this.stickerPanel != null && CollageArtActivity.this.stickerPanel.bitmap != null && !CollageArtActivity.this.stickerPanel.bitmap.isRecycled() && radius == 0) {
                this.backgroundImage = CollageArtActivity.this.stickerPanel.bitmap;
                blurRadius = 0;
            } else if (CollageArtActivity.this.stickerPanel == null || CollageArtActivity.this.stickerPanel.bitmap == null || CollageArtActivity.this.stickerPanel.bitmap.isRecycled()) {
                this.backgroundImage = this.bitmapHelper.blur(CollageArtActivity.this, CollageArtActivity.this.bitmaps[0], radius);
                blurRadius = this.bitmapHelper.getRadius();
            } else {
                this.backgroundImage = this.bitmapHelper.blur(CollageArtActivity.this, CollageArtActivity.this.stickerPanel.bitmap, radius);
                blurRadius = this.bitmapHelper.getRadius();
            }
            if (this.backgroundImage != null) {
                // The crop for the page ratio is computed again for each new picture.
                computeDrawRect(this.backgroundImage.getWidth(), this.backgroundImage.getHeight());
            }
            postInvalidate();
        }

        public void computeDrawRect(float bitmapWidth, float bitmapHeight) {
            float drawWidth;
            float drawHeight;
            // Fits a box with the ratio ratioWidth to ratioHeight inside the given size and centres
            // it in clipRect. With 4 to 3 and 1000 by 1000, a height of 750 fits, so clipRect
            // becomes (0, 125, 1000, 875). Both scales must be non-zero.
            if ((CollageArtActivity.this.ratioHeight * bitmapWidth) / CollageArtActivity.this.ratioWidth < bitmapHeight) {
                drawHeight = (CollageArtActivity.this.ratioHeight * bitmapWidth) / CollageArtActivity.this.ratioWidth;
                drawWidth = bitmapWidth;
            } else {
                drawHeight = bitmapHeight;
                drawWidth = (CollageArtActivity.this.ratioWidth * bitmapHeight) / CollageArtActivity.this.ratioHeight;
            }
            int left = (int) ((bitmapWidth - drawWidth) / 2.0f);
            int top = (int) ((bitmapHeight - drawHeight) / 2.0f);
            this.clipRect.set(left, top, (int) (left + drawWidth), (int) (top + drawHeight));
        }

        /**
         * Two-finger rotation in fit mode. rotationAngle holds the angle from the previous event,
         * so each call turns the piece by the difference.
         */
        public class RotationGestureListener implements ScaleState.Listener {
            @Override
            public void onRotate(ScaleState detector) {
                if (CollageView.this.selectedPiece >= 0) {
                    float angle = detector.getAngle();

                    CollageView.this.currentPiece = CollageView.this.layoutList.get(CollageView.this.pageIndex).pieces[CollageView.this.selectedPiece];

                    float pieceAngle = CollageView.this.getMatrixRotation(CollageView.this.currentPiece.matrix);

                    // Snap the rotation to right angles when it is within 4 degrees of one.
                    boolean isOrthogonal = pieceAngle == 0.0f || pieceAngle == 90.0f || pieceAngle == 180.0f
                            || pieceAngle == -180.0f || pieceAngle == -90.0f;
                    if (isOrthogonal && Math.abs(CollageView.this.rotationAngle - angle) < 4.0f) {
                        CollageView.this.snapping = true;
                        // Within 4 degrees at a right angle the step is skipped and rotationAngle
                        // is kept, so the piece holds still until the fingers turn further.
                        return;
                    }

                    // Each check below combines this step's change with the piece's current angle.
                    // When the result falls within 4 degrees of a right angle, it replaces angle
                    // and marks the rotation as snapping; otherwise snapping ends.
                    if (Math.abs((pieceAngle - CollageView.this.rotationAngle) + angle) < 4.0f) {
                        angle = CollageView.this.rotationAngle - pieceAngle;
                        CollageView.this.snapping = true;
                    } else if (Math.abs(90.0f - ((pieceAngle - CollageView.this.rotationAngle) + angle)) < 4.0f) {
                        angle = (CollageView.this.rotationAngle + 90.0f) - pieceAngle;
                        CollageView.this.snapping = true;
                    } else if (Math.abs(180.0f - ((pieceAngle - CollageView.this.rotationAngle) + angle)) < 4.0f) {
                        angle = (CollageView.this.rotationAngle + 180.0f) - pieceAngle;
                        CollageView.this.snapping = true;
                    } else if (Math.abs(-180.0f - ((pieceAngle - CollageView.this.rotationAngle) + angle)) < 4.0f) {
                        angle = (CollageView.this.rotationAngle + -180.0f) - pieceAngle;
                        CollageView.this.snapping = true;
                    } else if (Math.abs(-90.0f - ((pieceAngle - CollageView.this.rotationAngle) + angle)) < 4.0f) {
                        angle = (CollageView.this.rotationAngle + -90.0f) - pieceAngle;
                        CollageView.this.snapping = true;
                    } else {
                        CollageView.this.snapping = false;
                    }
                    // The piece turns by rotationAngle minus angle; going from 10 to 13 turns it
                    // by -3.
                    CollageView.this.currentPiece.rotate(CollageView.this.rotationAngle - angle);
                    CollageView.this.rotationAngle = angle;
                    CollageView.this.invalidate();
                    CollageView.this.requestLayout();
                }
            }
        }

        /**
         * Pinch scaling of the selected piece. The factor is clamped to 0.1 to 5 and applied about
         * the centre of the piece's bounds in grid mode, or with preScale in fit mode.
         */
        public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleGestureListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (CollageView.this.selectedPiece >= 0) {
                    CollageView.this.pinchScale = detector.getScaleFactor();
                    if (detector.isInProgress()) {
                        // getScaleFactor is the change since the previous scale event, so each
                        // call applies a small relative step.
                        CollageView.this.pinchScale = Math.max(0.1F, Math.min(CollageView.this.pinchScale, 5.0F));
                        CollageView.this.currentPiece = CollageView.this.layoutList.get(CollageView.this.pageIndex).pieces[CollageView.this.selectedPiece];
                    } else {
                        CollageView.this.pinchScale = Math.max(0.1F, Math.min(CollageView.this.pinchScale, 5.0F));
                        CollageView.this.currentPiece = CollageView.this.layoutList.get(CollageView.this.pageIndex).pieces[CollageView.this.selectedPiece];
                    }
                    if (CollageArtActivity.this.fitMode) {
                        CollageView.this.currentPiece.preScale(CollageView.this.pinchScale, CollageView.this.pinchScale);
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

        public class ScrollAnimator implements Runnable {
            @Override
            public void run() {
                long currentAnimTime = System.nanoTime();
                // Counts whole frame intervals in the milliseconds since the previous run, with a
                // minimum of one. With animDurationMs 16 and 40 ms elapsed that is 2 frames, so a
                // frameIndex of 5 moves to 7.
                int frames = (int) ((currentAnimTime - CollageView.this.animStartTime) / 1E06F) / CollageView.this.animDurationMs;
                if (frames <= 0) {
                    frames = 1;
                }
                // A frameIndex of 0 always advances by exactly one, whatever time has passed.
                CollageView.this.frameIndex = CollageView.this.frameIndex == 0 ? CollageView.this.frameIndex + 1 : CollageView.this.frameIndex + frames;
                CollageView.this.applyScale(0, CollageView.this.scaleMatrix, CollageView.this.sizeForFrame(CollageView.this.frameIndex), false);
                // Once frameIndex reaches maxIndex, the animation stops and scaleMatrix is
                // reset to savedScaleMatrix. Until then the runnable reposts itself after
                // animDurationMs.
                boolean needsMoreFrames = CollageView.this.frameIndex < CollageView.this.maxIndex;
                if (!needsMoreFrames) {
                    CollageView.this.scaleMatrix.set(CollageView.this.savedScaleMatrix);
                }
                if (needsMoreFrames) {
                    CollageView.this.postDelayed(this, CollageView.this.animDurationMs);
                }
                // The first piece's display rect, rounded outward, is also invalidated.
                CollageView.this.layoutList.get(CollageView.this.pageIndex).pieces[0].displayRect.roundOut(CollageView.this.dirtyRect);
                CollageView.this.invalidate(CollageView.this.dirtyRect);
                CollageView.this.animStartTime = System.nanoTime();
            }
        }
    }

    /**
     * One listener for the editor bars, dispatching on id. Corner, spacing, size, opacity, sticker
     * blur and cascade count act while dragging. The collage blur bars, motion blur and focal zoom
     * act when the finger lifts. The eraser bar only reacts to changes made by the user.
     */
    public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            int id = bar.getId();
            if (id == R.id.seekbar_round) {
                CollageView view = CollageArtActivity.this.collageView;
                if (view != null) {
                    view.setCornerRadius(progress);
                }
            } else if (id == R.id.seekbar_padding) {
                CollageView view = CollageArtActivity.this.collageView;
                if (view != null) {
                    view.applyPieceSpacing(view.pageIndex, progress, false);
                }
            } else if (id == R.id.seekbar_size) {
                CollageView view = CollageArtActivity.this.collageView;
                if (view != null) {
                    view.applyScale(view.pageIndex, view.scaleMatrix, progress, false);
                }
            } else if (id != R.id.seekbar_collage_blur) {
                if (id == R.id.seekbar_sticker_opacity) {
                    if (CollageArtActivity.this.editingSticker != null) {
                        CollageArtActivity.this.editingSticker.setBitmapAlpha(progress);
                    }
                } else if (bar.getId() == R.id.seekbar_sticker_blur) {
                    if (CollageArtActivity.this.editingSticker != null) {
                        int radius = (int) BlurUtils.toBlurRadius(progress);
                        CollageArtActivity.this.editingSticker.setBlurSticker(radius);
                    }
                } else if (id == R.id.sbEraser) {
                    // fromUser filters out programmatic setProgress calls such as
                    // animateEraserSeekBar, so switching between size and hardness does not write
                    // one value into the other.
                    if (fromUser) {
                        if (CollageArtActivity.this.eraserMode
                                == CollageArtActivity.this.eraserSizeMode) {
                            CollageArtActivity.this.eraserView.setSizeEraser(progress);
                            CollageArtActivity.this.circleSizeView.setSize(progress);
                        } else if (CollageArtActivity.this.eraserMode
                                == CollageArtActivity.this.eraserHardnessMode) {
                            CollageArtActivity.this.eraserView.setHardnessEraser(progress);
                            CollageArtActivity.this.circleSizeView.setHardness(progress);
                        }
                    }
                } else {
                    CollageView view;
                    if (id == R.id.seekbar_cascade_number) {
                        view = CollageArtActivity.this.collageView;
                        if (view == null) {
                            return;
                        }
                        // Progress n gives n + 1 copies, so 3 draws four.
                        view.cascadeCount = progress + 1;
                    } else {
                        if (id != R.id.seekbar_collage_border) {
                            return;
                        }
                        if (CollageArtActivity.this.borderScale <= 0.0F) {
                            CollageArtActivity.this.borderScale = 1.0F;
                        }
                        // Width is (progress - 1) times borderScale times 0.4, so progress 11 with
                        // borderScale 1 gives 4.0. borderWidth is static and shared by everything
                        // that reads GridConfig.
                        float steps = progress - 1;
                        GridConfig.borderWidth = steps * CollageArtActivity.this.borderScale * 0.4F;
                        view = CollageArtActivity.this.collageView;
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
            // Shows the size preview circle with the eraser's current size and hardness while the
            // bar is dragged; onStopTrackingTouch hides it again.
            if (bar.getId() == R.id.sbEraser) {
                CollageArtActivity.this.circleSizeView.setShow(true);
                CollageArtActivity.this.circleSizeView.bringToFront();
                CollageArtActivity.this.circleSizeView.setSize(CollageArtActivity.this.eraserView.getSizeEraser());
                CollageArtActivity.this.circleSizeView.setHardness(CollageArtActivity.this.eraserView.getHardness());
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
                            CollageArtActivity.this.circleSizeView.setShow(false);
                        }
                    } else if (CollageArtActivity.this.editingSticker != null) {
                        CollageArtActivity.this.editingSticker
                                .setFocalZoom(CollageArtActivity.this.seekbarFocalZoomHorizontal.getProgress(),
                                CollageArtActivity.this.seekbarFocalZoomVertical.getProgress());
                    }
                } else if (CollageArtActivity.this.editingSticker != null) {
                    float distance = CollageArtActivity.this.seekbarMotionBlurDistance.getProgress() / 10.0F;
                    float angle = CollageArtActivity.this.seekbarMotionBlurAngle.getProgress() / 10.0F;
                    CollageArtActivity.this.editingSticker.setMotionBlur(distance, angle);
                }
            } else {
                int progress = bar.getProgress();
                // The bar maps to a radius in quarters, clamped to 0 to 25: progress 56 gives 14,
                // and 120 gives 25.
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
                SeekBar otherBar;
                if (isCascade) {
                    otherBar = CollageArtActivity.this.seekbarBlur;
                    if (otherBar != null) {
                        otherBar.setProgress(progress);
                    }
                } else {
                    otherBar = CollageArtActivity.this.seekbarCascadeBlur;
                    if (otherBar != null) {
                        otherBar.setProgress(progress);
                    }
                }
                CollageView view = CollageArtActivity.this.collageView;
                if (view != null) {
                    // The cascade bar loads with cascade set, which means backgroundMode 2. The plain blur
                    // bar loads in backgroundMode 1.
                    view.loadBackground((int) radius, isCascade);
                }
            }
        }
    }
}
