package app.photo.editor.collage.grid.config;

import android.graphics.Color;

/**
 * Drawing settings shared by every grid cell. The editor's colour picker and bars write them, and
 * each cell reads them whenever it is drawn, so a change shows on the next redraw of every page.
 */
public class GridConfig {
    // The offscreen layer the cells are drawn into reaches this many pixels past each side of the
    // view.
    public static float layerMargin = 0.0F;
    // Colour of the line drawn along each cell's outline.
    public static int lineColor = Color.WHITE;
    // Width in pixels of that line; 0 draws no line.
    public static float borderWidth = 0.0F;
    // Set by the editor to 9 / borderScale, so with borderScale 1.5 it is 6.
    public static float baseScale = 1.0F;
}
