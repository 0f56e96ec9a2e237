package app.studio.core.lib.collage.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows an editable copy of a sticker's shown bitmap over the sticker (same place on screen) and
 * erases it where it is touched. Each touch is one stroke; undo and redo step through the strokes.
 * The eraser size is in screen pixels, the hardness 0 (soft edge) to 100 (hard edge).
 */
public class EraserView extends View {

	public interface UndoRedoListener {
		void onUndoUnavailable();

		void onRedoAvailable();

		void onRedoUnavailable();

		void onUndoAvailable();
	}

	// one erase stroke, in bitmap coordinates
	public static class Stroke {
		public Path path = new Path();
		public float width;
		public int hardness;
	}

	public StickerView stickerView;
	public Bitmap originalBitmap;
	public Bitmap sourceBitmap;
	public Bitmap strokeStartBitmap;
	public Canvas bitmapCanvas;
	public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	public int bitmapAlpha;
	public int sizeEraser = 40;
	public int hardness = 80;
	public ArrayList<Stroke> strokes = new ArrayList<>();
	// the strokes before this index are applied; the rest can be redone
	public int strokeIndex = 0;
	public Stroke currentStroke;
	public UndoRedoListener undoRedoListener;

	// reads the sticker's alpha, so it must be made before the sticker is hidden
	public EraserView(Context context, StickerView stickerView) {
		super(context);
		this.stickerView = stickerView;
		Bitmap shown = stickerView.getSavedStickerBitmap();
		this.originalBitmap = shown.copy(Bitmap.Config.ARGB_8888, false);
		this.sourceBitmap = shown.copy(Bitmap.Config.ARGB_8888, true);
		this.bitmapCanvas = new Canvas(this.sourceBitmap);
		this.bitmapAlpha = stickerView.getBitmapAlpha();
		this.bitmapPaint.setAlpha(this.bitmapAlpha);
	}

	public void setUndoRedoStageChangeListener(UndoRedoListener listener) {
		this.undoRedoListener = listener;
	}

	public Bitmap getSourceBitmap() {
		return this.sourceBitmap;
	}

	public int getBitmapAlpha() {
		return this.bitmapAlpha;
	}

	public int getSizeEraser() {
		return this.sizeEraser;
	}

	public void setSizeEraser(int size) {
		this.sizeEraser = Math.max(1, size);
	}

	public int getHardness() {
		return this.hardness;
	}

	public void setHardnessEraser(int hardness) {
		this.hardness = Math.max(0, Math.min(100, hardness));
	}

	// the sticker's matrix moved from the sticker's container into this view
	public Matrix getDrawMatrix() {
		Matrix matrix = new Matrix(this.stickerView.getData().matrix);
		int[] stickerLocation = new int[2];
		int[] ownLocation = new int[2];
		this.stickerView.getLocationInWindow(stickerLocation);
		getLocationInWindow(ownLocation);
		matrix.postTranslate(stickerLocation[0] - ownLocation[0], stickerLocation[1] - ownLocation[1]);
		return matrix;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(this.sourceBitmap, getDrawMatrix(), this.bitmapPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Matrix drawMatrix = getDrawMatrix();
		Matrix inverse = new Matrix();
		if (!drawMatrix.invert(inverse)) {
			return true;
		}
		float[] point = {event.getX(), event.getY()};
		inverse.mapPoints(point);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				this.currentStroke = new Stroke();
				this.currentStroke.width = this.sizeEraser / drawMatrix.mapRadius(1.0F);
				this.currentStroke.hardness = this.hardness;
				// a touch without a move still erases a dot
				this.currentStroke.path.moveTo(point[0], point[1]);
				this.currentStroke.path.lineTo(point[0] + 0.01F, point[1]);
				this.strokeStartBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
				redrawCurrentStroke();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (this.currentStroke != null) {
					this.currentStroke.path.lineTo(point[0], point[1]);
					redrawCurrentStroke();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (this.currentStroke != null) {
					// a new stroke drops the undone ones
					while (this.strokes.size() > this.strokeIndex) {
						this.strokes.remove(this.strokes.size() - 1);
					}
					this.strokes.add(this.currentStroke);
					this.strokeIndex = this.strokes.size();
					this.currentStroke = null;
					this.strokeStartBitmap = null;
					if (this.undoRedoListener != null) {
						this.undoRedoListener.onUndoAvailable();
						this.undoRedoListener.onRedoUnavailable();
					}
				}
				return true;
			default:
				return true;
		}
	}

	public void undo() {
		if (this.strokeIndex == 0) {
			return;
		}
		this.strokeIndex--;
		rebuild();
		if (this.undoRedoListener != null) {
			this.undoRedoListener.onRedoAvailable();
			if (this.strokeIndex == 0) {
				this.undoRedoListener.onUndoUnavailable();
			}
		}
	}

	public void redo() {
		if (this.strokeIndex >= this.strokes.size()) {
			return;
		}
		this.strokeIndex++;
		rebuild();
		if (this.undoRedoListener != null) {
			this.undoRedoListener.onUndoAvailable();
			if (this.strokeIndex == this.strokes.size()) {
				this.undoRedoListener.onRedoUnavailable();
			}
		}
	}

	// the bitmap as it was when the stroke began, with the whole stroke so far erased from it
	public void redrawCurrentStroke() {
		this.sourceBitmap.eraseColor(Color.TRANSPARENT);
		this.bitmapCanvas.drawBitmap(this.strokeStartBitmap, 0.0F, 0.0F, null);
		drawStroke(this.currentStroke);
		invalidate();
	}

	// the original copy with the applied strokes erased from it
	public void rebuild() {
		this.sourceBitmap.eraseColor(Color.TRANSPARENT);
		this.bitmapCanvas.drawBitmap(this.originalBitmap, 0.0F, 0.0F, null);
		for (int i = 0; i < this.strokeIndex; i++) {
			drawStroke(this.strokes.get(i));
		}
		invalidate();
	}

	// the soft edge is a blur over the outer part of the stroke: hardness 0 blurs half its width
	public void drawStroke(Stroke stroke) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(stroke.width);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		float blur = stroke.width / 2.0F * (100 - stroke.hardness) / 100.0F;
		if (blur > 0.0F) {
			paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
		}
		this.bitmapCanvas.drawPath(stroke.path, paint);
	}
}
