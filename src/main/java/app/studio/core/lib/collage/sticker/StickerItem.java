package app.studio.core.lib.collage.sticker;

/**
 * One entry of the sticker grid. Type 0 is read from the assets at assetPath, type 2 from the file
 * at filePath; name is the label of a file sticker.
 */
public class StickerItem {
	public int type;
	public String assetPath;
	public String filePath;
	public String name;

	public StickerItem(int type, String assetPath, String filePath, String name) {
		this.type = type;
		this.assetPath = assetPath;
		this.filePath = filePath;
		this.name = name;
	}

	public int getType() {
		return this.type;
	}
}
