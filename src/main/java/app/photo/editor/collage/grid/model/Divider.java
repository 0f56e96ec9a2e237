package app.photo.editor.collage.grid.model;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * One draggable line between cells: the cell sides lying on one vertical or horizontal line, in
 * page coordinates. Dragging it moves the end points of those sides, which are the cells' own
 * points.
 */
public class Divider {
    public PointF center = new PointF();
    // Rise over run of the line: 0 for a horizontal divider, infinite for a vertical one.
    public float slope;
    public boolean hidden = false;
    public boolean vertical;
    // Each side is {from, to}; owners.get(i) is the point list of the cell the side i belongs to.
    public ArrayList<PointF[]> sides = new ArrayList<>();
    public ArrayList<ArrayList<PointF>> owners = new ArrayList<>();

    public Divider(boolean vertical) {
        this.vertical = vertical;
        this.slope = vertical ? Float.POSITIVE_INFINITY : 0.0F;
    }

    public boolean contains(float x, float y, float radius) {
        float dx = x - this.center.x;
        float dy = y - this.center.y;
        return dx * dx + dy * dy <= radius * radius;
    }

    // Position of the line: its x when vertical, its y when horizontal.
    public float position() {
        PointF a = this.sides.get(0)[0];
        return this.vertical ? a.x : a.y;
    }

    /**
     * Puts the centre halfway along the longest side of the line, so two dividers crossing in the
     * middle of a 2 x 2 grid get their handles at different places. A divider shorter than one
     * pixel is hidden.
     */
    public void update() {
        float longest = -1.0F;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (PointF[] side : this.sides) {
            float from = this.vertical ? side[0].y : side[0].x;
            float to = this.vertical ? side[1].y : side[1].x;
            if (Math.abs(to - from) > longest) {
                longest = Math.abs(to - from);
                min = Math.min(from, to);
                max = Math.max(from, to);
            }
        }
        float at = position();
        float middle = (min + max) / 2.0F;
        if (this.vertical) {
            this.center.set(at, middle);
        } else {
            this.center.set(middle, at);
        }
        this.hidden = longest < 1.0F;
    }
}
