package com.evrabex.photo.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.photo.editor.collage.grid.config.GridConfig;
import filter.selfie.camera.photo.stickers.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {
    static final int RED = 0xFFD02020, BLUE = 0xFF2040D0, GREEN = 0xFF20B020, YELLOW = 0xFFE0E020, MAGENTA = 0xFFFF00FF;

    // The line colours and width are static and outlive the activity; later tests start from the defaults.
    @After
    public void resetLines() {
        GridConfig.borderWidth = 0.0F;
        GridConfig.lineColor = Color.WHITE;
    }

    /** A square JPEG: green on the left quarter, yellow on the rest. */
    static File quarterSplit() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(YELLOW);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 100, 400);
        canvas.drawColor(GREEN);
        File file = File.createTempFile("split", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    static boolean near(int p, int color) {
        return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                + Math.abs(Color.blue(p) - Color.blue(color)) < 60;
    }

    /** The page (the collage's square) in view pixels. */
    static Rect page(CollageArtActivity activity) {
        CollageArtActivity.CollageView view = activity.collageView;
        return new Rect(view.offsetX, view.offsetY, view.offsetX + view.getWidth(), view.offsetY + view.getWidth());
    }

    /** Pixels of the row at the given part of the page's height that are neither green nor yellow. */
    static int mixed(Bitmap screen, Rect page, float part) {
        int y = page.top + (int) (page.height() * part), count = 0;
        for (int x = page.left; x < page.right; x++) {
            count += near(screen.getPixel(x, y), GREEN) || near(screen.getPixel(x, y), YELLOW) ? 0 : 1;
        }
        return count;
    }

    /** First x of the row, from the page's left edge, where yellow begins. */
    static int firstYellow(Bitmap screen, Rect page, float part) {
        int y = page.top + (int) (page.height() * part);
        for (int x = page.left; x < page.right; x++) {
            if (near(screen.getPixel(x, y), YELLOW)) {
                return x - page.left;
            }
        }
        return -1;
    }

    /** A finger drag along the bar from its thumb to the given progress. */
    static void drag(SeekBar bar, int progress) {
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float from = bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax();
        float to = bar.getPaddingLeft() + width * progress / bar.getMax();
        float y = bar.getHeight() / 2.0F;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, to, y, 0));
        CollageHost.idle();
    }

    static void tab(CollageArtActivity activity, int id) {
        activity.findViewById(id).performClick();
        CollageHost.idle();
    }

    static void setBar(CollageArtActivity activity, int id, int progress) {
        ((SeekBar) activity.findViewById(id)).setProgress(progress);
        CollageHost.idle();
    }

    /** A tap on the line colour picker's second swatch, black (the custom page is shown). */
    static void pickBlackLines(CollageArtActivity activity) {
        View picker = activity.findViewById(R.id.line_color_picker);
        long t = SystemClock.uptimeMillis();
        float x = picker.getWidth() * 1.5F / 14, y = picker.getHeight() / 2.0F;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Width of the black line round the one red photo: half the black pixels on the page's middle row. */
    static int lineWidth(CollageArtActivity activity) {
        Bitmap screen = CollageHost.render(activity.collageView);
        int y = page(activity).centerY(), width = 0;
        for (int x = 0; x < screen.getWidth(); x++) {
            width += Color.red(screen.getPixel(x, y)) + Color.green(screen.getPixel(x, y)) < 120 ? 1 : 0;
        }
        return width / 2;
    }

    @Test
    public void cornerSpacingAndSizeReshapeTheCells() throws Exception {
        CollageArtActivity activity = CollageHost.start(false, CollageHost.photo(RED, 400, 300), CollageHost.photo(BLUE, 300, 400));
        tab(activity, R.id.button_collage_custom);
        Rect red = CollageArtActivityTest.extent(CollageHost.render(activity.collageView), RED);
        Rect blue = CollageArtActivityTest.extent(CollageHost.render(activity.collageView), BLUE);

        setBar(activity, R.id.seekbar_round, 100);
        Bitmap screen = CollageHost.render(activity.collageView);
        // the cells' corners are cut round: the red cell's top-left corner is no longer red
        assertFalse(near(screen.getPixel(red.left + 2, red.top + 2), RED));
        assertTrue(near(screen.getPixel(red.centerX(), red.top + 2), RED));

        setBar(activity, R.id.seekbar_padding, 40);
        Rect spaced = CollageArtActivityTest.extent(CollageHost.render(activity.collageView), RED);
        Rect spacedBlue = CollageArtActivityTest.extent(CollageHost.render(activity.collageView), BLUE);
        assertTrue(spacedBlue.left - spaced.right > blue.left - red.right + 6);

        setBar(activity, R.id.seekbar_size, 80);
        Rect small = CollageArtActivityTest.extent(CollageHost.render(activity.collageView), RED);
        assertTrue(small.width() < spaced.width() * 0.9F && small.height() < spaced.height() * 0.9F);
    }

    @Test
    public void blurTabBlursTheFirstPhotoAndCascadeNestsCopies() throws Exception {
        CollageArtActivity activity = CollageHost.start(false, quarterSplit());
        tab(activity, R.id.button_collage_blur);
        Rect page = page(activity);
        // the band above the photo shows the first photo blurred: a soft green-to-yellow edge
        assertTrue(mixed(CollageHost.render(activity.collageView), page, 0.05F) > 12);

        SeekBar blur = activity.findViewById(R.id.seekbar_collage_blur);
        drag(blur, 0);
        Bitmap sharp = CollageHost.render(activity.collageView);
        assertTrue(mixed(sharp, page, 0.05F) <= 4);
        assertEquals(page.width() / 4.0F, firstYellow(sharp, page, 0.05F), 3);
        // the cascade bar follows the blur bar
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekbar_collage_blur_cascade)).getProgress());

        tab(activity, R.id.button_collage_cascade);
        assertEquals(2, activity.collageView.backgroundMode);
        // one copy, inset an eighth of the page: its edge lies at 1/8 + 1/4 * 3/4 of the page
        Bitmap one = CollageHost.render(activity.collageView);
        assertEquals(page.width() * 0.3125F, firstYellow(one, page, 0.22F), 3);
        SeekBar copies = activity.findViewById(R.id.seekbar_cascade_number);
        setBar(activity, R.id.seekbar_cascade_number, copies.getMax());
        // the bar's end is four copies, as many as the view holds; the innermost is inset a fifth: 1/5 + 1/4 * 3/5
        Bitmap four = CollageHost.render(activity.collageView);
        assertEquals(page.width() * 0.35F, firstYellow(four, page, 0.22F), 3);

        drag((SeekBar) activity.findViewById(R.id.seekbar_collage_blur_cascade), 100);
        assertTrue(mixed(CollageHost.render(activity.collageView), page, 0.22F) > 12);
        assertEquals(100, blur.getProgress());
    }

    @Test
    public void backgroundTabFillsWithPatternColourOrPickedImage() throws Exception {
        CollageArtActivity activity = CollageHost.start(false, CollageHost.photo(RED, 400, 400));
        tab(activity, R.id.button_collage_background);
        Rect page = page(activity);
        int bandY = page.top + 4;
        RecyclerView patterns = activity.findViewById(R.id.recyclerView_pattern);
        patterns.findViewHolderForAdapterPosition(2).itemView.performClick();
        CollageHost.idle();
        Bitmap screen = CollageHost.render(activity.collageView);
        // pattern_2 (the second pattern) is tiled over the page from the view's corner
        Bitmap tile = BitmapFactory.decodeResource(activity.getResources(), R.drawable.pattern_2);
        for (int x = page.left; x < page.right; x++) {
            assertEquals(tile.getPixel(x % tile.getWidth(), bandY % tile.getHeight()), screen.getPixel(x, bandY));
        }

        // the first item opens the colour list
        patterns.findViewHolderForAdapterPosition(0).itemView.performClick();
        CollageHost.idle();
        RecyclerView colors = activity.findViewById(R.id.recyclerView_color);
        colors.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(0xFFF44336, CollageHost.render(activity.collageView).getPixel(page.centerX(), bandY));

        activity.findViewById(R.id.button_collage_pattern_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(244, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri uri = Uri.parse("content://media/external/images/media/77");
        shadowOf(activity.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(Files.readAllBytes(CollageHost.photo(MAGENTA, 300, 300).toPath())));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        CollageHost.idle();
        assertTrue(near(CollageHost.render(activity.collageView).getPixel(page.centerX(), bandY), MAGENTA));
        assertEquals(5, activity.viewFlipper.getDisplayedChild());
    }

    @Test
    public void blurRadiusIsAQuarterOfTheProgressAndAPickedImageOffersBlurToSeveralPhotos() throws Exception {
        CollageArtActivity activity = CollageHost.start(false, quarterSplit());
        tab(activity, R.id.button_collage_blur);
        SeekBar blur = activity.findViewById(R.id.seekbar_collage_blur);
        drag(blur, 61);
        assertEquals(15, activity.blurRadius);
        drag(blur, 100);
        assertEquals(25, activity.blurRadius);
        drag(blur, 3);
        assertEquals(0, activity.blurRadius);
        // radius 0 of the first photo is an unblurred copy, never the photo itself (a picked image recycles it)
        assertNotSame(activity.bitmaps[0], activity.collageView.backgroundImage);

        // several photos are offered the blur tab once an own image is picked; the image is drawn
        // as it is (their radius is 0) and as a blurred copy once the bar moves
        CollageArtActivity several = CollageHost.start(false, quarterSplit(), quarterSplit());
        View blurTab = several.findViewById(R.id.button_collage_blur);
        assertEquals(View.GONE, blurTab.getVisibility());
        Uri uri = Uri.parse("content://media/external/images/media/78");
        shadowOf(several.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(Files.readAllBytes(quarterSplit().toPath())));
        tab(several, R.id.button_collage_background);
        several.findViewById(R.id.button_collage_pattern_image).performClick();
        shadowOf(several).receiveResult(shadowOf(several).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(uri));
        CollageHost.idle();
        assertEquals(View.VISIBLE, blurTab.getVisibility());
        blur = several.findViewById(R.id.seekbar_collage_blur);
        // the bar is preset from their radius: 0, as the image is drawn
        assertEquals(0, blur.getProgress());
        assertSame(several.stickerPanel.bitmap, several.collageView.backgroundImage);
        drag(blur, 40);
        assertEquals(10, several.blurRadius);
        assertNotSame(several.stickerPanel.bitmap, several.collageView.backgroundImage);
    }

    @Test
    public void borderWidthIsProgressLessOneTimesFourTenthsOfTheDensityInTheLineColour() throws Exception {
        CollageArtActivity activity = CollageHost.start(false, CollageHost.photo(RED, 400, 300));
        tab(activity, R.id.button_collage_custom);
        pickBlackLines(activity);
        tab(activity, R.id.button_collage_border);
        float density = activity.getResources().getDisplayMetrics().density;
        // progress 1 is no line, and 0 (a negative width) draws none either
        setBar(activity, R.id.seekbar_collage_border, 1);
        assertEquals(0, lineWidth(activity));
        setBar(activity, R.id.seekbar_collage_border, 0);
        assertEquals(0, lineWidth(activity));
        setBar(activity, R.id.seekbar_collage_border, 26);
        assertEquals(25 * 0.4F * density, GridConfig.borderWidth, 0.001F);
        // the line is centred on the page's edge, and the page's layer shows its inner half
        assertEquals(25 * 0.4F * density * activity.collageView.pageScale / 2, lineWidth(activity), 1.0F);
    }
}
