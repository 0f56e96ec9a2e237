package photo.sticker.app.listener;

public interface ColorPickListener {
    /** Called with the adapter position of the colour that was tapped. */
    void onColorPicked(int position);
}
