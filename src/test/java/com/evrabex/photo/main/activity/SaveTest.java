/*
 * Robolectric tests of the collage editor's save path, drawn with native graphics so that saved
 * pixels can be compared with the screen. Each test starts the editor through CollageHost and then
 * clicks Save or runs SaveImageTask directly. It then polls with short sleeps and looper idles
 * until the background task has started an activity, finished the editor or closed its progress
 * dialog. save() returns the started request, whose KEY_CHOOSE extra names the written file.
 * agree() maps that file back onto the page's place on the screen to check colours. MediaProvider,
 * registered under the "media" authority, records the scan requests.
 */
package com.evrabex.photo.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.studio.core.lib.collage.sticker.StickerItem;
import app.studio.core.lib.collage.sticker.StickerView;
import collage.core.app.lib.grid.bitmap.storage.FileUtils;
import collage.core.app.lib.grid.text.TextSticker;
import filter.selfie.camera.photo.stickers.R;
import studio.photo.core.ui.collage.text.OverlayHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
    /**
     * Their channels differ by 176 + 32 + 176 = 384, far above near()'s limit of 60, so a pixel of
     * one photo is never counted as the other.
     */
    static final int RED = 0xFFD02020, BLUE = 0xFF2040D0;

    /** Plays the host's media store: records the files MediaScannerConnection asks it to scan. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The test thread polls this list while it sleeps, so additions and contains() checks go
         * through a synchronized wrapper.
         */
        public List<String> scanned = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only scan_file calls are recorded, with arg as the path; every call, recorded or
            // not, gets an empty Bundle back.
            if ("scan_file".equals(method)) {
                this.scanned.add(arg);
            }
            return new Bundle();
        }

        /**
         * The remaining provider operations do nothing: queries and inserts return null, and
         * deletes and updates report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /**
     * Alpha is ignored and the summed channel difference must stay below 60. For example,
     * 0xFFD02020 against 0xFFC03030 differs by 16 + 16 + 16 = 48, so the two are near.
     */
    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 60;
    }

    /** Clicks Save and waits until the save task has started the next activity; its request. */
    static ShadowActivity.IntentForResult save(CollageArtActivity activity) throws Exception {
        // The dialog check comes right after the click with no idle in between, so the
        // ProgressDialog must already be showing when performClick returns.
        activity.findViewById(R.id.button_save_collage_image).performClick();
        // the progress shows while the task renders
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowActivity.IntentForResult started = null;
        // Up to 200 rounds of 50 ms, about ten seconds. Each round idles the looper so that work
        // the task posts to the main thread can run and start the activity.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            CollageHost.idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull("the save started nothing", started);
        return started;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The event is sent through the view's normal
        // dispatch, the same path a finger takes.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static Rect bounds(DecorateView view) {
        float[] c = view.getCorners();
        // getCorners() returns x,y pairs. The rectangle starts as a point at the first pair and
        // each later pair widens it, so a rotated sticker yields its axis-aligned bounding box,
        // with edges truncated to int.
        RectF r = new RectF(c[0], c[1], c[0], c[1]);
        for (int i = 2; i < c.length; i += 2) {
            r.union(c[i], c[i + 1]);
        }
        return new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
    }

    /**
     * Of the screen pixels in area (screen coordinates) that show colour, the share that the saved
     * image, scaled onto the page's place on the screen, shows in the same colour.
     */
    static float agree(CollageArtActivity activity, Bitmap screen, Bitmap saved, Rect area, int color) {
        CollageArtActivity.CollageView view = activity.collageView;
        // The page area is displayWidth scaled by each page factor. For example, a 320 px display
        // with factors 1 and 0.75 gives a 320x240 area.
        int w = (int) (activity.displayWidth * view.pageScaleX), h = (int) (activity.displayWidth * view.pageScaleY);
        int[] page = new int[w * h], shown = new int[w * h];
        // The saved image is scaled to the on-screen page size whatever its own resolution, so
        // page and shown pixels line up one to one in rows of stride w.
        Bitmap.createScaledBitmap(saved, w, h, true).getPixels(page, 0, w, 0, 0, w, h);
        // The screen copy starts at the page's offset, so index y * w + x means the same page
        // point in both arrays.
        screen.getPixels(shown, 0, w, view.offsetX, view.offsetY, w, h);
        int count = 0, same = 0;
        // area is in screen coordinates, so it is shifted by the page offset and clipped to the
        // page. With area.left 30 and offsetX 10, for example, the scan starts at page column 20.
        for (int y = Math.max(area.top - view.offsetY, 0); y < Math.min(area.bottom - view.offsetY, h); y++) {
            for (int x = Math.max(area.left - view.offsetX, 0); x < Math.min(area.right - view.offsetX, w); x++) {
                // Only screen pixels of the colour count towards the share; the saved pixel at the
                // same place is then tested for the same colour.
                if (near(shown[y * w + x], color)) {
                    count++;
                    same += near(page[y * w + x], color) ? 1 : 0;
                }
            }
        }
        // Fewer than 21 such pixels would make the share meaningless, so the colour must really be
        // visible on the screen.
        assertTrue("colour " + Integer.toHexString(color) + " is not on the screen", count > 20);
        return same / (float) count;
    }

    @Test
    public void saveWritesTheCollageAsShownScansItAndOpensSaveAndShare() throws Exception {
        // The provider is set up before the editor starts, so that the saved file's scan request
        // reaches it.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        CollageArtActivity activity = CollageHost.start(false, CollageHost.photo(RED, 400, 300), CollageHost.photo(BLUE, 300, 400));
        View root = activity.getWindow().getDecorView();
        activity.onStickerClick(new StickerItem(0, "stickers/sticker_star.png", null, "star"), 0);
        // a pen stroke from the red cell under the sticker, drawn with real touches on the screen
        activity.findViewById(R.id.button_mirror_pen).performClick();
        // The down event at (30,150) is idled before the moves. The ten moves then go 12 px right
        // and 12 px down each and end at (150,270), where the up lands.
        touch(root, MotionEvent.ACTION_DOWN, 30, 150);
        CollageHost.idle();
        for (int i = 1; i <= 10; i++) {
            touch(root, MotionEvent.ACTION_MOVE, 30 + i * 12, 150 + i * 12);
        }
        touch(root, MotionEvent.ACTION_UP, 150, 270);
        activity.onBackPressed();
        // a text from the text tab's editor
        activity.findViewById(R.id.button_mirror_text).performClick();
        ViewGroup editor = root.findViewWithTag(OverlayHelper.EDITOR_TAG);
        // Every EditText in the editor gets the text before any button is pressed, and every
        // Button child is then clicked.
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (editor.getChildAt(i) instanceof EditText) {
                ((EditText) editor.getChildAt(i)).setText("Hello");
            }
        }
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (editor.getChildAt(i) instanceof Button) {
                editor.getChildAt(i).performClick();
            }
        }
        CollageHost.idle();
        Rect star = null, text = null;
        // The bounds are taken after an idle so the text sticker is already in the container. If
        // several children match, the last StickerView and the last TextSticker found win.
        for (int i = 0; i < activity.stickerViewContainer.getChildCount(); i++) {
            View child = activity.stickerViewContainer.getChildAt(i);
            if (child instanceof StickerView) {
                star = bounds((StickerView) child);
            } else if (child instanceof TextSticker) {
                text = bounds((TextSticker) child);
            }
        }
        assertNotNull(star);
        assertNotNull(text);
        // The screen is rendered before saving, so the file is judged against exactly what was
        // shown.
        Bitmap screen = CollageHost.render(root);

        ShadowActivity.IntentForResult started = save(activity);
        // By the time the next activity has started, the progress dialog has been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(SaveAndShareActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1543, started.requestCode);
        String path = started.intent.getStringExtra("KEY_CHOOSE");
        // getSaveDirectory is compared with a trailing slash added to the file's parent, so it
        // must return the folder path ending in "/".
        assertEquals(FileUtils.getSaveDirectory(activity), new File(path).getParent() + "/");
        Bitmap saved = BitmapFactory.decodeFile(path);
        // With no ratio button pressed, the saved page comes out square.
        assertEquals(saved.getWidth(), saved.getHeight());
        // photos, sticker, stroke and text stand where the screen showed them
        Rect page = new Rect(0, 0, screen.getWidth(), screen.getHeight());
        assertTrue(agree(activity, screen, saved, page, RED) > 0.95f);
        assertTrue(agree(activity, screen, saved, page, BLUE) > 0.95f);
        Bitmap starBitmap = BitmapFactory.decodeStream(activity.getAssets().open("stickers/sticker_star.png"));
        // The colour is sampled from the star asset itself, below its centre, and not from the
        // screen.
        int starColor = starBitmap.getPixel(starBitmap.getWidth() / 2, starBitmap.getHeight() * 2 / 3);
        assertTrue(agree(activity, screen, saved, star, starColor) > 0.95f);
        // (70,190) lies on the stroke's diagonal from (30,150) to (150,270). The pen colour there
        // must differ from the red photo under it, or the check below would only find the photo.
        int strokeColor = screen.getPixel(70, 190);
        assertFalse(near(strokeColor, RED));
        // The stroke and the text are held to 0.8 of their pixels, against 0.95 for the photos and
        // the sticker.
        assertTrue(agree(activity, screen, saved, new Rect(30, 150, 150, 270), strokeColor) > 0.8f);
        assertTrue(agree(activity, screen, saved, text, Color.WHITE) > 0.8f);

        // the media store was asked to scan the file
        String canonical = new File(path).getCanonicalPath();
        for (int i = 0; i < 40 && !media.scanned.contains(canonical); i++) {
            Thread.sleep(50);
        }
        assertTrue(media.scanned.contains(canonical));

        // SaveAndShareActivity shows the saved image
        SaveAndShareActivity shown = Robolectric.buildActivity(SaveAndShareActivity.class, started.intent).setup().get();
        Bitmap image = ((BitmapDrawable) shown.imageView.getDrawable()).getBitmap();
        // A point a fifth from the left shows red and one four fifths across shows blue, both in
        // the lower part, so the two photos sit side by side with red first.
        assertTrue(near(image.getPixel(image.getWidth() / 5, image.getHeight() * 4 / 5), RED));
        assertTrue(near(image.getPixel(image.getWidth() * 4 / 5, image.getHeight() * 4 / 5), BLUE));
    }

    @Test
    public void shareSendsTheFileModeFourClosesAndDestroyReleases() throws Exception {
        // The controller is kept so that destroy can be driven at the end.
        ActivityController<CollageArtActivity> controller = CollageHost.controller(CollageHost.photo(RED, 400, 300));
        CollageArtActivity activity = controller.get();
        Intent started = save(activity).intent;
        String path = started.getStringExtra("KEY_CHOOSE");
        // SaveAndShareActivity's Share button offers the file to the share targets
        SaveAndShareActivity shown = Robolectric.buildActivity(SaveAndShareActivity.class, started).setup().get();
        ((ViewGroup) shown.imageView.getParent()).getChildAt(1).performClick();
        Intent chooser = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The file is shared as a file Uri of the very path the save wrote.
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // share mode 1 of the save task sends a new file with ACTION_SEND at once
        activity.new SaveImageTask().execute(1);
        Intent direct = null;
        for (int i = 0; i < 200 && direct == null; i++) {
            Thread.sleep(50);
            CollageHost.idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // the SaveAndShareActivity start above may still be queued
            direct = next != null && Intent.ACTION_SEND.equals(next.getAction()) ? next : null;
        }
        assertNotNull(direct);
        assertEquals("image/jpeg", direct.getType());
        File sent = new File(((Uri) direct.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The directly shared file lands in the same folder as the first save and decodes as an
        // image.
        assertTrue(sent.getParent().equals(new File(path).getParent()) && BitmapFactory.decodeFile(sent.getPath()) != null);

        // mode 4 saves one more file, says where, and closes the editor
        int files = new File(path).getParentFile().list().length;
        activity.new SaveImageTask().execute(4);
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            CollageHost.idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(files + 1, new File(path).getParentFile().list().length);
        assertEquals(String.format(activity.getString(R.string.save_image_message), activity.getString(R.string.directory)),
                ShadowToast.getTextOfLatestToast());
        // onDestroy recycles the photos and lets go of the pieces' bitmaps
        Bitmap photo = activity.bitmaps[0];
        controller.destroy();
        assertTrue(photo.isRecycled());
        assertEquals(null, activity.collageView.layoutList.get(0).pieces[0].getBitmap());
    }

    @Test
    public void aSaveThatCannotWriteItsFileOpensNothing() throws Exception {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        CollageArtActivity activity = CollageHost.start(false, CollageHost.photo(RED, 400, 300));
        // the save folder and the app's own one it falls back to are taken by plain files
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Each path is made a plain file, so no folder of that name can be created. createNewFile
        // returning true also proves that neither existed before.
        for (File taken : new File[]{new File(pictures, "Collage"), new File(activity.getFilesDir(), "Collage")}) {
            taken.getParentFile().mkdirs();
            assertTrue(taken.createNewFile());
        }
        activity.findViewById(R.id.button_save_collage_image).performClick();
        // The wait ends as soon as the dialog closes, because no activity start will come to end
        // it.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            CollageHost.idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // No file was written, so nothing may have been sent to the media store.
        assertTrue(media.scanned.isEmpty());
    }

    /**
     * The output's longer side is 1500 dp in pixels and the shorter one follows the page's ratio:
     * at xhdpi (2 px per dp, a 640 px wide screen) 1:1 gives 3000x3000, 16:9 3000x1687, 1:2
     * 1500x3000.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void outputLongerSideIs1500DpAndFollowsThePageRatio() throws Exception {
        CollageArtActivity activity = CollageHost.start(false, CollageHost.photo(RED, 400, 300));
        // The buttons are pressed in turn on the same editor, each followed by a save. For 16:9,
        // the shorter side is 3000 * 9 / 16 = 1687.5, which comes out as 1687.
        int[] buttons = {R.id.button11, R.id.button169, R.id.button12};
        int[][] sizes = {{3000, 3000}, {3000, 1687}, {1500, 3000}};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            CollageHost.idle();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is decoded, which is enough to read the stored width and height.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(save(activity).intent.getStringExtra("KEY_CHOOSE"), options);
            assertEquals(sizes[i][0], options.outWidth);
            assertEquals(sizes[i][1], options.outHeight);
        }
    }
}
