package studio.photo.core.ui.collage.stats;

/**
 * Counts the clicks the collage editor handles, over the whole process.
 */
public class ActionCounter {
    public static int count = 0;

    public static void record() {
        count++;
    }
}
