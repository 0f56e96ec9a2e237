package com.evrabex.photo.main.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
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
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.main.collageFunction.colorpicker.ColorListPicker;
import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;
import com.evrabex.photo.widgets.CircleSizePaint;
import app.studio.core.lib.collage.crop.CropFragment;
import app.studio.core.lib.collage.decorate.DecorateItem;
import app.studio.core.lib.collage.decorate.DecorateLayer;
import app.studio.core.lib.collage.decorate.ItemMatrix;
import app.studio.core.lib.collage.dialog.DialogHelper;
import app.studio.core.lib.collage.graphics.CollageShape;
import app.studio.core.lib.collage.graphics.io.BitmapLoader;
import app.studio.core.lib.collage.sticker.EraserView;
import app.studio.core.lib.collage.sticker.SelectionListenerFactory;
import app.studio.core.lib.collage.sticker.StickerClickListener;
import app.studio.core.lib.collage.sticker.StickerItem;
import app.studio.core.lib.collage.sticker.StickerView;
import app.studio.core.lib.common.ListHelper;
import app.studio.core.lib.common.list.MenuAdapter;
import app.studio.core.lib.shop.ShopFragment;
import app.studio.core.lib.tools.helper.ToolHelper;
import app.studio.core.model.ColorItem;
import app.studio.core.ui.controls.FloatingPanel;
import filter.selfie.camera.photo.stickers.R;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity
		implements StickerClickListener, View.OnClickListener {

	public final class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
		public String mimeType;
		public String path;
		public MediaScannerConnection connection;

		/**
		 * The connection is opened immediately; the scan starts only once onMediaScannerConnected
		 * reports the connection.
		 */
		public MediaScannerClient(Context context, File file, String type) {
			path = file.getAbsolutePath();
			(connection = new MediaScannerConnection(context, this)).connect();
		}

		@Override
		public void onMediaScannerConnected() {
			connection.scanFile(path, mimeType);
		}

		@Override
		public void onScanCompleted(String scannedPath, Uri uri) {
			// The connection is closed after the single scan completes.
			connection.disconnect();
		}
	}

	public class DeleteImageListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			CollageArtActivity activity = CollageArtActivity.this;
			CollageView view = activity.collageView;
			int index = view.selectedIndex;
			int selected = activity.selectedImageIndex;
			CollageView.removeImage(view, index, selected, selected);
			// The delete button is deselected only after the image has been removed.
			CollageArtActivity.this.deleteButton.setSelected(false);
		}
	}

	public class CancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {}
	}

	public class ConfirmListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button runs handleConfirm; any other button just closes the
			// dialog.
			if (which != DialogInterface.BUTTON_POSITIVE) {
				return;
			}
			CollageArtActivity.this.handleConfirm();
		}
	}

	public class DecorateHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
		/**
		 * Every child added to the observed group is cast to DecorateView, so adding any other
		 * view type throws ClassCastException.
		 */
		@Override
		public void onChildViewAdded(View parent, View child) {
			((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
				@Override
				public void onTouchUp(DecorateItem item) {
					// On touch-up the item stores the current canvas matrix, unless none is
					// available.
					Matrix matrix = CollageArtActivity.this.getCanvasMatrix();
					if (matrix != null) {
						item.setCanvasMatrix(matrix);
					}
				}
			});
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {}
	}

	/**
	 * TAB_ICONS and TAB_ICONS_SELECTED are parallel arrays: entry i in each belongs to the same
	 * tab, so both must keep the same order and length.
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
	 * This flag is static, so it is shared by every instance of the activity and outlives any
	 * single one.
	 */
	public static boolean isSaved = false;
	public ViewGroup rootLayout;
	public Bitmap deleteIconBitmap;
	public CropFragment cropFragment;
	public Bitmap zoomIconBitmap;
	public TextView headerText;
	public Button deleteButton;
	public int currentMode;
	public Button layoutButton;
	public Button stickerButton;
	public Button backgroundButton;
	public ColorListPicker colorPicker;
	public Button customButton;
	public Button ratioButton;
	public FloatingPanel floatingPanel;
	public Button blurButton;
	public Button cascadeButton;
	public RelativeLayout mainLayout;
	public Button borderButton;
	public Button penButton;
	public Button textButton;
	public NinePatchDrawable shadowDrawable;
	public Button filterButton;
	public Button saveButton;
	public Button rotateButton;
	public CollageShape[] collageShapes;
	public Button mirrorButton;
	public MenuAdapter menuAdapter;
	public Button replaceButton;
	public Button[] tabButtons;
	public RelativeLayout stickerEditPanel;
	public RecyclerView layoutList;
	public FrameLayout overlayContainer;
	public LinearLayout stickerOptionsLayout;
	public SeekBar cornerSeekBar;
	public LinearLayout textOptionsLayout;
	public SeekBar borderSeekBar;
	public LinearLayout penOptionsLayout;
	public SeekBar shadowSeekBar;
	public SeekBar eraserSizeSeekBar;
	public SeekBar spacingSeekBar;
	public EraserView eraserView;
	public SeekBar blurSeekBar;
	public StickerView editingSticker;
	public SeekBar sizeSeekBar;
	public RelativeLayout eraserLayout;
	public FrameLayout penContainer;
	public SeekBar opacitySeekBar;
	public LinearLayout bottomMenuLayout;
	public SeekBar rotateSeekBar;
	public RelativeLayout colorLayout;
	public View dimView;
	public SeekBar penSizeSeekBar;
	public View selectionView;
	public SeekBar stickerOpacitySeekBar;
	public View maskView;
	public View shadowView;
	public SeekBar textSizeSeekBar;
	public SeekBar penOpacitySeekBar;
	public Animation slideInLeft;
	public SeekBar hueSeekBar;
	public TextView infoText;
	public Animation slideOutLeft;
	public SeekBar brightnessSeekBar;
	public ImageView previewImage;
	public Animation slideInRight;
	public DrawingView currentDrawingView;
	public Animation slideOutRight;
	public SelectionListenerFactory selectionHandler;
	public CircleSizePaint penSizePreview;
	public Button[] ratioButtons;
	public FrameLayout decorateContainer;
	public Bitmap[] bitmaps;
	public int drawingIndex;
	public DecorateLayer decorateLayer;
	public float lastTouchX;
	public RecyclerView colorRecycler;
	public float lastTouchY;
	public ToolHelper toolHelper;
	public ListHelper listHelper;
	public ViewFlipper viewFlipper;
	public String[] menuNames;
	public RecyclerView menuRecycler;
	public int selectedImageIndex;
	public ArrayList<ColorItem> penColors;
	public CollageView collageView;
	public LinearLayout toolbarLayout;
	public AlertDialog deleteDialog;
	public int layoutWidth;
	public LinearLayout shadowLayout;
	public int layoutHeight;
	public ShopFragment shopFragment;
	public int selectedMenu;
	public ArrayList<DrawingView> drawingViews = new ArrayList<>();
	public boolean hasChanges = false;
	public Paint penPaint = new Paint();
	public int maxLayouts = 11;
	public Activity activity = this;
	public FragmentActivity fragmentActivity = this;
	public boolean isSaving = false;
	public int brushSize = 14;
	public Bitmap resultBitmap = null;
	public Bitmap backgroundBitmap = null;
	public Context context = this;
	public CropFragment.CropListener cropListener = new CropFragment.CropListener() {
		@Override
		public void onCancel() {
			FragmentTransaction transaction = CollageArtActivity.this.getSupportFragmentManager().beginTransaction();
			transaction.remove(CollageArtActivity.this.cropFragment);
			transaction.commitAllowingStateLoss();
		}

		@Override
		public void onCropApplied(int left, int top, int right, int bottom) {
			CollageArtActivity.this.collageView.setCropRect(left, top, right, bottom);
			CollageArtActivity.this.cropFragment.setBitmap(null);
			FragmentTransaction transaction = CollageArtActivity.this.getSupportFragmentManager().beginTransaction();
			transaction.remove(CollageArtActivity.this.cropFragment);
			transaction.commitAllowingStateLoss();
		}
	};
	public DialogInterface.OnClickListener confirmListener = new ConfirmListener();
	public boolean isFlipped = false;
	public boolean isSwapping = false;
	public Matrix canvasMatrix = new Matrix();
	public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();
	public float ratioX = 1.0F;
	public float ratioY = 1.0F;
	public float scale = 1.0F;
	public boolean isStickerMode = false;
	public int stickerContainerId = R.id.sticker_grid_fragment_container;
	public boolean isTextMode = false;
	public int textContainerId = R.id.collage_text_view_fragment_container;
	public int selectedTab = -1;
	public int penMode = 0;
	public int penType = 1;
	public int penStyle = 0;
	/**
	 * Keeps the eraser undo and redo buttons enabled only while the EraserView reports that step
	 * as available.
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
	public StickerView.EditModeListener stickerEditListener = new StickerView.EditModeListener() {
		@Override
		public void onBitmapUpdated(Bitmap bitmap, Matrix matrix) {}

		@Override
		public void onEditStarted(StickerView stickerView) {
			// Entering sticker edit clears selectedMenu and hides the text, pen, eraser, bottom
			// menu and color panels, leaving only the sticker options visible.
			CollageArtActivity.this.updateMenu(10);
			CollageArtActivity.this.selectedMenu = -1;
			CollageArtActivity.this.editingSticker = stickerView;
			CollageArtActivity.this.stickerEditPanel.setVisibility(View.VISIBLE);
			CollageArtActivity.this.stickerOptionsLayout.setVisibility(View.VISIBLE);
			CollageArtActivity.this.textOptionsLayout.setVisibility(View.GONE);
			CollageArtActivity.this.penOptionsLayout.setVisibility(View.GONE);
			CollageArtActivity.this.stickerEditPanel.bringToFront();
			CollageArtActivity.this.eraserLayout.setVisibility(View.GONE);
			CollageArtActivity.this.bottomMenuLayout.setVisibility(View.GONE);
			CollageArtActivity.this.colorLayout.setVisibility(View.GONE);
		}

		@Override
		public void onEditFinished(StickerView stickerView) {
			// Clearing editingSticker marks that no sticker is being edited.
			CollageArtActivity.this.editingSticker = null;
			CollageArtActivity.this.stickerEditPanel.setVisibility(View.GONE);
		}
	};
	public int undoCount = 0;
	public int penColorIndex = 0;
	public View.OnTouchListener penTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// after an undo the redo history is dropped before drawing a new stroke
				if (CollageArtActivity.this.undoCount > 0) {
					CollageArtActivity.this.addDrawingViewTrimmed();
				} else {
					CollageArtActivity.this.addDrawingView();
				}
				CollageArtActivity.this.currentDrawingView.touchStart(x, y);
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				CollageArtActivity.this.currentDrawingView.touchMove(x, y);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				CollageArtActivity.this.currentDrawingView.touchUp(x, y);
			}
			// Returning true claims the gesture; without it the view would not receive the later
			// move and up events.
			return true;
		}
	};

	/**
	 * Reuses a crop fragment found by its tag instead of adding a second one into the same
	 * container.
	 */
	public void showCropFragment(Bitmap bitmap) {
		FrameLayout view = (FrameLayout) findViewById(R.id.crop_fragment_container);
		view.bringToFront();
		cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
		if (cropFragment == null) {
			cropFragment = new CropFragment();
			cropFragment.setCropListener(cropListener);
			cropFragment.setBitmap(bitmap);
			cropFragment.setArguments(getIntent().getExtras());
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.crop_fragment_container, cropFragment, "crop_fragment");
			// commitAllowingStateLoss does not throw after the state has been saved, but the
			// transaction may be lost if the activity is later restored.
			transaction.commitAllowingStateLoss();
		} else {
			// A reused fragment still gets this activity's listener and the new bitmap, so its
			// results reach the current instance.
			cropFragment.setCropListener(cropListener);
			cropFragment.setBitmap(bitmap);
		}
	}

	public void showShopFragment() {
		// The field is checked first, then the fragment manager by tag; a new shop fragment is
		// added only when both are empty.
		if (shopFragment == null && (shopFragment = (ShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab")) == null) {
			(shopFragment = new ShopFragment()).setArguments(getIntent().getExtras());
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fml_collage_sticker_shop_container, shopFragment, "ShopFragmentTab");
			// Plain commit throws IllegalStateException when called after the activity state has
			// been saved.
			transaction.commit();
		}
	}

	public final void animateSeekBar(int from, int to) {
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(200);
		animator.addUpdateListener(animation -> spacingSeekBar.setProgress(((Integer) animation.getAnimatedValue()).intValue()));
		animator.start();
		animator.start();
	}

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
		if (matrix != null) {
			FrameLayout container = this.decorateContainer;
			if (container != null && container.getChildCount() > 0) {
				int childCount = this.decorateContainer.getChildCount();
				for (int index = 0; index < childCount; index++) {
					if (this.decorateContainer.getChildAt(index) instanceof DecorateView) {
						DecorateView childAt = (DecorateView) this.decorateContainer.getChildAt(index);
						DecorateItem data = childAt.getData();
						ItemMatrix savedMatrix = data.getSavedMatrix();
						if (savedMatrix != null) {
							childAt.setMatrix(savedMatrix);
							// The final matrix is the item's base matrix followed by the canvas
							// matrix, so the canvas transform applies after the item's own
							// transform.
							ItemMatrix combined = new ItemMatrix(data.getBaseMatrix());
							combined.postConcat(matrix);
							childAt.setMatrix(combined);
							childAt.postInvalidate();
						}
					}
				}
			}
		}
	}

	public void showTextMenu() {
		showMenu(10, -1);
		viewFlipper.setDisplayedChild(9);
		// Passing -1 leaves no tab selected while the text menu is shown.
		setTabSelected(-1);
	}

	// keeps the strokes up to the current position and appends the new one
	public final ArrayList<DrawingView> trimDrawingHistory() {
		// Clamping keeps the copy loop inside the list when drawingIndex has run past its size.
		if (drawingIndex > drawingViews.size()) {
			drawingIndex = drawingViews.size();
		}
		ArrayList<DrawingView> list = new ArrayList<>();
		for (int index = 0; index < drawingIndex; index++) {
			list.add(drawingViews.get(index));
		}
		list.add(list.size(), currentDrawingView);
		drawingIndex++;
		return list;
	}

	@Override
	public void onStickerClick(StickerItem item, int position) {
		// The delete and zoom icons are decoded once and then shared by every sticker created
		// afterwards.
		if (deleteIconBitmap == null) {
			deleteIconBitmap = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.ic_delete);
		}
		if (zoomIconBitmap == null) {
			zoomIconBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_zoom);
		}
		StickerView stickerView;
		// Type 0 loads from assets and type 2 loads from a file. Any other type returns silently,
		// and only a failed bitmap load shows the error toast.
		if (item.getType() == 0) {
			Bitmap bitmap = BitmapLoader.fromAsset(this, item.assetPath, -1);
			if (bitmap != null) {
				stickerView = new StickerView(activity, bitmap, null, deleteIconBitmap, zoomIconBitmap, item.assetPath, null);
				stickerView.setTextAndStickerSelectedListner(SelectionListenerFactory.create(decorateContainer));
				stickerView.setStickerViewEditModeListener(stickerEditListener);
				decorateContainer.addView(stickerView);
				return;
			}
		} else {
			if (item.getType() != 2) {
				return;
			}
			Bitmap bitmap = BitmapLoader.fromFile(item.filePath, -1);
			if (bitmap != null) {
				stickerView = new StickerView(activity, bitmap, null, deleteIconBitmap, zoomIconBitmap, item.name, item.filePath);
				stickerView.setTextAndStickerSelectedListner(SelectionListenerFactory.create(decorateContainer));
				stickerView.setStickerViewEditModeListener(stickerEditListener);
				decorateContainer.addView(stickerView);
				return;
			}
		}
		Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG)
				.show();
	}

	public void showDeleteImageDialog() {
		// Deletion is refused when the first layout has a single cell, so the collage always keeps
		// at least one image.
		if (collageView.shapeLayouts.get(0).cells.length == 1) {
			Toast toast = Toast.makeText(context,
					R.string.collage_lib_delete_last_image_error_message, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.delete_image_message);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.positive_dialog_button), new DeleteImageListener());
		builder.setNegativeButton(getString(R.string.negative_dialog_button), new CancelListener());
		(deleteDialog = builder.create()).show();
	}

	/**
	 * Appends a stroke without trimming and sets drawingIndex just past the last stroke, so a new
	 * stroke is always the newest entry.
	 */
	public final void addDrawingView() {
		currentDrawingView = new DrawingView(this);
		// penPaint is one shared Paint that is reset for every stroke; the width is fixed at 12
		// here and opacity is read from penOpacitySeekBar at the moment the stroke starts.
		penPaint.setAntiAlias(true);
		penPaint.setDither(true);
		penPaint.setColor(Color.parseColor(penColors.get(penColorIndex).getColor()));
		penPaint.setStyle(Paint.Style.STROKE);
		penPaint.setStrokeJoin(Paint.Join.ROUND);
		penPaint.setStrokeCap(Paint.Cap.ROUND);
		penPaint.setStrokeWidth(12.0F);
		penPaint.setAlpha((int) (penOpacitySeekBar.getProgress() * getAlphaScale()));
		Log.e("pentouch", " int " + (int) (penOpacitySeekBar.getProgress() * getAlphaScale()));
		penContainer.addView(currentDrawingView);
		drawingViews.add(currentDrawingView);
		drawingIndex = drawingViews.size();
	}

	public final void addDrawingViewTrimmed() {
		currentDrawingView = new DrawingView(this);
		penPaint.setAntiAlias(true);
		penPaint.setDither(true);
		penPaint.setColor(Color.parseColor(penColors.get(penColorIndex).getColor()));
		penPaint.setStyle(Paint.Style.STROKE);
		penPaint.setStrokeJoin(Paint.Join.ROUND);
		penPaint.setStrokeCap(Paint.Cap.ROUND);
		penPaint.setStrokeWidth(12.0F);
		penPaint.setAlpha((int) (penOpacitySeekBar.getProgress() * getAlphaScale()));
		Log.e("pentouch", " int " + (int) (penOpacitySeekBar.getProgress() * getAlphaScale()));
		penContainer.addView(currentDrawingView);
		// The trimmed list is built before drawingViews is cleared, because trimDrawingHistory
		// reads from drawingViews.
		ArrayList<DrawingView> list = trimDrawingHistory();
		drawingViews.clear();
		drawingViews.addAll(list);
	}

	// factor from seek bar progress to paint alpha
	public final float getAlphaScale() {
		return 2.0F;
	}
}
