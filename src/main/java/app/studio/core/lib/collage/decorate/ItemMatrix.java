package app.studio.core.lib.collage.decorate;

import android.graphics.Matrix;

/**
 * The matrix a decorate view draws its content with, from content coordinates to the container.
 */
public class ItemMatrix extends Matrix {
	public ItemMatrix() {
		super();
	}

	public ItemMatrix(Matrix src) {
		super(src);
	}
}
