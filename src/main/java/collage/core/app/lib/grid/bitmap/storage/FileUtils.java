package collage.core.app.lib.grid.bitmap.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * The folder saved collages go to, as a path ending in "/" so a file name can be appended:
     * Pictures/Collage/ on the shared storage, or the app's own files folder + "/Collage/" when
     * the shared storage is not mounted or not writable. The folder is created if missing.
     */
    public static String getSaveDirectory(Context context) {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Collage");
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!mounted || !(directory.mkdirs() || directory.isDirectory()) || !directory.canWrite()) {
            directory = new File(context.getFilesDir(), "Collage");
            directory.mkdirs();
        }
        return directory.getAbsolutePath() + "/";
    }
}
