package photo.sticker.app.model;

/**
 * One colour of a palette list: its code as Color.parseColor reads it (e.g. "#FF9800") and whether
 * it is the one picked.
 */
public class ColorItem {

    public String colorCode;
    public boolean selected;

    public ColorItem(String colorCode, boolean selected) {
        this.colorCode = colorCode;
        this.selected = selected;
    }

    public String getColorCode() {
        return this.colorCode;
    }
}
