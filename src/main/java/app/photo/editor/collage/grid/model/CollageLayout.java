package app.photo.editor.collage.grid.model;

import editor.core.app.lib.collage.model.CollagePiece;

/**
 * One page of the collage: the pieces of one template, in the order of the photos they show.
 */
public class CollageLayout {
    public CollagePiece[] pieces;
    // Distance in pixels within which a cell side counts as lying on the page border.
    public float padding = 0.0F;
    // The template's shape id; 0 means plain polygon cells.
    public int shape = 0;
    // Index of the piece drawn over the others, or -1 when there is none.
    public int centerIndex = -1;

    public CollageLayout(CollagePiece[] pieces) {
        this.pieces = pieces;
    }

    public int getCenterIndex() {
        return this.centerIndex;
    }

    public void setCenterIndex(int centerIndex) {
        this.centerIndex = centerIndex;
    }
}
