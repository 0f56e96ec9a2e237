package com.evrabex.photo.main.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertNotNull;

/**
 * The editor's start command (see README): starts CollageArtActivity with the photos named in
 * -Dphotos (comma-separated; one is opened by path, several by MediaStore id), in scrapbook mode
 * with -Dscrap=true, and writes the screen to -Dout. Without -Dphotos it uses two made-up photos.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageStartRun {

    @Test
    public void start() throws Exception {
        String names = System.getProperty("photos", "");
        File[] photos;
        if (names.isEmpty()) {
            photos = new File[]{CollageHost.photo(0xFFC04040, 600, 400), CollageHost.photo(0xFF4060C0, 400, 600)};
        } else {
            String[] parts = names.split(",");
            photos = new File[parts.length];
            for (int i = 0; i < parts.length; i++) {
                photos[i] = new File(parts[i].trim());
            }
        }
        CollageArtActivity activity = CollageHost.start(Boolean.getBoolean("scrap"), photos);
        assertNotNull("no collage was opened", activity.collageView);
        File out = new File(System.getProperty("out", "target/collage.png"));
        CollageHost.writePng(activity.getWindow().getDecorView(), out);
        System.out.println("screen written to " + out.getAbsolutePath());
    }
}
