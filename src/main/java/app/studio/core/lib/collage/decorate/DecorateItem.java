package app.studio.core.lib.collage.decorate;

import android.graphics.Matrix;

/**
 * The placement of one decorate view. matrix is the view's live draw matrix. setCanvasMatrix
 * records the canvas (photo) matrix the item was placed under, so that baseMatrix followed by a
 * new canvas matrix puts the item back on the same spot of the photo.
 */
public class DecorateItem {
	public ItemMatrix matrix = new ItemMatrix();
	public ItemMatrix savedMatrix;
	public Matrix baseMatrix = new Matrix();
	public Matrix canvasMatrix = new Matrix();

	/**
	 * The canvas matrix is copied (callers may hand a shared matrix). The base matrix is the draw
	 * matrix with the canvas matrix undone: base then canvas gives the draw matrix again.
	 */
	public void setCanvasMatrix(Matrix canvas) {
		this.canvasMatrix.set(canvas);
		Matrix inverse = new Matrix();
		if (!canvas.invert(inverse)) {
			return;
		}
		this.savedMatrix = new ItemMatrix(this.matrix);
		this.baseMatrix.set(this.matrix);
		this.baseMatrix.postConcat(inverse);
	}

	public Matrix getBaseMatrix() {
		return this.baseMatrix;
	}

	// null until the item has been placed under a canvas matrix
	public ItemMatrix getSavedMatrix() {
		return this.savedMatrix;
	}
}
