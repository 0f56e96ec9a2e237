package studio.photo.core.screen;

import android.content.res.Resources;

/**
 * Screen metrics for the colour grid. screenWidth is the display width in pixels read from the
 * system resources (480 when they report none), so it is never smaller than 8 cells.
 */
public class ScreenInfo {
	public static int screenWidth = readScreenWidth();

	public static int readScreenWidth() {
		int width = Resources.getSystem().getDisplayMetrics().widthPixels;
		return width >= 8 ? width : 480;
	}

	// one colour cell: an eighth of the screen width, e.g. 135 px on a 1080 px screen
	public static int getItemSize() {
		return Math.max(1, screenWidth / 8);
	}
}
