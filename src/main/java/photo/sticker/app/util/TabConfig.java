package photo.sticker.app.util;

import com.google.android.material.tabs.TabLayout;

import filter.selfie.camera.photo.stickers.R;

/**
 * The brush editor's five tabs, in order: bitmap brush, eraser, solid colour, texture, blur.
 */
public class TabConfig {

    public static int[] BRUSH_SELECTED = {
            R.drawable.brush_tab_bitmap_sel, R.drawable.brush_tab_eraser_sel, R.drawable.brush_tab_solid_sel,
            R.drawable.brush_tab_texture_sel, R.drawable.brush_tab_blur_sel};
    public static int[] BRUSH_UNSELECTED = {
            R.drawable.brush_tab_bitmap, R.drawable.brush_tab_eraser, R.drawable.brush_tab_solid,
            R.drawable.brush_tab_texture, R.drawable.brush_tab_blur};
    public static int[] BRUSH_NAMES = {
            R.string.brush_tab_bitmap, R.string.brush_tab_eraser, R.string.brush_tab_solid,
            R.string.brush_tab_texture, R.string.brush_tab_blur};

    /**
     * Adds the five tabs, the first with its selected icon. The tabs are added without selecting
     * one, because a selection reaches the tab listener at once, before the host has built the
     * views the listener uses; the first tab is selected once the tab bar is attached.
     */
    public static void setupTabs(int[] unselected, int[] selected, final TabLayout tabLayout) {
        for (int i = 0; i < BRUSH_NAMES.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setIcon(i == 0 ? selected[i] : unselected[i]);
            tab.setContentDescription(BRUSH_NAMES[i]);
            tabLayout.addTab(tab, false);
        }
        tabLayout.post(new Runnable() {
            public void run() {
                if (tabLayout.getSelectedTabPosition() < 0 && tabLayout.getTabCount() > 0) {
                    tabLayout.getTabAt(0).select();
                }
            }
        });
    }
}
