package com.evrabex.photo.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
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
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.RecyclerView;
import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;
import com.evrabex.photo.widgets.CircleSizePaint;
import collage.core.app.lib.adapter.GridAdapter;
import collage.core.app.lib.adapter.panel.StickerPanel;
import collage.core.app.lib.color.list.ColorAdapter;
import collage.core.app.lib.grid.bitmap.BitmapCache;
import collage.core.app.lib.grid.bitmap.storage.FileUtils;
import collage.core.app.lib.grid.help.HelpFragment;
import collage.core.app.lib.grid.piece.Cell;
import collage.core.app.lib.grid.piece.Piece;
import collage.core.app.lib.grid.piece.PieceGroup;
import collage.core.app.lib.grid.sticker.CollageItemListener;
import collage.core.app.lib.grid.sticker.SelectableView;
import collage.core.app.lib.grid.sticker.StickerData;
import collage.core.app.lib.grid.template.FrameLink;
import collage.core.app.lib.grid.template.FrameTemplates;
import collage.core.app.lib.grid.text.DecorateItem;
import collage.core.app.lib.grid.text.OverlayHelper;
import collage.core.app.lib.grid.text.TextData;
import collage.core.app.lib.grid.text.TextSticker;
import collage.core.app.lib.grid.util.ViewUtils;
import brush.ui.StickerListManager;
import collage.core.app.model.ColorItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends d.m.a.c_2 implements CollageItemListener, View.OnClickListener {
	public ArrayList<DrawingView> stickerList = new ArrayList<>();
	public Paint paint = new Paint();
	public RecyclerView cascadeList;
	public RecyclerView colorListView;
	public CircleSizePaint circlePaint;
	public StickerListManager shopFragment;
	public Activity activity = this;
	public ColorAdapter colorAdapter;
	public d.m.a.c_2 appCompatActivity = this;
	public boolean isBusy = false;
	public ViewFlipper viewFlipper;

	public int selectedPosition;
	public int cropSize;
	public FrameLayout stickerViewContainer;
	public RelativeLayout bottomBar;
	public LinearLayout bottomBar2;

	public ImageView previewImage;
	public CollageView collageView;
	public String[] colorNames;
	public ArrayList<ColorItem> colorItems;
	public GridAdapter gridAdapter;
	public int blurRadius = 14;
	public TextView titleText;
	public SeekBar cornerSeekBar;
	public SeekBar blurSeekBar2;
	public SeekBar alphaSeekBar;
	public Bitmap[] bitmaps;
	public Bitmap leftBitmap = null;
	public Bitmap cachedBitmap = null;
	public Context appContext = this;
	public DialogInterface.OnClickListener confirmListener = new ApplyClickListener();
	public Button heightRatio;
	public boolean fitMode = false;
	public boolean gridMode = false;
	public ViewGroup contextMenu;
	public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener();

	public Animation animationIn;
	public float baseScaleY = 1.0F;
	public float baseScaleX = 1.0F;
	public int displayWidth;
	public int pendingIndex = -1;
	public Button cropButton;
	public Button colorButton;
	public int eraserMode = 0;
	public NinePatchDrawable borderDrawable;
	public static boolean gridLocked = false;
	public SeekBar opacitySeekBar2;
	public SeekBar borderSeekBar2;
	public LinearLayout colorContainer;
	public DrawingView activeDrawView;
	public FrameLayout canvasContainer;
	public d.b.k.b_2 dialog;
	public int cropButtonCount = 11;
	public HelpFragment collageData;
	public StickerPanel stickerPanel;
	public int selectedPositionOld;
	public View dividerView2;

	public final class MediaScanner implements
			MediaScannerConnection.MediaScannerConnectionClient {
		public String mimeType;
		public String filePath;
		public MediaScannerConnection msc;

		public MediaScanner(Context context, File file, String mimeType) {
			filePath = file.getAbsolutePath();
			// The connection is asynchronous. The scan starts in onMediaScannerConnected and
			// disconnects once it completes.
			this.msc = new MediaScannerConnection(context, this);
			this.msc.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			this.msc.scanFile(this.filePath, this.mimeType);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			this.msc.disconnect();
		}
	}

	public class ConfirmClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			CollageArtActivity activity = CollageArtActivity.this;
			CollageView view = activity.collageView;
			int selectedIndex = view.selectedIndex;
			int position = activity.selectedPosition;
			CollageView.applyToPiece(view, selectedIndex, position, position);
			// The eraser button is deselected after the change is applied.
			CollageArtActivity.getEraserButton(CollageArtActivity.this).setSelected(false);
		}
	}

	public class CancelClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	public class HierarchyChangeListener implements
			ViewGroup.OnHierarchyChangeListener {

		@Override
		public void onChildViewAdded(View parent, View child) {
			// Every child added to this container must be a DecorateView, or the cast throws.
			DecorateView decorateView = (DecorateView) child;
			decorateView.setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUp() {
				@Override
				public void onDecorateViewTouchUp(DecorateItem item) {
					Matrix matrix = CollageArtActivity.this.requestSelectionMatrix();
					// Without a selection matrix, the item keeps its own.
					if (matrix != null) {
						item.setMatrix(matrix);
					}
				}
			});
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}
	}

	public class CollageView extends View {
		public RectF contentRect;
		public float lastX;
		public float lastY;
		public int offsetX;
		public int offsetY;
		public Bitmap cacheBitmap;
		public BitmapCache bitmapHelper;
		public float minScale = 0.1F;
		public RectF drawRect = new RectF();
		public int activePage;
		public int borderColor;
		public int animDurationMs;
		public Runnable pendingAction;
		public int layoutMode;
		public Rect clipRect;
		public Paint borderPaint;
		public RectF startRect;
		public float strokeWidth;
		// child cell rects
		public RectF[] cellRects;
		public float dividerWidth;
		// current page index
		public int pageIndex;
		public int dragIndex;
		public Matrix scaleMatrix;
		public RectF clipBounds;
		public ArrayList<Cell> cellList;
		public int dividerIndex;
		public int selectedIndex;
		// multiple layouts
		public List<PieceGroup> layoutList;
		public Matrix matrixHelper;
		public float zoomLevel;
		public ArrayList<Float> pageRatios;
		public float[] matrixValues;
		public float pageScaleX;
		public float pageScaleY;
		public int screenWidth;
		public RectF endRect;
		public RectF fitRect;
		public Bitmap selectedBitmap;

		public class GestureListener extends GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				CollageView view = CollageView.this;
				if (!view.locked) {
					CollageView.selectAt(view.outerActivity().collageView, event.getX(), event.getY(), false);
				}
				CollageView current = CollageArtActivity.this.collageView;
				// With no page selected, the double tap is left unconsumed.
				if (current.pageIndex < 0) {
					return false;
				}
				CollageView.performPieceAction(current, 1);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				// Consumes confirmed single taps, since selection already happens in
				// onSingleTapUp.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				CollageView view = CollageView.this;
				if (!view.locked) {
					CollageView.selectAt(view.outerActivity().collageView, event.getX(), event.getY(), true);
				}
				return true;
			}
		}

		/**
		 * Rebuilds every layout for one image fewer. An index outside the current pieces leaves
		 * everything unchanged.
		 */
		public final void removePiece(int index, int width, int height) {
			Piece[] oldPieces = layoutList.get(0).pieces;
			if (index >= 0 && index < layoutList.get(0).pieces.length) {
				int count = layoutList.get(0).pieces.length - 1;
				Bitmap[] pieceBitmaps = new Bitmap[count];
				Bitmap[] sourceBitmaps = new Bitmap[count];
				int next = 0;
				// Walks all count+1 old pieces and compacts the survivors. For example, removing
				// index 1 of 4 keeps old 0, 2 and 3 as new 0, 1 and 2.
				for (int i = 0; i < count + 1; i++) {
					if (i != index) {
						pieceBitmaps[next] = layoutList.get(0).pieces[i].getBitmap();
						sourceBitmaps[next] = CollageArtActivity.this.bitmaps[i];
						next++;
					}
				}
				// The removed bitmaps are recycled only after the surviving references have been
				// copied out.
				CollageArtActivity.this.bitmaps[index].recycle();
				layoutList.get(0).pieces[index].getBitmap().recycle();
				layoutList.clear();
				pageRatios.clear();
				CollageArtActivity activity = CollageArtActivity.this;
				FrameTemplates templates = FrameTemplates.create(activity, count, width, width, activity.fitMode);
				// The point count of the first frame sizes the piece array of every frame.
				int pointCount = templates.frames.get(0).points.size();
				CollageArtActivity.this.bitmaps = sourceBitmaps;
				for (int i = 0; i < templates.frames.size(); i++) {
					Piece[] pieces = new Piece[pointCount];
					for (int pos = 0; pos < count; pos++) {
						// a linked piece takes its bitmap from the source images
						int linkedIndex = -1;
						boolean linked;
						if (templates.frames.get(i).links != null && !templates.frames.get(i).links.isEmpty()) {
							linked = false;
							// If several links name the same piece, the last match wins.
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
							PointF[] points = templates.frames.get(i).points.get(pos);
							CollageArtActivity owner = CollageArtActivity.this;
							// Linked pieces take the source image, while the others reuse the
							// bitmap already shown in the old piece.
							Bitmap bitmap = owner.bitmaps[pos];
							pieces[pos] = new Piece(points, bitmap, null, offsetX, offsetY, owner.fitMode, pos, false,
									owner.leftBitmap, owner.cachedBitmap, screenWidth, templates.frames.get(i).isShaped(),
									linkedIndex, width, width, CollageArtActivity.gridLocked);
							if (CollageArtActivity.this.fitMode) {
								pieces[pos].setBorderDrawable(CollageArtActivity.this.borderDrawable);
							}
						} else {
							int shapeType = pos == templates.frames.get(i).getMainIndex() ? 4 : 1;
							PointF[] points = templates.frames.get(i).points.get(pos);
							Bitmap bitmap = pieceBitmaps[pos];
							int[] edges = templates.frames.get(i).getEdges(pos);
							CollageArtActivity owner = CollageArtActivity.this;
							pieces[pos] = new Piece(points, bitmap, edges, offsetX, offsetY, owner.fitMode, pos, true,
									owner.leftBitmap, owner.cachedBitmap, screenWidth, shapeType,
									templates.frames.get(i).isShaped(), width, width, CollageArtActivity.gridLocked);
							if (CollageArtActivity.this.fitMode) {
								pieces[pos].setBorderDrawable(CollageArtActivity.this.borderDrawable);
							}
						}
					}
					if (CollageArtActivity.this.fitMode) {
						// keep the placement of the remaining pieces
						for (int old = 0; old < oldPieces.length; old++) {
							if (old < index) {
								pieces[old].transform.set(oldPieces[old].transform);
							}
							if (old > index) {
								pieces[old - 1].transform.set(oldPieces[old].transform);
							}
						}
					}
					PieceGroup group = new PieceGroup(pieces);
					group.shapeData = templates.frames.get(i).shapeData;
					group.setMainIndex(templates.frames.get(i).getMainIndex());
					layoutList.add(group);
					pageRatios.add(Float.valueOf(computeRatio(pieces)));
				}
				pageIndex = 0;
				GridAdapter adapter = CollageArtActivity.this.gridAdapter;
				adapter.selectedPosition = 0;
				// The icon table is indexed by count - 1, so at least two pieces must exist before
				// removal.
				adapter.setItems(FrameTemplates.layoutIcons[count - 1]);
				CollageArtActivity.this.gridAdapter.refresh();
				if (!CollageArtActivity.this.fitMode) {
					resizePage(width, height);
				}
				clearSelection();
				invalidate();
				// Once one image remains, the single-image mode is entered and its value reset.
				if (count == 1) {
					CollageArtActivity.onSingleImage(CollageArtActivity.this);
				}
				if (count == 1) {
					setPieceValue(0, 0.0F, false);
					if (zoomLevel == 1.0F && !CollageArtActivity.this.fitMode) {
						applyPieceMatrix(0, matrixHelper, getResources()
								.getInteger(filter.selfie.camera.photo.stickers.R.integer.default_ssize_value), true);
					}
				}
				if (!CollageArtActivity.this.fitMode) {
					float size = width;
					setPageSize((int) (pageScaleX * size), (int) (size * pageScaleY));
				}
			}
		}

		public void cropPage(int left, int top, int right, int bottom, Bitmap bitmap, boolean temporary, boolean updatePieces) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Only the right and bottom edges are clamped to the bitmap.
			if (right > width) {
				right = width;
			}
			if (bottom > height) {
				bottom = height;
			}
			int cropWidth = right - left;
			// An empty or inverted crop does nothing and leaves the source bitmap alive.
			if (cropWidth > 0) {
				int cropHeight = bottom - top;
				if (cropHeight > 0) {
					Bitmap cropped;
					if (Build.VERSION.SDK_INT < 12) {
						cropped = BitmapCache.cropBitmap(bitmap, left, top, cropWidth, cropHeight, false);
					} else {
						cropped = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
					}
					// Bitmap.createBitmap can hand back the source instance when the region covers
					// the whole bitmap. Recycling it in that case would recycle the result too, so
					// the source is only released when a new bitmap was made.
					if (bitmap != cropped) {
						bitmap.recycle();
					}
					// A temporary crop updates the pieces without replacing the stored source
					// image.
					if (!temporary) {
						CollageArtActivity.this.bitmaps[selectedIndex] = cropped;
					}
					if (updatePieces) {
						for (int i = 0; i < layoutList.size(); i++) {
							// All layouts share the same cropped bitmap for the selected slot.
							layoutList.get(i).pieces[selectedIndex].setBitmap(cropped, false, CollageArtActivity.gridLocked);
							if (CollageArtActivity.this.fitMode) {
								layoutList.get(i).pieces[selectedIndex].resetFit();
							}
						}
					}
				}
			}
		}

		// rotation of the matrix in whole degrees
		public float getMatrixRotation(Matrix matrix) {
			matrix.getValues(matrixValues);
			float[] values = matrixValues;
			// 57.29577951308232 is 180/π, so the atan2 angle in radians becomes degrees, then
			// rounds to a whole number in the range -180 to 180. For example, values[1] = 1 and
			// values[0] = 1 give atan2 = 0.7854 rad, which returns 45.
			return Math.round(Math.atan2(values[1], values[0]) * 57.29577951308232);
		}

		public PointF getPageScale() {
			pageScaleY = 1.0F;
			pageScaleX = 1.0F;
			CollageArtActivity activity = CollageArtActivity.this;
			// The ratio becomes the height factor. When it exceeds 1.25 outside fit mode, the
			// height is capped at 1.25 and the width shrinks to keep the ratio. For example, a
			// ratio of 2 gives X 0.625 and Y 1.25, while a ratio of 1.1 gives X 1 and Y 1.1.
			float ratio = activity.baseScaleX / activity.baseScaleY;
			pageScaleY = ratio;
			if (!activity.fitMode && ratio > 1.25F) {
				pageScaleX = 1.25F / ratio;
				pageScaleY = 1.25F;
			}
			return new PointF(pageScaleX, pageScaleY);
		}

		public final String saveImage(int width, int height) {
			float size = width;
			CollageArtActivity activity = CollageArtActivity.this;
			CollageView view = activity.collageView;
			int outWidth = (int) (view.pageScaleX * size);
			int outHeight = (int) (view.pageScaleY * size);
			// Scales the output so its longer side equals 1500 dp in pixels. For example, width
			// 1000 with page scales 1 and 1.25 gives 1000x1250. If 1500 dp is 3000 px, the scale
			// is 2.4 and the output is 2400x3000.
			float scale = (float) ViewUtils.dpToPx(activity.appContext, 1500.0F) / Math.max(outWidth, outHeight);
			float pageWidth = outWidth;
			int scaledWidth = (int) (pageWidth * scale);
			float pageHeight = outHeight;
			int scaledHeight = (int) (pageHeight * scale);
			// If scaling rounds a side down to zero, the unscaled size is kept so createBitmap
			// gets positive dimensions.
			if (scaledWidth > 0) {
				outWidth = scaledWidth;
			}
			if (scaledHeight > 0) {
				outHeight = scaledHeight;
			}
			Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			PieceGroup group = layoutList.get(pageIndex);
			Matrix matrix = new Matrix();
			matrix.reset();
			matrix.preScale(scale, scale);
			canvas.setMatrix(matrix);
			if (layoutMode == 0) {
				canvas.drawRect(0.0F, 0.0F, pageWidth, pageHeight, backgroundPaint);
			}
			Bitmap background = this.cacheBitmap;
			if (background != null && !background.isRecycled()) {
				int mode = layoutMode;
				if (mode == 1 || mode == 2) {
					if (layoutMode == 2) {
						int count = innerCount;
						// Each nested rect is inset by a further 1/4/(count+1) of the page. With a
						// width of 1000 and count 3, the step is 62.5, so the insets are 62.5, 125
						// and 187.5. The deepest inset stays under a quarter of the page, so no
						// rect turns inside out.
						float stepX = pageWidth / 4.0F / (count + 1);
						float stepY = pageHeight / 4.0F / (count + 1);
						for (int i = 0; i < innerCount; i++) {
							RectF rect = cellRects[i];
							float factor = i + 1;
							float insetX = factor * stepX;
							float insetY = factor * stepY;
							rect.set(insetX, insetY, pageWidth - insetX, pageHeight - insetY);
						}
					}
					RectF pageRect = new RectF(0.0F, 0.0F, pageWidth, pageHeight);
					Bitmap pageBitmap = this.cacheBitmap;
					if (pageBitmap != null && !pageBitmap.isRecycled()) {
						canvas.drawBitmap(this.cacheBitmap, clipRect, pageRect, imagePaint);
					}
					if (layoutMode == 2) {
						for (int i = 0; i < innerCount; i++) {
							Bitmap cellBitmap = this.cacheBitmap;
							if (cellBitmap != null && !cellBitmap.isRecycled()) {
								canvas.drawBitmap(this.cacheBitmap, clipRect, cellRects[i], imagePaint);
							}
						}
					}
				}
			}
			float zoom = this.zoomLevel;
			// The zoom is applied about the output centre, and the page offsets are then removed
			// before the pieces are drawn.
			matrix.postScale(zoom, zoom, outWidth / 2.0F, outHeight / 2.0F);
			matrix.preTranslate(-offsetX, -offsetY);
			canvas.setMatrix(matrix);
			float layerZoom = this.zoomLevel;
			// Flag 31 is Canvas.ALL_SAVE_FLAG. Every piece is drawn into this one layer, and the
			// layer is composited when restoreToCount runs after the stickers.
			int saveLayer = canvas.saveLayer(-width / layerZoom, -height / layerZoom, offsetX + size / layerZoom,
					offsetY + height / layerZoom, null, 31);
			for (int i = 0; i < group.pieces.length; i++) {
				boolean isMain = i == group.getMainIndex();
				if (CollageArtActivity.this.fitMode) {
					group.pieces[i].drawSimple(canvas, outWidth, outHeight, false, false);
				} else {
					Piece[] pieces = group.pieces;
					pieces[i].drawCell(canvas, outWidth, outHeight, saveLayer, isMain, true, pieces.length == 1);
				}
			}
			if (CollageArtActivity.this.stickerViewContainer != null) {
				for (int i = 0; i < CollageArtActivity.this.stickerViewContainer.getChildCount(); i++) {
					// Each overlay gets its own matrix: its stored placement, minus the page
					// offset, times the output scale. setMatrix replaces the zoomed matrix, so
					// overlays are not affected by zoomLevel.
					Matrix childMatrix = new Matrix();
					View childAt = CollageArtActivity.this.stickerViewContainer.getChildAt(i);
					if (childAt instanceof SelectableView) {
						SelectableView stickerView = (SelectableView) childAt;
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
						canvas.drawBitmap(drawingView.getDrawingCache(), drawingView.getxLeft(), 0.0F, drawingView.paint);
						Log.e("position", "left " + drawingView.getxLeft() + " top " + drawingView.getLeft());
					} else if (childAt instanceof TextSticker) {
						TextData textData = ((TextSticker) childAt).getTextData();
						// A reset text matrix leaves the identity in place, so the text is drawn
						// only offset and scaled.
						if (!textData.isMatrixReset()) {
							childMatrix.set(textData.getMatrix());
						}
						childMatrix.postTranslate(-offsetX, -offsetY);
						childMatrix.postScale(scale, scale);
						canvas.setMatrix(childMatrix);
						OverlayHelper.drawText(canvas, textData, screenWidth);
					}
				}
			}
			if (CollageArtActivity.getDrawingLayout(CollageArtActivity.this) != null) {
				for (int i = 0; i < CollageArtActivity.getDrawingLayout(CollageArtActivity.this).getChildCount(); i++) {
					Matrix childMatrix = new Matrix();
					View childAt = CollageArtActivity.getDrawingLayout(CollageArtActivity.this).getChildAt(i);
					if (childAt instanceof DrawingView) {
						DrawingView drawingView = (DrawingView) childAt;
						drawingView.setDrawingCacheEnabled(true);
						childMatrix.postTranslate(-offsetX, -offsetY);
						childMatrix.postScale(scale, scale);
						canvas.setMatrix(childMatrix);
						canvas.drawBitmap(drawingView.getDrawingCache(), drawingView.getxLeft(), 0.0F, drawingView.paint);
						Log.e("position", "left " + drawingView.getxLeft() + " top " + drawingView.getLeft());
					}
				}
			}
			canvas.restoreToCount(saveLayer);
			String path = FileUtils.getSaveDirectory(CollageArtActivity.this) + String.valueOf(System.currentTimeMillis())
					+ ".jpg";
			new File(path).getParentFile().mkdirs();
			// Write errors are printed and swallowed, and the path is returned either way.
			try {
				OutputStream stream = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				stream.flush();
				stream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The output bitmap is referenced only here, so it is released once it has been
			// compressed.
			bitmap.recycle();
			return path;
		}

		public final void selectOrMove(float x, float y, boolean tapped) {
			if (CollageArtActivity.this.fitMode) {
				selectFitPiece(x, y, tapped);
			} else {
				selectGridPiece(x, y, tapped);
			}
		}

		public final void selectGridPiece(float x, float y, boolean tapped) {
			int previous = this.selectedIndex;
			// If pieces overlap, the last one containing the point wins. If none contains it, the
			// previous selection stays.
			for (int i = 0; i < layoutList.get(pageIndex).pieces.length; i++) {
				if (layoutList.get(pageIndex).pieces[i].touchRegion.contains((int) x, (int) y)) {
					this.selectedIndex = i;
				}
			}
			// In swap mode, picking a second, different piece swaps the two and ends the mode.
			if (CollageArtActivity.this.swapMode) {
				int current = this.selectedIndex;
				if (previous != current && previous > -1 && current > -1) {
					swapPieces(current, previous);
					CollageArtActivity.this.swapMode = false;
				}
			} else if (selectedIndexOld == this.selectedIndex && tapped) {
				clearSelection();
			} else if (this.selectedIndex >= 0 && layoutList.get(0).pieces.length > 0) {
				CollageArtActivity.this.contextMenu.setVisibility(View.VISIBLE);
				CollageArtActivity.this.openMenu(10, -1);
			}
			if (this.selectedIndex >= 0) {
				layoutList.get(pageIndex).pieces[this.selectedIndex].getValues(pieceState);
				currentValue = pieceState[0];
			}
			postInvalidate();
		}
	}

}
