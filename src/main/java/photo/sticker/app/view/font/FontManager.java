package photo.sticker.app.view.font;

import android.graphics.Typeface;

/**
 * Holds the typeface the editor's headers use. One instance per process.
 */
public class FontManager {

    public static FontManager instance;

    public Typeface typeface = Typeface.DEFAULT;

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }
}
