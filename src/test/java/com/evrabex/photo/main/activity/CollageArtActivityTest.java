/*
 * Tests CollageArtActivity under Robolectric with native graphics. Each test starts the activity
 * through CollageHost with solid-colour JPEG photos, renders the collage view to a bitmap and
 * finds each photo by its colour with extent. The tests cover one photo against several, scrapbook
 * mode, the start with no photo, choosing a template and a ratio, the screen mode toggle, and the
 * footer tabs with back navigation. PhotoEditingTest imports extent and createdFrom statically, so
 * changing their behaviour changes its checks too.
 */
package com.evrabex.photo.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import filter.selfie.camera.photo.stickers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageArtActivityTest {
    static final int RED = 0xFFD02020, GREEN = 0xFF20B020, BLUE = 0xFF2040D0;

    /** Bounds of the rendered pixels close to the given colour; empty when none. */
    static Rect extent(Bitmap bitmap, int color) {
        // The rect starts inverted (left at the width, right at 0), so the first match sets all
        // four sides through min and max; with no match it stays inverted and isEmpty() is true.
        Rect r = new Rect(bitmap.getWidth(), bitmap.getHeight(), 0, 0);
        // Only every second row and column is sampled, a quarter of the pixels; each hit extends
        // the bounds to x + 2 and y + 2 so its skipped neighbours count as covered, e.g. a lone
        // match at x = 10 gives left 10, right 12.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int p = bitmap.getPixel(x, y);
                // The summed channel difference below 40 tolerates JPEG noise round the solid
                // colours; alpha is ignored.
                if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 40) {
                    r.set(Math.min(r.left, x), Math.min(r.top, y), Math.max(r.right, x + 2), Math.max(r.bottom, y + 2));
                }
            }
        }
        return r;
    }

    /**
     * Robolectric's drawable shadow keeps the resource id the drawable was inflated from, so tests
     * compare icons and backgrounds by resource rather than by instance.
     */
    static int createdFrom(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void opensOnePhotoByPathAndSeveralByMediaStoreId() throws Exception {
        // A single photo gives a first layout of one piece, and its colour must show up somewhere
        // on the render.
        CollageArtActivity one = CollageHost.start(false, CollageHost.photo(RED, 400, 300));
        assertEquals(1, one.collageView.layoutList.get(0).pieces.length);
        assertFalse(extent(CollageHost.render(one.collageView), RED).isEmpty());

        CollageArtActivity three = CollageHost.start(false, CollageHost.photo(RED, 400, 300),
                CollageHost.photo(GREEN, 300, 400), CollageHost.photo(BLUE, 400, 400));
        assertEquals(3, three.collageView.layoutList.get(0).pieces.length);
        Bitmap screen = CollageHost.render(three.collageView);
        Rect red = extent(screen, RED), green = extent(screen, GREEN), blue = extent(screen, BLUE);
        // each photo is drawn in a cell of its own
        assertFalse(red.isEmpty() || green.isEmpty() || blue.isEmpty());
        // Disjoint extents mean no two photos share any sampled pixel.
        assertFalse(Rect.intersects(red, green) || Rect.intersects(green, blue) || Rect.intersects(red, blue));
        // blur, cascade, border and the screen mode are offered with one photo only
        for (int id : new int[]{R.id.button_collage_blur, R.id.button_collage_cascade, R.id.button_collage_border,
                R.id.button_collage_screen_mode}) {
            assertEquals(View.VISIBLE, one.findViewById(id).getVisibility());
            assertEquals(View.GONE, three.findViewById(id).getVisibility());
        }
    }

    @Test
    public void scrapBookOpensFreePieces() throws Exception {
        CollageArtActivity activity = CollageHost.start(true, CollageHost.photo(RED, 400, 300), CollageHost.photo(BLUE, 300, 400));
        // Starting with the scrapbook flag sets fitMode, and each photo still becomes a piece of
        // the first layout.
        assertTrue(activity.fitMode);
        assertEquals(2, activity.collageView.layoutList.get(0).pieces.length);
        Bitmap screen = CollageHost.render(activity.collageView);
        assertFalse(extent(screen, RED).isEmpty() || extent(screen, BLUE).isEmpty());
    }

    @Test
    public void noPhotoShowsErrorAndFinishes() throws Exception {
        CollageArtActivity activity = CollageHost.start(false);
        // With no photo the activity shows the loading error toast and finishes;
        // CollageHost.start's wait loop ends on isFinishing instead of waiting for a collage view.
        assertEquals(activity.getString(R.string.collage_loading_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingATemplateRelaysThePhotos() throws Exception {
        CollageArtActivity activity = CollageHost.start(false, CollageHost.photo(RED, 400, 300),
                CollageHost.photo(GREEN, 300, 400), CollageHost.photo(BLUE, 400, 400));
        Rect before = extent(CollageHost.render(activity.collageView), GREEN);
        activity.findViewById(R.id.button_collage_layout).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView_grid);
        // The grid list is measured and laid out by hand so its view holders exist;
        // findViewHolderForAdapterPosition gives null for items that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        CollageHost.idle();
        // Clicking the second item switches the view to page 1, and the green photo must then land
        // in a different cell.
        assertEquals(1, activity.collageView.pageIndex);
        assertNotEquals(before, extent(CollageHost.render(activity.collageView), GREEN));
    }

    @Test
    public void ratioButtonsChangeTheCanvasProportionAndHighlight() throws Exception {
        CollageArtActivity activity = CollageHost.start(false, CollageHost.photo(RED, 400, 300));
        int[] ids = {R.id.button11, R.id.button21, R.id.button12, R.id.button32, R.id.button23, R.id.button43,
                R.id.button34, R.id.button45, R.id.button57, R.id.button169, R.id.button916};
        // Each ratio is width over height, e.g. button916 expects 0.5625; the 12 % tolerance
        // (±0.0675 there) absorbs the two-pixel sampling of extent.
        float[] ratios = {1f, 2f, 0.5f, 1.5f, 2f / 3, 4f / 3, 0.75f, 0.8f, 5f / 7, 16f / 9, 9f / 16};
        for (int i = 0; i < ids.length; i++) {
            Button button = activity.findViewById(ids[i]);
            button.performClick();
            CollageHost.idle();
            Rect photo = extent(CollageHost.render(activity.collageView), RED);
            assertEquals("ratio " + i, ratios[i], photo.width() / (float) photo.height(), ratios[i] * 0.12f);
            assertEquals(R.drawable.crop_border_selected, createdFrom(button.getBackground()));
            // The following button must show the plain border; at the last step that is the first
            // button, which checks its earlier highlight was cleared.
            assertEquals(R.drawable.crop_border, createdFrom(((Button) activity.findViewById(ids[(i + 1) % ids.length])).getBackground()));
        }
    }

    @Test
    public void screenModeTogglesSquareAndOriginal() throws Exception {
        // A 2:1 photo, so the square mode and the original mode give different shapes.
        CollageArtActivity activity = CollageHost.start(false, CollageHost.photo(RED, 400, 200));
        Button mode = activity.findViewById(R.id.button_collage_screen_mode);
        int first = activity.collageView.viewMode;
        mode.performClick();
        String toast1 = ShadowToast.getTextOfLatestToast();
        mode.performClick();
        String toast2 = ShadowToast.getTextOfLatestToast();
        assertEquals(first, activity.collageView.viewMode);
        String square = activity.getString(R.string.instagram) + " 1:1", original = activity.getString(R.string.hdr_fx_original);
        // The starting mode is not assumed: either order of the two toasts passes, as long as the
        // clicks give one of each and viewMode ends where it began.
        assertTrue(toast1.equals(square) ? toast2.equals(original) : toast1.equals(original) && toast2.equals(square));
    }

    @Test
    public void footerTabsShowTheirPageAndBackLeadsHomeThenDiscard() throws Exception {
        CollageArtActivity activity = CollageHost.start(false, CollageHost.photo(RED, 400, 300));
        // The array order is the flipper's child order 0 to 8, and the same index picks the icon
        // from TAB_ICONS_SELECTED and TAB_ICONS; child 9 is the page shown after back.
        int[] tabs = {R.id.button_collage_layout, R.id.button_mirror_sticker, R.id.button_collage_background,
                R.id.button_collage_custom, R.id.button_collage_ratio, R.id.button_collage_blur,
                R.id.button_collage_cascade, R.id.button_collage_border, R.id.button_mirror_pen};
        for (int page = 0; page < tabs.length; page++) {
            Button tab = activity.findViewById(tabs[page]);
            tab.performClick();
            CollageHost.idle();
            assertEquals(page, activity.viewFlipper.getDisplayedChild());
            // Index 1 of the compound drawables is the top icon.
            assertEquals(CollageArtActivity.TAB_ICONS_SELECTED[page], createdFrom(tab.getCompoundDrawables()[1]));
            activity.onBackPressed();
            assertEquals(9, activity.viewFlipper.getDisplayedChild());
            assertEquals(CollageArtActivity.TAB_ICONS[page], createdFrom(tab.getCompoundDrawables()[1]));
        }
        // a tab to the left of the shown one slides in backwards, one to its right forwards
        activity.findViewById(R.id.button_collage_ratio).performClick();
        // Ratio is page 4 and custom is page 3.
        activity.findViewById(R.id.button_collage_custom).performClick();
        assertSame(activity.leftToRightIn, activity.viewFlipper.getInAnimation());
        activity.findViewById(R.id.button_collage_ratio).performClick();
        assertSame(activity.rightToLeftIn, activity.viewFlipper.getInAnimation());
        // The first back returns from the ratio page to page 9; the second asks to discard in a
        // dialog, and the activity finishes only after the positive button.
        activity.onBackPressed();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CollageHost.idle();
        assertTrue(activity.isFinishing());
    }
}
