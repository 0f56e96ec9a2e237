/*
 * A single callback that hands over a colour as an int.
 */
package photolib.editor.core.collage.common.color;

public interface OnColorChangedListener {
	void onColorChanged(int color);
}
