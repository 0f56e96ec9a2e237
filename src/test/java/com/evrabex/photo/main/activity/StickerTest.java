/*
 * Robolectric tests of the editor's sticker features, driven with real touch events through the
 * activity's dispatchTouchEvent. They place an asset sticker from the grid, then drag, zoom,
 * rotate and delete it. They edit it with the eraser and with blur, motion blur, focal zoom and
 * opacity. They check eraser undo and redo, and the sticker shop. Each touch is bracketed by
 * looper idles, so layout and posted work settle around it. The shop tests point the shop_url
 * preference at a local ShopServer or at a port where nothing answers. AppState.shopConfig holds
 * the loaded catalogue and is static, so it is cleared before each test to keep one test's
 * catalogue from leaking into the next.
 */
package com.evrabex.photo.main.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.studio.core.lib.collage.sticker.StickerView;
import filter.selfie.camera.photo.stickers.R;
import sticker.shop.ShopServer;
import studio.photo.core.ui.collage.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {
    /**
     * BLUE is the photo's colour. PINK is the colour that extent() looks for in the dots pack's
     * sticker.
     */
    static final int BLUE = 0xFF2040D0, PINK = 0xFFEC40A0;

    @Before
    public void noCatalogue() {
        AppState.shopConfig = null;
    }

    // Lays out first, as a panel a click has just shown is before a finger lands on it.
    static void touch(Activity a, int action, float x, float y) {
        CollageHost.idle();
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        a.dispatchTouchEvent(e);
        // The event is recycled only after dispatch has returned, because dispatch still reads it.
        e.recycle();
        CollageHost.idle();
    }

    // Background work (the shop's loads) answers through the main looper.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds. On timeout it returns quietly, so each
        // caller asserts its own condition afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            CollageHost.idle();
        }
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void drag(Activity a, float x0, float y0, float x1, float y1) {
        touch(a, MotionEvent.ACTION_DOWN, x0, y0);
        // Eight equal steps. drag(a, 160, 200, 160, 120), for example, moves 10 px up per step.
        for (int i = 1; i <= 8; i++) {
            touch(a, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
        }
        touch(a, MotionEvent.ACTION_UP, x1, y1);
    }

    // Drags a seek bar's thumb to the fraction f of its width, as a finger would.
    static void slide(Activity a, View bar, float f) {
        CollageHost.idle();
        int[] l = new int[2];
        bar.getLocationInWindow(l);
        // The drag starts at the bar's middle. With f = 0.2 on a 300 px bar it goes from x 150 to
        // x 60 relative to the bar.
        drag(a, l[0] + bar.getWidth() * 0.5f, l[1] + bar.getHeight() / 2f, l[0] + bar.getWidth() * f, l[1] + bar.getHeight() / 2f);
    }

    /** Bounds of the opaque pixels close to the colour; empty when none. */
    static Rect extent(Bitmap b, int c) {
        Rect r = new Rect();
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // Pixels with alpha above 200 whose summed channel difference is below 40 count.
                if (Color.alpha(p) > 200 && Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c))
                        + Math.abs(Color.blue(p) - Color.blue(c)) < 40) {
                    // Rect.union with an empty receiver takes the given rectangle, so the first
                    // hit sets the bounds and later hits widen them.
                    r.union(new Rect(x, y, x + 1, y + 1));
                }
            }
        }
        return r;
    }

    // Pixels neither clear nor opaque: a blurred sticker has more of them.
    static int soft(View view) {
        Bitmap b = CollageHost.render(view);
        int n = 0;
        // A flat index walks the bitmap row by row: x is i % width and y is i / width.
        for (int i = 0; i < b.getWidth() * b.getHeight(); i++) {
            int alpha = Color.alpha(b.getPixel(i % b.getWidth(), i / b.getWidth()));
            // Alpha from 11 to 244 counts as soft.
            n += alpha > 10 && alpha < 245 ? 1 : 0;
        }
        return n;
    }

    /** Opens the sticker tab and taps the first sticker of the grid; it lands in the canvas centre. */
    static StickerView addSticker(CollageArtActivity a) {
        click(a, R.id.button_mirror_sticker);
        CollageHost.idle();
        ((RecyclerView) a.shopFragment.getView()).findViewHolderForAdapterPosition(0).itemView.performClick();
        CollageHost.idle();
        // The newest sticker is taken to be the container's last child.
        return (StickerView) a.stickerViewContainer.getChildAt(a.stickerViewContainer.getChildCount() - 1);
    }

    /** Adds a sticker, moves its centre up to (160, 150) and taps it twice: selected, then edited. */
    static StickerView editSticker(CollageArtActivity a) {
        StickerView sticker = addSticker(a);
        // The sticker starts centred at y 235. A drag 85 px up moves its centre to (160, 150).
        drag(a, 160, 200, 160, 115);
        touch(a, MotionEvent.ACTION_DOWN, 160, 150);
        touch(a, MotionEvent.ACTION_UP, 160, 150);
        return sticker;
    }

    @Test
    public void stickerFromGridMovesScalesRotatesAndDeletes() throws Exception {
        CollageArtActivity a = CollageHost.start(false, CollageHost.photo(BLUE, 400, 300));
        StickerView sticker = addSticker(a);
        // the sticker tab shows the grid of the asset stickers
        assertTrue(a.shopFragment.getView().isShown());
        assertSame(a.findViewById(R.id.fml_collage_sticker_shop_container), a.shopFragment.getView().getParent());
        // The grid holds five asset stickers when no catalogue is loaded.
        assertEquals(5, ((RecyclerView) a.shopFragment.getView()).getAdapter().getItemCount());
        // Pixel (64,64) of the source bitmap gives the colour used to find the sticker's drawn
        // extent.
        int color = sticker.sourceBitmap.getPixel(64, 64);
        Rect drawn = extent(CollageHost.render(a.stickerViewContainer), color);
        assertEquals(new Point(160, 235), new Point(drawn.centerX(), drawn.centerY()));

        drag(a, 160, 200, 160, 120);
        // The expected extent is the old one moved 80 px up, the length of the drag.
        drawn.offset(0, -80);
        assertEquals(drawn, extent(CollageHost.render(a.stickerViewContainer), color));
        // the zoom handle (bottom-right corner) turned a quarter about the centre and pulled out by 1.5
        drag(a, 224, 219, 160 - 96, 155 + 96);
        float[] corners = sticker.getCorners();
        // The first corner was at offset (-64,-64). Turned a quarter it becomes (64,-64), and
        // scaled by 1.5 it becomes (96,-96), which gives (256,59).
        assertEquals(160 + 96, corners[0], 1);
        assertEquals(155 - 96, corners[1], 1);
        assertEquals(drawn.width() * 1.5, extent(CollageHost.render(a.stickerViewContainer), color).width(), 4);
        // the delete handle sits on the top-left corner
        touch(a, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
        touch(a, MotionEvent.ACTION_UP, corners[0], corners[1]);
        assertEquals(0, a.stickerViewContainer.getChildCount());
    }

    @Test
    public void editStickerWithEraserAndEffects() throws Exception {
        CollageArtActivity a = CollageHost.start(false, CollageHost.photo(BLUE, 400, 300));
        StickerView sticker = editSticker(a);
        assertSame(sticker, a.editingSticker);
        assertEquals(View.VISIBLE, a.stickerEditLayout.getVisibility());
        int color = sticker.sourceBitmap.getPixel(64, 64);

        click(a, R.id.btn_sticker_eraser);
        // The eraser view is placed inside the eraser container.
        assertSame(a.eraserContainer, a.eraserView.getParent());
        // size: the bar sets the eraser size; the circle preview shows while the bar is dragged
        slide(a, a.seekbarEraser, 0.2f);
        assertEquals(a.seekbarEraser.getProgress(), a.eraserView.getSizeEraser());
        assertEquals(View.INVISIBLE, a.circleSizeView.getVisibility());
        int[] l = new int[2];
        a.seekbarEraser.getLocationInWindow(l);
        // Pressing 10 px into the bar shows the circle preview at the bar's size; releasing it
        // comes next.
        touch(a, MotionEvent.ACTION_DOWN, l[0] + a.seekbarEraser.getWidth() * 0.5f, l[1] + 10);
        assertEquals(View.VISIBLE, a.circleSizeView.getVisibility());
        assertEquals(a.seekbarEraser.getProgress(), a.circleSizeView.size);
        touch(a, MotionEvent.ACTION_UP, l[0] + a.seekbarEraser.getWidth() * 0.5f, l[1] + 10);
        // hardness: the bar moves to the eraser's hardness and then sets it
        click(a, R.id.btn_sticker_eraser_hardness);
        // 400 ms of looper time lets the bar finish moving to the current hardness before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(a.eraserView.getHardness(), a.seekbarEraser.getProgress());
        slide(a, a.seekbarEraser, 0.9f);
        assertEquals(a.seekbarEraser.getProgress(), a.eraserView.getHardness());
        assertEquals(a.seekbarEraser.getProgress(), a.circleSizeView.hardness);

        // done keeps a stroke through the centre, back drops one across the top
        drag(a, 100, 150, 220, 150);
        click(a, R.id.btn_eraser_sticker_done);
        click(a, R.id.btn_sticker_eraser);
        drag(a, 100, 110, 220, 110);
        a.onBackPressed();
        assertNull(a.eraserView);
        Bitmap shown = CollageHost.render(a.stickerViewContainer);
        // The kept stroke made the centre fully clear. Rows 110 and 190 still show the sticker's
        // colour unchanged.
        assertEquals(0, Color.alpha(shown.getPixel(160, 150)));
        assertEquals(color, shown.getPixel(160, 110));
        assertEquals(color, shown.getPixel(160, 190));

        // Each effect in turn must add more than 500 soft pixels over the previous state.
        int softBefore = soft(a.stickerViewContainer);
        click(a, R.id.btn_sticker_blur);
        slide(a, a.seekbarStickerBlur, 0.3f);
        click(a, R.id.btn_blur_sticker_done);
        int softBlur = soft(a.stickerViewContainer);
        assertTrue(softBlur > softBefore + 500);
        click(a, R.id.btn_sticker_motion_blur);
        slide(a, a.seekbarMotionBlurDistance, 0.8f);
        slide(a, a.seekbarMotionBlurAngle, 0.3f);
        click(a, R.id.btn_motion_blur_sticker_done);
        assertTrue(sticker.getMotionBlurDistance() > 0 && sticker.getMotionBlurAngle() > 0);
        int softMotion = soft(a.stickerViewContainer);
        assertTrue(softMotion > softBlur + 500);
        click(a, R.id.btn_sticker_focal_zoom);
        slide(a, a.seekbarFocalZoomHorizontal, 0.9f);
        slide(a, a.seekbarFocalZoomVertical, 0.9f);
        click(a, R.id.btn_focal_zoom_sticker_done);
        assertTrue(soft(a.stickerViewContainer) > softMotion + 500);
        click(a, R.id.btn_sticker_transparent);
        slide(a, a.seekbarOpacity, 0.5f);
        // The bar's progress is compared with the drawn alpha at (160,190), within 40.
        assertEquals(a.seekbarOpacity.getProgress(), Color.alpha(CollageHost.render(a.stickerViewContainer).getPixel(160, 190)), 40);
    }

    @Test
    public void eraserUndoAndRedoEnableWhenAStepIsThere() throws Exception {
        CollageArtActivity a = CollageHost.start(false, CollageHost.photo(BLUE, 400, 300));
        StickerView sticker = editSticker(a);
        click(a, R.id.btn_sticker_eraser);
        View undo = a.findViewById(R.id.btn_eraser_undo), redo = a.findViewById(R.id.btn_eraser_redo);
        // With no stroke yet, both undo and redo start disabled.
        assertFalse(undo.isEnabled() || redo.isEnabled());
        drag(a, 100, 150, 220, 150);
        drag(a, 100, 110, 220, 110);
        assertTrue(undo.isEnabled() && !redo.isEnabled());
        undo.performClick();
        assertTrue(undo.isEnabled() && redo.isEnabled());
        // One undo takes back the stroke at y 110, so that row is opaque again inside the eraser
        // container.
        assertTrue(Color.alpha(CollageHost.render(a.eraserContainer).getPixel(160, 110)) > 200);
        undo.performClick();
        assertTrue(!undo.isEnabled() && redo.isEnabled());
        // A second undo also takes back the stroke at y 150, which leaves no step to undo.
        assertTrue(Color.alpha(CollageHost.render(a.eraserContainer).getPixel(160, 150)) > 200);
        redo.performClick();
        assertEquals(0, Color.alpha(CollageHost.render(a.eraserContainer).getPixel(160, 150)));
        assertTrue(undo.isEnabled() && redo.isEnabled());
        // a new stroke drops what could be redone
        drag(a, 100, 190, 220, 190);
        assertTrue(undo.isEnabled() && !redo.isEnabled());
        click(a, R.id.btn_eraser_sticker_done);
        // After done, the sticker's saved bitmap is clear at (64,64), a point under the stroke at
        // y 150 that was redone.
        assertEquals(0, Color.alpha(sticker.getSavedStickerBitmap().getPixel(64, 64)));
    }

    static void shopUrl(String url) {
        // commit writes synchronously, so the activity started next reads the new URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("shop_url", url).commit();
    }

    /** Shop button, then a tap on the first pack of the shop it starts; the shop's answer goes back. */
    static Intent shopFirstPack(CollageArtActivity a) throws Exception {
        click(a, R.id.btn_sticker_shop);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The shop is started for a result with this request code.
        assertEquals(2311, started.requestCode);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, started.intent).setup().get();
        // The shop lists two packs from the server's catalogue.
        assertEquals(2, shop.listView.getCount());
        shop.listView.performItemClick(null, 0, 0);
        waitFor(shop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        // The shop's result is delivered back to the editor by hand under the same request, and an
        // idle then lets it be handled.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(shop).getResultIntent());
        CollageHost.idle();
        return shadowOf(shop).getResultIntent();
    }

    @Test
    public void shopDownloadsAPackIntoTheGrid() throws Exception {
        // Port 0 lets the server take any free port, which is then written into the URL.
        HttpServer server = ShopServer.start(0);
        try {
            shopUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            CollageArtActivity a = CollageHost.start(false, CollageHost.photo(BLUE, 400, 300));
            // the sticker grid loads the catalogue
            waitFor(() -> AppState.shopConfig != null);
            click(a, R.id.button_mirror_sticker);
            Intent result = shopFirstPack(a);
            assertEquals("dots_pink.png", result.getStringExtra("is_use_sticker"));
            assertTrue(result.getBooleanExtra("is_download_completed", false));
            RecyclerView grid = (RecyclerView) a.shopFragment.getView();
            // The downloaded pack adds two stickers to the grid, which goes from five items to
            // seven.
            assertEquals(7, grid.getAdapter().getItemCount());
            assertFalse(extent(CollageHost.render(grid), PINK).isEmpty());
            // the fresh pack's sticker goes on the canvas
            assertEquals(1, a.stickerViewContainer.getChildCount());
            assertFalse(extent(CollageHost.render(a.stickerViewContainer), PINK).isEmpty());

            // a pack already downloaded is used at once too
            assertFalse(shopFirstPack(a).getBooleanExtra("is_download_completed", true));
            assertEquals(2, a.stickerViewContainer.getChildCount());
        } finally {
            // The server is stopped even when an assertion fails, so its port is released.
            server.stop(0);
        }
    }

    @Test
    public void shopNeedsNetworkAndCatalogue() throws Exception {
        // nothing answers there, so the catalogue never loads
        shopUrl("http://127.0.0.1:1/");
        CollageArtActivity a = CollageHost.start(false, CollageHost.photo(BLUE, 400, 300));
        click(a, R.id.button_mirror_sticker);
        click(a, R.id.btn_sticker_shop);
        // With no catalogue the shop button only shows a connection error toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());

        // A catalogue is set directly with one pack, so only the missing network can block the
        // shop this time.
        AppState.shopConfig = new AppState.ShopConfig("http://127.0.0.1:1/", "{\"packs\": [{\"name\": \"Dots\", \"files\": [\"dots_pink.png\"]}]}");
        ConnectivityManager connectivity = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        click(a, R.id.btn_sticker_shop);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        // Neither refusal started the shop activity.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
