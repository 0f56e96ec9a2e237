package studio.photo.core.ui.collage.util;

import java.util.ArrayList;

/**
 * Process-wide state. shopConfig stays null until the sticker-shop catalogue has been loaded, and
 * the shop opens only once it is set.
 */
public class AppState {
    public static ShopConfig shopConfig = null;

    /**
     * The sticker-shop catalogue: one entry per sticker pack, by name.
     */
    public static class ShopConfig {
        public ArrayList<String> items = new ArrayList<>();

        public ArrayList<String> getItems() {
            return this.items;
        }
    }
}
