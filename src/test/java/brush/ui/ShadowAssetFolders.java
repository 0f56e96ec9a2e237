package brush.ui;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * Robolectric 4.18.1 lists asset folders with their sub-folders' files: listing "brushes" gives
 * "round/1.png" where Android gives "round". This shadow keeps the first name of each entry, as
 * Android does. Use it with @Config(shadows = ShadowAssetFolders.class).
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] entries = ShadowArscAssetManager10.nativeList(ptr, path);
        if (entries == null) {
            return null;
        }
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String entry : entries) {
            names.add(entry.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }
}
