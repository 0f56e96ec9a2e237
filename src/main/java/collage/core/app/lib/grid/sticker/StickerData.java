package collage.core.app.lib.grid.sticker;

import android.graphics.Matrix;

/**
 * What a save needs to draw a sticker: its bitmap is drawn at (left, top) under matrix, which maps
 * sticker bitmap coordinates to the sticker container.
 */
public class StickerData {
	public Matrix matrix = new Matrix();
	public float left;
	public float top;

	public Matrix getMatrix() {
		return this.matrix;
	}
}
