package app.studio.core.lib.collage.sticker;

/**
 * Told when a sticker of the sticker grid is picked; position is the item's index in the grid.
 */
public interface StickerClickListener {
	void onStickerClick(StickerItem item, int position);
}
