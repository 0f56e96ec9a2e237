package brush.ui;

/**
 * The sticker grid as the activity drives it after the sticker shop returns. Stickers are known
 * by name, the file name of a sticker.
 */
public interface StickerListManager {
    // The sticker's position in the grid, or -1.
    int indexOf(String name);

    // Lists the stickers again, downloaded ones included.
    void refresh();

    // Uses the sticker at this position as a tap would; a position outside the grid does nothing.
    void select(int position);

    // Uses the named sticker, listing the stickers again first if it is not in the grid yet.
    void addSticker(String name);
}
