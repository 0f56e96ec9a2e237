package lib.base.app.module.collage.bitmap;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The adjustment state of one photo of the collage. Its version changes whenever the photo's
 * pixels change (for example after a crop), so anything derived from an older version is stale.
 */
public class FilterItem {
    // Shared by all items, so every number it hands out is new: the first is 0, the next 1.
    public static AtomicInteger versionCounter = new AtomicInteger();

    public int version;

    public void setVersion(int version) {
        this.version = version;
    }
}
