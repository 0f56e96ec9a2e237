package collage.core.app.lib.grid.text;

import android.graphics.Matrix;

import java.io.Serializable;

/**
 * One text overlay: the text, its colour and size (px), and its matrix on the sticker container
 * as nine values (null until the text has been placed). Serializable, so it goes in a Bundle.
 */
public class TextData implements Serializable {
	public static final long serialVersionUID = 1L;

	public String text;
	public int color;
	public float size;
	public float[] matrixValues;

	public TextData(String text, int color, float size) {
		this.text = text;
		this.color = color;
		this.size = size;
	}

	public boolean isMatrixReset() {
		return this.matrixValues == null;
	}

	public Matrix getMatrix() {
		Matrix matrix = new Matrix();
		if (this.matrixValues != null) {
			matrix.setValues(this.matrixValues);
		}
		return matrix;
	}

	public void setMatrix(Matrix matrix) {
		this.matrixValues = new float[9];
		matrix.getValues(this.matrixValues);
	}
}
