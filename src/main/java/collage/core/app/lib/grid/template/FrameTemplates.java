package collage.core.app.lib.grid.template;

import android.content.Context;
import android.graphics.PointF;

import filter.selfie.camera.photo.stickers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage templates for a photo count, with cells in pixels of the page they are made for.
 * Each template is written as rows or columns: "r12" is one cell on top of a row of two, and "c21"
 * is a column of two cells left of a single full-height cell. The templates for a count are
 * listed in the same order as the icons of layoutIcons[count - 1].
 */
public class FrameTemplates {

    /**
     * One template. Cell i is the polygon cellPoints.get(i), its points clockwise on screen.
     */
    public static class Frame {
        public List<PointF[]> cellPoints = new ArrayList<>();
        public List<FrameLink> links = new ArrayList<>();
        public int width;
        public int height;
        public int centerIndex = -1;
        // 0 means plain polygon cells.
        public int shape = 0;

        public boolean hasShape() {
            return this.shape != 0;
        }

        public int getCenterIndex() {
            return this.centerIndex;
        }

        /**
         * The sides of cell index that lie on the page border; side k runs from point k to point
         * k + 1. The top-left cell of a 2 x 2 grid gives {0, 3}: its top and left sides.
         */
        public int[] getEdges(int index) {
            return borderSides(this.cellPoints.get(index), this.width, this.height, 1.0F);
        }
    }

    public static final String[][] SPECS = {
            {"r1"},
            {"r2", "r11"},
            {"r3", "r111", "r12", "r21", "c12", "c21"},
            {"r22", "r4", "r13", "r31", "c13", "c31", "r1111"},
            {"r23", "r32", "c23", "c32", "r122", "r221"},
            {"r33", "r222", "c33", "c222", "r123", "r321"},
            {"r34", "r43", "c34", "c43", "r232", "r322"},
            {"r44", "r2222", "c44", "r323", "r242", "c2222"},
            {"r333", "c333", "r234", "r432", "r252"}
    };

    // Counts above the table get generated templates up to this count.
    public static final int MAX_COUNT = 20;

    // One icon colour per position in a count's list; the longest list (four photos) has seven.
    public static final int[] ICONS = {
            R.drawable.ic_template_1, R.drawable.ic_template_2, R.drawable.ic_template_3, R.drawable.ic_template_4,
            R.drawable.ic_template_5, R.drawable.ic_template_6, R.drawable.ic_template_7
    };

    public static int[][] layoutIcons = buildIcons();

    public List<Frame> frames = new ArrayList<>();

    /**
     * The templates for count photos on a width x height page. Fit (scrapbook) pages use the same
     * cells: each free photo starts fitted inside its cell.
     */
    public static FrameTemplates create(Context context, int count, int width, int height, boolean fitMode) {
        FrameTemplates templates = new FrameTemplates();
        for (String spec : specsFor(count)) {
            templates.frames.add(buildFrame(spec, width, height));
        }
        return templates;
    }

    public static String[] specsFor(int count) {
        if (count <= 0) {
            count = 1;
        }
        if (count <= SPECS.length) {
            return SPECS[count - 1];
        }
        // Near-square rows and columns: 11 gives rows of 3, 4 and 4.
        int lines = (int) Math.ceil(Math.sqrt(count));
        StringBuilder split = new StringBuilder();
        int left = count;
        for (int line = lines; line > 0; line--) {
            int cells = left / line;
            split.append((char) ('0' + cells));
            left -= cells;
        }
        return new String[]{"r" + split, "c" + split};
    }

    public static int[][] buildIcons() {
        int[][] icons = new int[MAX_COUNT][];
        for (int count = 1; count <= MAX_COUNT; count++) {
            icons[count - 1] = new int[specsFor(count).length];
            for (int i = 0; i < icons[count - 1].length; i++) {
                icons[count - 1][i] = ICONS[i];
            }
        }
        return icons;
    }

    public static Frame buildFrame(String spec, int width, int height) {
        Frame frame = new Frame();
        frame.width = width;
        frame.height = height;
        boolean rows = spec.charAt(0) == 'r';
        int lineCount = spec.length() - 1;
        for (int line = 0; line < lineCount; line++) {
            int cells = spec.charAt(line + 1) - '0';
            for (int cell = 0; cell < cells; cell++) {
                float left;
                float top;
                float right;
                float bottom;
                if (rows) {
                    top = (float) height * line / lineCount;
                    bottom = (float) height * (line + 1) / lineCount;
                    left = (float) width * cell / cells;
                    right = (float) width * (cell + 1) / cells;
                } else {
                    left = (float) width * line / lineCount;
                    right = (float) width * (line + 1) / lineCount;
                    top = (float) height * cell / cells;
                    bottom = (float) height * (cell + 1) / cells;
                }
                frame.cellPoints.add(new PointF[]{
                        new PointF(left, top), new PointF(right, top),
                        new PointF(right, bottom), new PointF(left, bottom)});
            }
        }
        return frame;
    }

    /**
     * Sides of the polygon lying on the border of a width x height page, within tolerance pixels.
     */
    public static int[] borderSides(PointF[] points, int width, int height, float tolerance) {
        int[] found = new int[points.length];
        int count = 0;
        for (int k = 0; k < points.length; k++) {
            PointF a = points[k];
            PointF b = points[(k + 1) % points.length];
            boolean onBorder = (Math.abs(a.x) <= tolerance && Math.abs(b.x) <= tolerance)
                    || (Math.abs(a.x - width) <= tolerance && Math.abs(b.x - width) <= tolerance)
                    || (Math.abs(a.y) <= tolerance && Math.abs(b.y) <= tolerance)
                    || (Math.abs(a.y - height) <= tolerance && Math.abs(b.y - height) <= tolerance);
            if (onBorder) {
                found[count++] = k;
            }
        }
        int[] sides = new int[count];
        System.arraycopy(found, 0, sides, 0, count);
        return sides;
    }
}
