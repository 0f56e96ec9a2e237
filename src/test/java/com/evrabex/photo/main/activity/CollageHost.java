package com.evrabex.photo.main.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Plays the host's part for CollageArtActivity under Robolectric: one photo goes in as a path,
 * several as MediaStore ids served through the content resolver, as the picker would hand them.
 */
public class CollageHost {

    public static CollageArtActivity start(boolean scrapBook, File... photos) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class);
        intent.putExtra("is_scrap_book", scrapBook);
        intent.putExtra("is_shape", false);
        if (photos.length == 1) {
            intent.putExtra("selected_image_path", photos[0].getAbsolutePath());
        } else if (photos.length > 1) {
            long[] ids = new long[photos.length];
            for (int i = 0; i < photos.length; i++) {
                ids[i] = 1000 + i;
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[i]),
                        new ByteArrayInputStream(Files.readAllBytes(photos[i].toPath())));
            }
            intent.putExtra("photo_id_list", ids);
            intent.putExtra("photo_orientation_list", new int[photos.length]);
        }
        CollageArtActivity activity = Robolectric.buildActivity(CollageArtActivity.class, intent).setup().visible().get();
        // The photos load on LoadCollageTask's thread and arrive through the main looper.
        for (int i = 0; i < 100 && activity.collageView == null && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A solid photo of one colour, written as a JPEG. */
    public static File photo(int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    public static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void writePng(View view, File out) throws Exception {
        try (FileOutputStream stream = new FileOutputStream(out)) {
            render(view).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /** One photo by path as start opens it, handing back the controller, e.g. to recreate() the activity. */
    public static ActivityController<CollageArtActivity> controller(File photo) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class);
        intent.putExtra("is_scrap_book", false);
        intent.putExtra("is_shape", false);
        intent.putExtra("selected_image_path", photo.getAbsolutePath());
        ActivityController<CollageArtActivity> controller = Robolectric.buildActivity(CollageArtActivity.class, intent).setup().visible();
        awaitCollage(controller.get());
        return controller;
    }

    /** Waits until LoadCollageTask has built the collage of the activity (also after a recreate()). */
    public static void awaitCollage(CollageArtActivity activity) throws Exception {
        for (int i = 0; i < 100 && activity.collageView == null && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle();
    }
}
