package photo.sticker.app.ui.common.model;

/**
 * One entry of an item list: its kind and the asset path of its picture, e.g.
 * "brushes/round/1.png".
 */
public class ItemView {

    public int type;
    public String path;

    public ItemView(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public void setType(int type) {
        this.type = type;
    }
}
