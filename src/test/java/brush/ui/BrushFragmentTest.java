/*
 * Robolectric tests of BrushFragment hosted in a plain FragmentActivity. Before each test a new
 * activity, a 200 by 300 striped photo and a fragment are made, and a listener records the saved
 * bitmap and whether back was called. Tests drive the fragment only as a user would: tab clicks,
 * list item clicks, drags on seek bars and strokes on the brush view. Results are read as pixels
 * of the brush view's bitmap, with the untouched photo as reference. The stroke helper maps bitmap
 * coordinates through drawMatrix, so each stroke lands on a known bitmap row.
 */
package brush.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import photo.sticker.app.util.BitmapUtils;

import java.time.Duration;
import java.util.Arrays;

/** BrushFragment hosted as a host embeds it, driven by touches on its views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowAssetFolders.class)
public class BrushFragmentTest {

    /** Photo colours: 8 px stripes of these two, which no palette colour matches. */
    static final int BLUE = 0xFF3060C0;
    /**
     * Their red channels are 0x30 = 48 and 0xE0 = 224; the blur test relies on this gap of 176.
     */
    static final int YELLOW = 0xFFE0B040;

    public FragmentActivity activity;
    public BrushFragment fragment;
    public Bitmap photo;
    /**
     * Set by the listener installed in host: the bitmap handed to onSave, and whether onBack ran.
     */
    public Bitmap saved;
    public boolean backCalled;

    @Before
    public void host() {
        this.photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 300; y++) {
                // Columns alternate every 8 px: x 0 to 7 are blue and 8 to 15 yellow. Column 100
                // gives 100 / 8 = 12, which is even, so the stroke centre sits on blue.
                this.photo.setPixel(x, y, (x / 8) % 2 == 0 ? BLUE : YELLOW);
            }
        }
        this.activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        this.fragment = BrushFragment.newInstance();
        this.fragment.setSourceBitmap(this.photo);
        this.fragment.setListener(new BrushFragment.OnBrushActionListener() {
            public void onSave(Bitmap editedBitmap) {
                saved = editedBitmap;
            }

            public void onBack() {
                backCalled = true;
            }
        });
        // commitNow adds the fragment synchronously; the idle that follows runs the layout it
        // posts.
        this.activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, this.fragment).commitNow();
        idle();
    }

    @Test
    public void photoIsFittedUnderHeaderListAndTabs() {
        RectF shown = new RectF(0, 0, 200, 300);
        this.fragment.drawMatrix.mapRect(shown);
        View area = this.fragment.brushContainer;
        // The mapped photo spans the container's full height, and its left gap equals its right
        // gap, so it is centred horizontally; both checks allow 1 px.
        assertEquals(area.getHeight(), shown.height(), 1.0f);
        assertEquals(area.getWidth() - shown.right, shown.left, 1.0f);
        assertTrue(this.fragment.brushView.getWidth() > 0 && this.fragment.tabLayout.getTabCount() == 5);
    }

    @Test
    public void bitmapBrushStampsTheBrushPickedInTheList() {
        // The list position of the "square" brush is looked up by folder name, so the test does
        // not depend on the folder order.
        int square = Arrays.asList(this.fragment.brushFolders).indexOf("square");
        this.fragment.brushList.findViewHolderForAdapterPosition(square).itemView.performClick();
        stroke(150);
        // The stroke's row turns opaque mid-grey, while row 30, far from the stroke, keeps the
        // photo's pixel.
        assertEquals(0xFF808080, pixel(100, 150));
        assertEquals(this.photo.getPixel(100, 30), pixel(100, 30));
    }

    @Test
    public void solidStrokePaintsThePickedColour() {
        tab(2);
        pickListItem(2);
        stroke(150);
        // In the colour tab, list position 2 paints exactly #F44336 at the stroke centre.
        assertEquals(Color.parseColor("#F44336"), pixel(100, 150));
    }

    @Test
    public void textureStrokeLaysAPatternOfThePickedColour() {
        tab(3);
        pickListItem(1);
        stroke(150);
        int black = 0;
        int kept = 0;
        for (int x = 60; x < 140; x++) {
            for (int y = 145; y < 155; y++) {
                // The 80 by 10 box around the stroke holds 800 pixels; requiring more than 50
                // black and more than 50 unchanged pixels tells a pattern from a solid fill.
                black += pixel(x, y) == Color.BLACK ? 1 : 0;
                kept += pixel(x, y) == this.photo.getPixel(x, y) ? 1 : 0;
            }
        }
        assertTrue("black " + black + ", kept " + kept, black > 50 && kept > 50);
    }

    @Test
    public void blurStrokeMixesTheStripes() {
        tab(4);
        stroke(150);
        int mixed = pixel(100, 150);
        // The red of the mixed pixel must be above 68 and below 204, so it is neither stripe
        // colour; row 30, away from the stroke, is unchanged.
        assertTrue(Integer.toHexString(mixed), Color.red(mixed) > Color.red(BLUE) + 20 && Color.red(mixed) < Color.red(YELLOW) - 20);
        assertEquals(this.photo.getPixel(100, 30), pixel(100, 30));
    }

    @Test
    public void eraserBringsBackTheOriginalAndKeepsItsSize() {
        tab(2);
        stroke(150);
        assertNotEquals(this.photo.getPixel(100, 150), pixel(100, 150));
        tab(1);
        // The eraser size is dragged to 80 and the finger lifted; the checks that follow show it
        // is stored under "size" in the "setting" preferences and becomes the brush view's stroke
        // width.
        drag(this.fragment.eraserSizeSeekBar, 80, true);
        stroke(150);
        assertEquals(this.photo.getPixel(100, 150), pixel(100, 150));
        assertEquals(80, this.activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("size", 0));
        assertEquals(80, this.fragment.brushView.getStrokeWidth(), 0.0f);
    }

    @Test
    public void sizeAndAlphaBarsChangeTheStrokeAndShowTheCursorWhileDragged() {
        assertEquals("100", this.fragment.alphaText.getText().toString());
        assertEquals(100, this.fragment.alphaSeekBar.getProgress());
        drag(this.fragment.alphaSeekBar, 50, true);
        tab(2);
        tab(0);
        assertEquals("50", this.fragment.alphaText.getText().toString());
        assertEquals(50, this.fragment.alphaSeekBar.getProgress());
        // 50% of 255 is 127.5, and alphaPaint holds 127.
        assertEquals(127, this.fragment.brushView.alphaPaint);
        tab(2);
        pickListItem(1);
        drag(this.fragment.sizeSeekBar, 10, false);
        assertSame(this.fragment.brushContainer, this.fragment.circleView.getParent());
        // While the size bar is held at 10, the cursor view is attached to the brush container
        // with a 20 px wide bitmap; lifting the finger detaches it.
        assertEquals(20, cursor().getWidth());
        drag(this.fragment.sizeSeekBar, 10, true);
        assertNull(this.fragment.circleView.getParent());
        drag(this.fragment.alphaSeekBar, 40, false);
        // 40% of 255 is 102, allowed off by 1.
        assertEquals(102, Color.alpha(cursor().getPixel(10, 10)), 1);
        drag(this.fragment.alphaSeekBar, 40, true);
        stroke(150);
        // 40% black over the photo; 12 px off the 10 px wide line the photo is untouched.
        int blend = pixel(100, 150);
        int photoPixel = this.photo.getPixel(100, 150);
        assertEquals(Color.red(photoPixel) * 0.6f, Color.red(blend), 2.0f);
        assertEquals(this.photo.getPixel(100, 162), pixel(100, 162));
    }

    @Test
    public void brushTabShowsTheBrushSizeNotTheEraserSize() {
        tab(1);
        drag(this.fragment.eraserSizeSeekBar, 20, true);
        tab(0);
        drag(this.fragment.alphaSeekBar, 50, false);
        // After the eraser is set to 20, the brush tab's size text still reads 50 and the cursor
        // is 60 px wide.
        assertEquals("50", this.fragment.sizeText.getText().toString());
        assertEquals(60, cursor().getWidth());
    }

    @Test
    public void saveHandsThePaintedBitmapAndBackCallsOnBack() {
        stroke(150);
        this.fragment.getView().findViewById(filter.selfie.camera.photo.stickers.R.id.btnSave_brush).performClick();
        // onSave gets the brush view's own bitmap object, with the stroke already in it.
        assertSame(this.fragment.brushView.getSourceBitmap(), this.saved);
        assertNotEquals(this.photo.getPixel(100, 150), this.saved.getPixel(100, 150));
        this.fragment.getView().findViewById(filter.selfie.camera.photo.stickers.R.id.btnBack_brush).performClick();
        assertTrue(this.backCalled);
    }

    @Test
    public void resizeScalesDownKeepingTheAspectAndLeavesFittingBitmaps() {
        Bitmap scaled = BitmapUtils.resizeBitmap(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888), 1080, 1920);
        assertEquals(1080, scaled.getWidth());
        // 2000 by 1000 into 1080 by 1920 scales by 1080 / 2000 = 0.54, giving 1080 by 540; a
        // bitmap that already fits comes back as the same object.
        assertEquals(540, scaled.getHeight());
        assertSame(this.photo, BitmapUtils.resizeBitmap(this.photo, 200, 300));
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    int pixel(int x, int y) {
        // Reads the brush view's bitmap, not this.photo, which stays the reference for unpainted
        // pixels.
        return this.fragment.brushView.getSourceBitmap().getPixel(x, y);
    }

    Bitmap cursor() {
        return ((BitmapDrawable) this.fragment.circleView.getDrawable()).getBitmap();
    }

    void tab(int position) {
        // Clicks the tab's own view, as a finger would, then idles so posted updates run before
        // the next check.
        this.fragment.tabLayout.getTabAt(position).view.performClick();
        idle();
    }

    void pickListItem(int position) {
        this.fragment.brushList.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Drags a finger along bitmap row y from x 40 to 160. */
    void stroke(float y) {
        float[] points = {40, y, 100, y, 160, y};
        // Bitmap points (40, y), (100, y) and (160, y) become view coordinates, so the stroke
        // centre is always bitmap column 100 wherever the photo is placed.
        this.fragment.drawMatrix.mapPoints(points);
        touch(this.fragment.brushView, MotionEvent.ACTION_DOWN, points[0], points[1]);
        touch(this.fragment.brushView, MotionEvent.ACTION_MOVE, points[2], points[3]);
        touch(this.fragment.brushView, MotionEvent.ACTION_MOVE, points[4], points[5]);
        touch(this.fragment.brushView, MotionEvent.ACTION_UP, points[4], points[5]);
    }

    /** Touches a seek bar where its progress is the given one; lifts the finger when asked. */
    void drag(SeekBar bar, int progress, boolean lift) {
        // Maps progress onto the track between the paddings; for example a 300 px bar with 16 px
        // padding on each side and max 100 puts progress 50 at 16 + 268 * 0.5 = 150.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        float y = bar.getHeight() / 2.0f;
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        touch(bar, MotionEvent.ACTION_MOVE, x, y);
        if (lift) {
            touch(bar, MotionEvent.ACTION_UP, x, y);
        }
        // Confirms the touch landed where intended; when not lifted, the bar is still being
        // dragged.
        assertEquals(progress, bar.getProgress());
    }

    void touch(View view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Down time equals event time and there is no meta state; each event is dispatched
        // straight to the view and recycled afterwards.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
