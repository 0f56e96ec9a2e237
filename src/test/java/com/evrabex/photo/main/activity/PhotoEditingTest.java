/*
 * Drives the editor's buttons and touch gestures and checks the results on rendered pixels and on
 * the pieces' state. start writes photos that are two colours side by side, so a flip or a crop
 * shows which half is visible. drag, pinch and turn build MotionEvents on one shared clock, and
 * shows maps page points through the view's scaleMatrix before sampling the render. The tests
 * cover the context actions, swap, delete and crop, dragging, pinching and dividers, scrapbook
 * handles and rotation snapping, the grid lock kept in preferences, and the stop limits of zoom
 * and move. gridLocked is static, so start and the @After method reset it and no test inherits
 * another's lock.
 */
package com.evrabex.photo.main.activity;

import static com.evrabex.photo.main.activity.CollageArtActivityTest.createdFrom;
import static com.evrabex.photo.main.activity.CollageArtActivityTest.extent;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.graphics.*;
import android.preference.PreferenceManager;
import android.view.*;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import app.photo.editor.collage.grid.model.Divider;
import editor.core.app.lib.collage.model.CollagePiece;
import filter.selfie.camera.photo.stickers.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Context actions, swap, delete, crop, gestures and the grid lock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditingTest {
    /**
     * FRAME is the colour expected at the left edge of a tapped cell, where the selection frame is
     * drawn.
     */
    static final int GREEN = 0xFF20B020, BLUE = 0xFF2040D0, YELLOW = 0xFFE0D020, FRAME = 0xFFE53935;
    /**
     * Photo i is COLORS[2i] on its left half and COLORS[2i + 1] on its right: photo 0 green and
     * blue, photo 1 yellow and purple, photo 2 cyan and orange. Six colours allow at most three
     * photos.
     */
    static final int[] COLORS = {GREEN, BLUE, YELLOW, 0xFF9030C0, Color.CYAN, 0xFFF08020};
    /**
     * This is one event clock for every test. Each event moves it 60 ms and each drag or pinch
     * adds 400 ms at its end.
     */
    static long time = 100000;

    @After
    public void unlock() {
        CollageArtActivity.gridLocked = false;
    }

    /** Unlocked; photos with halves in two colours. */
    static CollageArtActivity start(boolean scrapBook, int count) throws Exception {
        CollageArtActivity.gridLocked = false;
        File[] photos = new File[count];
        for (int i = 0; i < count; i++) {
            // The sizes are 400x300, 300x350 and 400x400 for photos 0, 1 and 2.
            Bitmap bitmap = Bitmap.createBitmap(400 - i % 2 * 100, 300 + i * 50, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[2 * i]);
            Canvas canvas = new Canvas(bitmap);
            // The clip runs from half the width to 400, which reaches the right edge of every one
            // of these sizes.
            canvas.clipRect(bitmap.getWidth() / 2, 0, 400, 400);
            canvas.drawColor(COLORS[2 * i + 1]);
            photos[i] = File.createTempFile("photo", ".jpg");
            try (FileOutputStream out = new FileOutputStream(photos[i])) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        return CollageHost.start(scrapBook, photos);
    }

    static void touch(View view, int action, float x, float y) {
        // Arguments are evaluated left to right, so time += 60 runs first and the down time and
        // event time are the same new value for every event, moves and ups included.
        view.dispatchTouchEvent(MotionEvent.obtain(time += 60, time, action, x, y, 0));
    }

    // down (0), moves (2) and up (1) through the points
    static void drag(View view, float... xy) {
        // Codes 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP. A single point gives just a
        // down and an up in one place, which is a tap.
        touch(view, 0, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, 2, xy[i], xy[i + 1]);
        }
        touch(view, 1, xy[xy.length - 2], xy[xy.length - 1]);
        time += 400;
        CollageHost.idle();
    }

    // two fingers about (x, y), spreading from 2 * from to 2 * to
    static void pinch(View view, float x, float y, float from, float to) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[0].y = at[1].y = y;
        long down = time;
        // 0x105 and 0x106 are ACTION_POINTER_DOWN and ACTION_POINTER_UP for pointer index 1.
        // Events 0 and 7 carry one pointer (i % 7 == 0), and the rest carry two.
        int[] actions = {0, 0x105, 2, 2, 2, 2, 0x106, 1};
        for (int i = 0; i < 8; i++) {
            // i - 1 clamped to 0..4 over four steps. For from 90 and to 150, events 0 and 1 use
            // 90, events 2 to 4 use 105, 120 and 135, and events 5 to 7 use 150. The fingers sit
            // at x ± d, so their gap grows from 180 to 300.
            float d = from + (to - from) * Math.max(0, Math.min(4, i - 1)) / 4;
            at[0].x = x - d;
            at[1].x = x + d;
            // The obtain overload takes pointer properties and coordinates, then meta state,
            // button state, x and y precision 1, device, edge flags, source and flags 0. Unlike
            // drag, pinch does not idle the main looper at the end.
            view.dispatchTouchEvent(MotionEvent.obtain(down, time += 60, actions[i], i % 7 == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        time += 400;
    }

    // delete handle at the photo's corner (0, 0), scale handle at (1, 1)
    static float[] corner(CollagePiece p, int x, int y) {
        // The photo's corner in bitmap pixels is mapped through the piece's matrix into view
        // coordinates, so it follows any move, turn or scale. x and y are each 0 or 1.
        float[] at = {x * p.getBitmap().getWidth(), y * p.getBitmap().getHeight()};
        p.matrix.mapPoints(at);
        return at;
    }

    // the scale handle turned and stretched about the centre
    static void turn(CollageArtActivity a, CollagePiece p, float degrees, float stretch) {
        // The scale handle's target is the handle rotated by degrees about the piece's centre,
        // then scaled by stretch about that centre. Dragging there must turn the piece by degrees
        // and scale it by stretch.
        float[] c = p.getCenter(), h = corner(p, 1, 1), to = h.clone();
        Matrix turn = new Matrix();
        turn.setRotate(degrees, c[0], c[1]);
        turn.postScale(stretch, stretch, c[0], c[1]);
        turn.mapPoints(to);
        drag(a.collageView, h[0], h[1], to[0], to[1]);
    }

    static CollagePiece piece(CollageArtActivity a, int index) {
        // piece follows the shown page, while count always reads layout 0.
        return a.collageView.layoutList.get(a.collageView.pageIndex).pieces[index];
    }

    static int count(CollageArtActivity a) {
        return a.collageView.layoutList.get(0).pieces.length;
    }

    static void tap(CollageArtActivity a, int cell) {
        RectF bounds = piece(a, cell).bounds;
        // A one-point drag at the cell's centre is a tap.
        drag(a.collageView, bounds.centerX(), bounds.centerY());
    }

    static void click(CollageArtActivity a, int id) {
        a.findViewById(id).performClick();
        CollageHost.idle();
    }

    // R.id.button_collage_context_(name)
    static void act(CollageArtActivity a, String name) throws Exception {
        // The button id is found by reflection on R.id, so a wrong name throws
        // NoSuchFieldException.
        click(a, R.id.class.getField("button_collage_context_" + name).getInt(null));
    }

    static int visibility(CollageArtActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static AlertDialog dialog() {
        // Gives null when no dialog was shown or the latest one is not an AlertDialog.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    static void answer(int button) {
        dialog().getButton(button).performClick();
        CollageHost.idle();
    }

    // the screen shows the colour near page point (x, y)
    static boolean shows(CollageArtActivity a, int color, float x, float y) {
        // The page point is moved back 2 and mapped to view pixels. A 5x5 crop there is then
        // searched, so the check looks at about the point ±2.
        float[] p = {x - 2, y - 2};
        a.collageView.scaleMatrix.mapPoints(p);
        return !extent(Bitmap.createBitmap(CollageHost.render(a.collageView), (int) p[0], (int) p[1], 5, 5), color).isEmpty();
    }

    @Test
    public void contextActionsChangeTheSelectedPhoto() throws Exception {
        CollageArtActivity a = start(false, 2);
        CollagePiece p = piece(a, 0);
        RectF cell = new RectF(p.bounds);
        tap(a, 0);
        assertEquals(View.VISIBLE, a.contextMenu.getVisibility());
        // Tapping a cell selects it, opens the context menu and frames the cell.
        assertTrue(shows(a, FRAME, cell.left, cell.centerY()));

        act(a, "rotate_right");
        // Right and left are quarter turns, and positive and negative are 10-degree steps. Left
        // undoes right, so positive alone gives 10 and negative brings it back to 0.
        assertEquals(90, p.rotationDegrees(), 0.1);
        act(a, "rotate_left");
        act(a, "rotate_positive");
        assertEquals(10, p.rotationDegrees(), 0.1);
        act(a, "rotate_negative");
        assertEquals(0, p.rotationDegrees(), 0.1);
        // the cell's left quarter shows the left half of the photo, flipped the right half
        float quarter = cell.left + cell.width() / 4;
        act(a, "flip_horizontal");
        assertTrue(shows(a, BLUE, quarter, cell.centerY()) && !shows(a, GREEN, quarter, cell.centerY()));
        act(a, "flip_vertical");
        // A vertical flip after the horizontal one reads as a rotation of ±180, since two
        // mirrorings make a half turn.
        assertEquals(180, Math.abs(p.rotationDegrees()), 0.1);

        // Both moves use a step based on the cell's width, so the centre should move by the same
        // amount in x and in y.
        float scale = p.getScale(), step = cell.width() * CollagePiece.MOVE_STEP;
        float[] at = p.getCenter();
        act(a, "zoom_in");
        assertEquals(scale * CollagePiece.ZOOM_STEP, p.getScale(), 0.001);
        act(a, "move_right");
        act(a, "move_down");
        assertArrayEquals(new float[]{at[0] + step, at[1] + step}, p.getCenter(), 1);

        // fit leaves the white page above the photo
        act(a, "fit");
        // fit shrinks the 4:3 photo to lie inside the cell, which leaves white page above it.
        // center fills the cell again.
        assertTrue(shows(a, Color.WHITE, cell.centerX(), cell.top + 10));
        act(a, "center");
        assertFalse(shows(a, Color.WHITE, cell.centerX(), cell.top + 10));

        click(a, R.id.button_collage_move);
        assertEquals(View.VISIBLE, visibility(a, R.id.layout_move));
        assertEquals(R.drawable.ic_move, createdFrom(a.moveButton.getCompoundDrawables()[1]));
        click(a, R.id.button_collage_move);
        assertEquals(View.GONE, visibility(a, R.id.layout_move));
        assertEquals(R.drawable.ic_move_unpress, createdFrom(a.moveButton.getCompoundDrawables()[1]));

        // a double tap centres the photo (action 1)
        act(a, "move_right");
        // Down, up and down 60 ms apart make a double tap, which centres the photo in its shape
        // after the earlier move right.
        for (int action : new int[]{0, 1, 0}) {
            touch(a.collageView, action, cell.centerX(), cell.centerY());
        }
        assertEquals(p.shapeBounds.centerX(), p.getCenter()[0], 0.5);
    }

    @Test
    public void swapDeleteAndCropChangeThePhotos() throws Exception {
        CollageArtActivity a = start(false, 3);
        // Bitmaps are compared by identity to follow each photo from cell to cell.
        Bitmap first = piece(a, 0).getBitmap(), third = piece(a, 2).getBitmap();
        // three photos: the hint shows, the next cell tapped swaps
        tap(a, 0);
        act(a, "swap");
        // With three photos, swap waits for a second cell to be tapped; with two (below) it swaps
        // at once.
        assertEquals(View.VISIBLE, visibility(a, R.id.select_image_swap));
        tap(a, 2);
        assertSame(third, piece(a, 0).getBitmap());
        assertSame(first, piece(a, 2).getBitmap());

        tap(a, 1);
        act(a, "delete");
        assertEquals(3, count(a));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, count(a));
        // Piece 1 is photo 1, the only photo with yellow, so after the delete no yellow may be
        // rendered.
        assertTrue(extent(CollageHost.render(a.collageView), YELLOW).isEmpty());

        // two photos swap at once
        tap(a, 0);
        act(a, "swap");
        assertSame(first, piece(a, 0).getBitmap());
        assertSame(third, piece(a, 1).getBitmap());

        // crop to the left 40 % of the photo
        tap(a, 0);
        act(a, "crop");
        int width = first.getWidth();
        // These are the photo's bottom-right corner and the point 40 % along its bottom edge,
        // mapped into crop view pixels. The drag goes from the first to the second, e.g. 400 to
        // 160 for the 400-wide photo.
        float[] edge = {width, first.getHeight(), width * 0.4f, first.getHeight()};
        a.cropFragment.cropView.matrix.mapPoints(edge);
        drag(a.cropFragment.cropView, edge);
        ((ViewGroup) ((ViewGroup) a.cropFragment.getView()).getChildAt(1)).getChildAt(1).performClick();
        CollageHost.idle();
        assertFalse(a.cropFragment.isAdded());
        // The crop keeps the left 160 of 400 pixels, all green, so the blue right half is gone
        // from the screen.
        assertEquals(width * 0.4f, piece(a, 0).getBitmap().getWidth(), 1);
        Bitmap screen = CollageHost.render(a.collageView);
        assertTrue(extent(screen, BLUE).isEmpty() && !extent(screen, GREEN).isEmpty());
    }

    @Test
    public void dragPinchAndDividersReshapeTheGrid() throws Exception {
        CollageArtActivity a = start(false, 2);
        CollagePiece p = piece(a, 0);
        float x = p.bounds.centerX(), y = p.bounds.centerY(), scale = p.getScale();
        float[] at = p.getCenter();
        tap(a, 0);
        drag(a.collageView, x, y, x + 10, y + 15, x + 20, y + 30);
        // The centre must follow the finger, 20 right and 30 down, once the piece is selected.
        assertArrayEquals(new float[]{at[0] + 20, at[1] + 30}, p.getCenter(), 0.5f);
        pinch(a.collageView, x, y, 90, 150);
        // The fingers spread from 180 to 300 apart, a factor of about 1.67, and the check only
        // asks for more than 1.2.
        assertTrue(p.getScale() > scale * 1.2f);

        // the divider's handle dragged 30 px right on a page the size bar shows smaller
        BackgroundTest.setBar(a, R.id.seekbar_size, 80);
        float zoom = a.collageView.pageScale;
        assertTrue(zoom < 0.9f);
        Divider d = a.collageView.dividerSets.get(0).dividers.get(0);
        // The divider's centre is in page units. Adding the offsets and mapping through
        // scaleMatrix gives view pixels. A finger move of 30 pixels is 30 / zoom page units, e.g.
        // 37.5 at zoom 0.8, and the two cells' shared edge must move by exactly that.
        float[] h = {d.center.x + a.collageView.offsetX, d.center.y + a.collageView.offsetY};
        a.collageView.scaleMatrix.mapPoints(h);
        float border = p.shapeBounds.right;
        drag(a.collageView, h[0], h[1], h[0] + 15, h[1], h[0] + 30, h[1]);
        assertEquals(border + 30 / zoom, p.shapeBounds.right, 0.5);
        assertEquals(border + 30 / zoom, piece(a, 1).shapeBounds.left, 0.5);
    }

    @Test
    public void scrapbookPiecesMoveTurnSnapAndDeleteByTheirHandles() throws Exception {
        CollageArtActivity a = start(true, 2);
        CollagePiece p = piece(a, 0);
        Bitmap other = piece(a, 1).getBitmap();
        float[] c = p.getCenter();
        float scale = p.getScale();
        // A tap on the centre selects piece 0, which moves it to the last index. That is why
        // selectedPiece is 1 and the same object is now at index 1.
        drag(a.collageView, c);
        // the tapped piece is selected and on top
        assertEquals(1, a.collageView.selectedPiece);
        assertSame(p, piece(a, 1));
        drag(a.collageView, c[0], c[1], c[0] + 15, c[1] + 10, c[0] + 30, c[1] + 20);
        assertArrayEquals(new float[]{c[0] + 30, c[1] + 20}, p.getCenter(), 0.5f);
        turn(a, p, 30, 1.2f);
        assertEquals(30, p.rotationDegrees(), 0.5);
        assertEquals(scale * 1.2f, p.getScale(), scale * 0.01f);
        // corner (0, 0) is the delete handle. The delete waits for the dialog's positive answer.
        drag(a.collageView, corner(p, 0, 0));
        assertEquals(2, count(a));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count(a));

        // snapping: 2 degrees stay square, 87 land on 90; the last photo stays
        p = piece(a, 0);
        // The piece left over is the other photo.
        assertSame(other, p.getBitmap());
        drag(a.collageView, p.getCenter());
        turn(a, p, 2, 1.2f);
        // A 2-degree turn snaps back to 0. The 87-degree turn then starts from 0 and, with stretch
        // 1 keeping the scale, lands on 90.
        assertEquals(0, p.rotationDegrees(), 0.01);
        turn(a, p, 87, 1);
        assertEquals(90, p.rotationDegrees(), 0.01);
        drag(a.collageView, corner(p, 0, 0));
        // Deleting the last piece shows a toast instead. The latest dialog is still the earlier
        // delete dialog, which is no longer showing.
        assertEquals(a.getString(R.string.collage_lib_delete_last_image_error_message), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog().isShowing());
        assertEquals(1, count(a));
    }

    @Test
    public void gridLockLocksAtOnceUnlocksOnConfirmAndIsKept() throws Exception {
        CollageArtActivity a = start(false, 2);
        RectF cell = new RectF(piece(a, 0).bounds);
        float x = cell.centerX(), y = cell.centerY();
        tap(a, 0);
        click(a, R.id.button_collage_grid_lock);
        // Locking needs no confirmation and hides the fit action.
        assertTrue(CollageArtActivity.gridLocked);
        assertNull(dialog());
        assertEquals(View.GONE, visibility(a, R.id.button_collage_context_fit));
        // a locked photo keeps covering its cell
        drag(a.collageView, x, y, x + 100, y + 50, x + 200, y + 100);
        // Even after a 200 by 100 drag, the cell's top-left corner shows no white page.
        assertFalse(shows(a, Color.WHITE, cell.left + 10, cell.top + 10));

        click(a, R.id.button_collage_grid_lock);
        // Unlocking first shows a dialog, and the lock holds until the positive answer.
        assertTrue(dialog().isShowing() && CollageArtActivity.gridLocked);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(CollageArtActivity.gridLocked);
        assertEquals(View.VISIBLE, visibility(a, R.id.button_collage_context_fit));

        click(a, R.id.button_collage_grid_lock);
        // Pausing the activity writes the lock to the default preferences. start clears the static
        // flag, so the reopened activity must read the flag back from those preferences.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("is_grid_locked2", false));
        CollageArtActivity reopened = start(false, 2);
        assertTrue(CollageArtActivity.gridLocked);
        assertEquals(View.GONE, visibility(reopened, R.id.button_collage_context_fit));
    }

    // The rules the jobs rest on

    @Test
    public void zoomAndMovesStopAtTheirLimitsWithTheirToast() throws Exception {
        CollageArtActivity a = start(false, 2);
        tap(a, 0);
        String[][] limits = {{"zoom_in", "maximum_zoom"}, {"zoom_out", "minimum_zoom"}, {"move_left", "max_left"},
                {"move_right", "max_right"}, {"move_up", "max_top"}, {"move_down", "max_bottom"}};
        for (String[] limit : limits) {
            // clicked until the photo stops, when its toast shows
            Matrix there = new Matrix();
            // The action is clicked until one click leaves the matrix unchanged, up to 100 times.
            // The toast is reset before each click, so the latest toast belongs to the click that
            // no longer moved the photo.
            for (int i = 0; i < 100 && !there.equals(piece(a, 0).matrix); i++) {
                there.set(piece(a, 0).matrix);
                ShadowToast.reset();
                act(a, limit[0]);
            }
            // The expected message is looked up by reflection as the string resource collage_lib_
            // plus the limit's name.
            assertEquals(a.getString(R.string.class.getField("collage_lib_" + limit[1]).getInt(null)), ShadowToast.getTextOfLatestToast());
        }
    }
}
