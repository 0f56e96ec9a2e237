/*
 * Runs the BrushExample host activity under Robolectric with native graphics on a 360 by 640 dp
 * xhdpi screen, paints one horizontal stroke on the fragment's brush view and writes the whole
 * window to a PNG. The photo and output paths come from the "photo" and "out" system properties.
 * Without a photo it first writes a 600 by 800 gradient to a temporary PNG, because the host only
 * decodes a file path from its intent. The only check is that the written PNG is not empty.
 */
package brush.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Hosts BrushFragment on a photo, paints one stroke across it and writes the screen to a PNG:
 * mvn -q test -Dtest=BrushExampleRun -Dphoto=/path/to.jpg -Dout=brush.png
 * Without -Dphoto it uses a made-up picture; without -Dout it writes target/brush.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowAssetFolders.class, qualifiers = "w360dp-h640dp-xhdpi")
public class BrushExampleRun {

    @Test
    public void writesTheScreenToPng() throws Exception {
        String photo = System.getProperty("photo");
        if (photo == null) {
            // The made-up picture runs from blue at the top-left to orange-yellow at the
            // bottom-right, and is saved losslessly so the host can decode it like any photo file.
            Bitmap made = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setShader(new LinearGradient(0, 0, 600, 800, Color.rgb(40, 90, 170), Color.rgb(240, 180, 60), Shader.TileMode.CLAMP));
            new Canvas(made).drawPaint(paint);
            File file = File.createTempFile("photo", ".png");
            FileOutputStream out = new FileOutputStream(file);
            made.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            photo = file.getPath();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrushExample.BrushHostActivity.class).putExtra("photo", photo);
        BrushExample.BrushHostActivity activity = Robolectric.buildActivity(BrushExample.BrushHostActivity.class, intent).setup().get();
        // Lets tasks posted to the main looper run for 100 ms, so the brush view is laid out and
        // has a size before its width and height are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View brushView = ((BrushFragment) activity.getSupportFragmentManager().getFragments().get(0)).brushView;
        int y = brushView.getHeight() / 2;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // The three points lie at a quarter, a half and three quarters of the view's width, on
            // its middle row; on a 720 px wide view that is x 180, 360 and 540. All events share
            // down time 0.
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), actions[i], brushView.getWidth() * (1 + i) / 4.0f, y, 0);
            brushView.dispatchTouchEvent(event);
            event.recycle();
        }
        View decor = activity.getWindow().getDecorView();
        // The decor view is drawn into a bitmap the size of the window, so the PNG holds the whole
        // screen and not only the brush view.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The default path is relative to the working directory.
        File png = new File(System.getProperty("out", "target/brush.png"));
        FileOutputStream out = new FileOutputStream(png);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertTrue(png.length() > 0);
    }
}
