package app.photo.editor.collage.grid.model;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * The dividers of one page. Built from the point lists of the page's cells (page coordinates);
 * the lists hold the cells' own PointF objects, so moving a divider reshapes the cells, which then
 * rebuild themselves from their points.
 */
public class DividerSet {
    // Points closer than this many pixels count as the same place.
    public static final float TOLERANCE = 1.0F;

    public Context context;
    public ArrayList<ArrayList<PointF>> cells;
    public int width;
    public int height;
    public float padding;
    public ArrayList<Divider> dividers = new ArrayList<>();
    public int selectedDivider = -1;
    public boolean visible = false;
    // No cell may get narrower than this across a moved divider.
    public float gap = 0.0F;

    public DividerSet(Context context, ArrayList<ArrayList<PointF>> cells, int width, int height, float padding) {
        this.context = context;
        this.cells = cells;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * Finds the dividers: cell sides on one vertical or horizontal line whose extents overlap or
     * touch form one divider, unless the line is the page border. In a 2 x 2 grid that gives one
     * vertical and one horizontal divider, crossing in the middle.
     */
    public void findDividers() {
        this.dividers.clear();
        this.selectedDivider = -1;
        float border = this.padding + TOLERANCE;
        for (ArrayList<PointF> cell : this.cells) {
            for (int k = 0; k < cell.size(); k++) {
                PointF a = cell.get(k);
                PointF b = cell.get((k + 1) % cell.size());
                boolean vertical = Math.abs(a.x - b.x) <= TOLERANCE && Math.abs(a.y - b.y) > TOLERANCE;
                boolean horizontal = Math.abs(a.y - b.y) <= TOLERANCE && Math.abs(a.x - b.x) > TOLERANCE;
                if (!vertical && !horizontal) {
                    continue;
                }
                float at = vertical ? a.x : a.y;
                float limit = vertical ? this.width : this.height;
                if (at <= border || at >= limit - border) {
                    continue;
                }
                addSide(vertical, at, new PointF[]{a, b}, cell);
            }
        }
        // Several collinear groups may have been joined by a later side; merge until stable.
        boolean merged = true;
        while (merged) {
            merged = false;
            for (int i = 0; i < this.dividers.size() && !merged; i++) {
                for (int j = i + 1; j < this.dividers.size() && !merged; j++) {
                    Divider first = this.dividers.get(i);
                    Divider second = this.dividers.get(j);
                    if (first.vertical == second.vertical
                            && Math.abs(first.position() - second.position()) <= TOLERANCE
                            && overlaps(first, second)) {
                        first.sides.addAll(second.sides);
                        first.owners.addAll(second.owners);
                        this.dividers.remove(j);
                        merged = true;
                    }
                }
            }
        }
        // A line bordered by a single cell is no divider.
        for (int i = this.dividers.size() - 1; i >= 0; i--) {
            IdentityHashMap<ArrayList<PointF>, Boolean> distinct = new IdentityHashMap<>();
            for (ArrayList<PointF> owner : this.dividers.get(i).owners) {
                distinct.put(owner, Boolean.TRUE);
            }
            if (distinct.size() < 2) {
                this.dividers.remove(i);
            }
        }
        update();
        this.visible = !this.dividers.isEmpty();
    }

    public void addSide(boolean vertical, float at, PointF[] side, ArrayList<PointF> owner) {
        Divider single = new Divider(vertical);
        single.sides.add(side);
        single.owners.add(owner);
        for (Divider divider : this.dividers) {
            if (divider.vertical == vertical && Math.abs(divider.position() - at) <= TOLERANCE
                    && overlaps(divider, single)) {
                divider.sides.add(side);
                divider.owners.add(owner);
                return;
            }
        }
        this.dividers.add(single);
    }

    // True when the extents of the two dividers along their line overlap or touch.
    public static boolean overlaps(Divider first, Divider second) {
        float[] a = extent(first);
        float[] b = extent(second);
        return a[0] <= b[1] + TOLERANCE && b[0] <= a[1] + TOLERANCE;
    }

    public static float[] extent(Divider divider) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (PointF[] side : divider.sides) {
            for (PointF p : side) {
                float along = divider.vertical ? p.y : p.x;
                min = Math.min(min, along);
                max = Math.max(max, along);
            }
        }
        return new float[]{min, max};
    }

    public void update() {
        for (Divider divider : this.dividers) {
            divider.update();
        }
    }

    /**
     * Moves the selected divider across its line by the matching part of (dx, dy), so far that
     * every cell along it keeps at least gap pixels: a vertical divider at 500 between cells
     * starting at 0 and ending at 1000 stays within gap..1000 - gap.
     */
    public void moveSelected(float dx, float dy) {
        if (this.selectedDivider < 0 || this.selectedDivider >= this.dividers.size()) {
            return;
        }
        Divider divider = this.dividers.get(this.selectedDivider);
        float at = divider.position();
        float low = -Float.MAX_VALUE;
        float high = Float.MAX_VALUE;
        for (ArrayList<PointF> owner : divider.owners) {
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;
            float sum = 0.0F;
            for (PointF p : owner) {
                float across = divider.vertical ? p.x : p.y;
                min = Math.min(min, across);
                max = Math.max(max, across);
                sum += across;
            }
            if (sum / owner.size() < at) {
                low = Math.max(low, min + this.gap);
            } else {
                high = Math.min(high, max - this.gap);
            }
        }
        float target = at + (divider.vertical ? dx : dy);
        if (target < low) {
            target = low;
        }
        if (target > high) {
            target = high;
        }
        float move = target - at;
        if (low > high || move == 0.0F) {
            return;
        }
        IdentityHashMap<PointF, Boolean> moved = new IdentityHashMap<>();
        for (PointF[] side : divider.sides) {
            for (PointF p : side) {
                if (moved.put(p, Boolean.TRUE) == null) {
                    if (divider.vertical) {
                        p.x += move;
                    } else {
                        p.y += move;
                    }
                }
            }
        }
    }
}
