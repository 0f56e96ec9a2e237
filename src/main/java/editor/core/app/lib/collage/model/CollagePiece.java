package editor.core.app.lib.collage.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.NinePatchDrawable;

import app.photo.editor.collage.grid.config.GridConfig;
import collage.core.app.lib.grid.template.FrameTemplates;

/**
 * One photo of the collage. Its cell is the polygon shapePoints, in page coordinates; the page sits
 * at (offsetX, offsetY) in the view. matrix maps the bitmap into view coordinates.
 * In grid mode the photo fills its cell and is drawn clipped to it, inset by the spacing. In fit
 * (scrapbook) mode the photo floats: it is drawn whole, with its border and, when selected, a
 * delete handle at its top-left corner and a scale handle at its bottom-right corner.
 * With the grid locked, a grid photo always covers its whole cell: moves and zooms stop at the
 * cell's edges.
 */
public class CollagePiece {
    // Zoom and move buttons change the photo by these steps.
    public static final float ZOOM_STEP = 1.1F;
    public static final float ROTATE_STEP = 10.0F;
    // A move step is this part of the cell's shorter side: 25 px in a 500 px cell.
    public static final float MOVE_STEP = 0.05F;
    // A photo zooms in up to this many times the scale that just covers its cell.
    public static final float MAX_ZOOM = 5.0F;
    // A free photo zooms out down to this part of the scale that just fits it in its cell.
    public static final float MIN_FIT = 0.5F;
    // A fit-mode photo starts at this part of the size that fits its cell.
    public static final float FIT_MARGIN = 0.9F;

    // Limit codes returned by applyTransform; 0 means the action was applied.
    public static final int LIMIT_MAX_ZOOM = 1;
    public static final int LIMIT_MIN_ZOOM = 2;
    public static final int LIMIT_LEFT = 3;
    public static final int LIMIT_RIGHT = 4;
    public static final int LIMIT_TOP = 5;
    public static final int LIMIT_BOTTOM = 6;

    public PointF[] shapePoints;
    // Sides on the page border (side k runs from point k to point k + 1); null computes them.
    public int[] edges;
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    // The cell as drawn (inset by the spacing), in view coordinates.
    public Path path = new Path();
    public Path drawPath = new Path();
    public RectF bounds = new RectF();
    // The whole cell, in view coordinates.
    public RectF shapeBounds = new RectF();
    // The photo as drawn, in view coordinates.
    public RectF displayRect = new RectF();
    public Region touchRegion = new Region();
    public int offsetX;
    public int offsetY;
    public boolean fitMode;
    public int index;
    // True when the piece was built from a bitmap an earlier page already showed.
    public boolean reused;
    public Bitmap deleteIcon;
    public Bitmap scaleIcon;
    public int viewWidth;
    public int borderMode = 1;
    public boolean shaped;
    public int linkedIndex = -1;
    public int pageWidth;
    public int pageHeight;
    public boolean gridLocked;
    public float space = 0.0F;
    public CornerPathEffect cornerEffect;
    public NinePatchDrawable borderDrawable;
    public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A cell linked to another slot by its template (linkedIndex).
     */
    public CollagePiece(PointF[] points, Bitmap bitmap, int[] edges, int offsetX, int offsetY, boolean fitMode,
                        int index, boolean reused, Bitmap deleteIcon, Bitmap scaleIcon, int viewWidth,
                        boolean shaped, int linkedIndex, int pageWidth, int pageHeight, boolean gridLocked) {
        this.linkedIndex = linkedIndex;
        init(points, bitmap, edges, offsetX, offsetY, fitMode, index, reused, deleteIcon, scaleIcon, viewWidth,
                shaped, pageWidth, pageHeight, gridLocked);
    }

    /**
     * A plain cell; borderMode is 4 for the template's centre cell and 1 for the others.
     */
    public CollagePiece(PointF[] points, Bitmap bitmap, int[] edges, int offsetX, int offsetY, boolean fitMode,
                        int index, boolean reused, Bitmap deleteIcon, Bitmap scaleIcon, int viewWidth,
                        int borderMode, boolean shaped, int pageWidth, int pageHeight, boolean gridLocked) {
        this.borderMode = borderMode;
        init(points, bitmap, edges, offsetX, offsetY, fitMode, index, reused, deleteIcon, scaleIcon, viewWidth,
                shaped, pageWidth, pageHeight, gridLocked);
    }

    public void init(PointF[] points, Bitmap bitmap, int[] edges, int offsetX, int offsetY, boolean fitMode,
                     int index, boolean reused, Bitmap deleteIcon, Bitmap scaleIcon, int viewWidth,
                     boolean shaped, int pageWidth, int pageHeight, boolean gridLocked) {
        this.shapePoints = points;
        this.bitmap = bitmap;
        this.edges = edges;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.fitMode = fitMode;
        this.index = index;
        this.reused = reused;
        this.deleteIcon = deleteIcon;
        this.scaleIcon = scaleIcon;
        this.viewWidth = viewWidth;
        this.shaped = shaped;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.gridLocked = gridLocked;
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.selectPaint.setStyle(Paint.Style.STROKE);
        this.selectPaint.setStrokeWidth(Math.max(2.0F, viewWidth / 360.0F));
        updatePath();
        resetMatrix();
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Shows another bitmap; unless keepMatrix is set, the photo is placed afresh in its cell.
     */
    public void setBitmap(Bitmap bitmap, boolean keepMatrix, boolean gridLocked) {
        this.bitmap = bitmap;
        this.gridLocked = gridLocked;
        if (!keepMatrix) {
            resetMatrix();
        } else {
            keepCovered();
        }
    }

    // Places a fit-mode photo back at its first place and size in its cell.
    public void resetFit() {
        resetMatrix();
    }

    // Drops the bitmap; the editor recycles the photos it loaded itself.
    public void release() {
        this.bitmap = null;
    }

    public void setBorderDrawable(NinePatchDrawable drawable) {
        this.borderDrawable = drawable;
    }

    public void setCornerEffect(CornerPathEffect effect) {
        this.cornerEffect = effect;
        updatePath();
    }

    public void setGridLocked(boolean gridLocked) {
        this.gridLocked = gridLocked;
        keepCovered();
    }

    /**
     * The spacing: the cell is drawn inset by space on the page border and by half of it towards
     * the other cells, so two neighbours are space apart as well. It is kept under a quarter of
     * the smaller of width and height.
     */
    public void setSpace(float space, int width, int height) {
        float most = Math.min(width, height) / 4.0F;
        this.space = Math.max(0.0F, Math.min(space, most));
        updatePath();
    }

    /**
     * After the cell changed: with force or the grid locked, a grid photo is scaled up until it
     * covers the cell again.
     */
    public void restoreCover(boolean force, boolean gridLocked) {
        if (!this.fitMode && this.bitmap != null && (force || gridLocked)) {
            ensureCover();
            updateDisplayRect();
        }
    }

    /**
     * After the cell changed: with force or the grid locked, a grid photo is moved back until it
     * covers the cell again.
     */
    public void restoreTranslation(boolean force, boolean gridLocked) {
        if (!this.fitMode && this.bitmap != null && (force || gridLocked)) {
            clampTranslation();
            updateDisplayRect();
        }
    }

    /**
     * Rebuilds the cell from its points (for example after a divider moved them).
     */
    public void rebuild(PointF[] points, boolean gridLocked) {
        this.shapePoints = points;
        this.gridLocked = gridLocked;
        updatePath();
    }

    /**
     * Moves the cell to a new page (a new ratio). The photo keeps its place relative to the cell,
     * scaled with it: a photo filling a 500 px cell fills the 400 px cell it becomes.
     */
    public void layout(PointF[] points, int[] edges, int offsetX, int offsetY, boolean fitMode, int index,
                       int pageWidth, int pageHeight, boolean gridLocked) {
        RectF old = new RectF(this.shapeBounds);
        this.shapePoints = points;
        this.edges = edges;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.fitMode = fitMode;
        this.index = index;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.gridLocked = gridLocked;
        updatePath();
        if (this.bitmap == null) {
            return;
        }
        if (old.width() <= 0.0F || old.height() <= 0.0F) {
            resetMatrix();
            return;
        }
        float ratioX = this.shapeBounds.width() / old.width();
        float ratioY = this.shapeBounds.height() / old.height();
        float ratio = fitMode ? Math.min(ratioX, ratioY) : Math.max(ratioX, ratioY);
        this.matrix.postTranslate(-old.centerX(), -old.centerY());
        this.matrix.postScale(ratio, ratio);
        this.matrix.postTranslate(this.shapeBounds.centerX(), this.shapeBounds.centerY());
        keepCovered();
        updateDisplayRect();
    }

    // The shorter side of the cell, in pixels.
    public float getMinSide() {
        RectF rect = pageBounds();
        return Math.min(rect.width(), rect.height());
    }

    /**
     * A context-menu action on the photo: 0 fit, 1 centre, 2 rotate right, 3 rotate left, 4 flip
     * horizontally, 5 flip vertically, 6 and 7 rotate a small step left and right, 8 zoom in,
     * 9 zoom out, 10 to 13 move left, right, up and down. Returns 0, or the limit code (1 to 6)
     * when a zoom or move could not be done.
     */
    public int applyTransform(int action, boolean gridLocked) {
        this.gridLocked = gridLocked;
        if (this.bitmap == null) {
            return 0;
        }
        float[] center = getCenter();
        float theta = rotationDegrees();
        float cellX = this.shapeBounds.centerX();
        float cellY = this.shapeBounds.centerY();
        float zoomX = this.fitMode ? center[0] : cellX;
        float zoomY = this.fitMode ? center[1] : cellY;
        int result = 0;
        switch (action) {
            case 0:
                rebuildMatrix(fitScale(theta), cellX, cellY);
                break;
            case 1:
                rebuildMatrix(this.fitMode ? getScale() : coverScale(theta), cellX, cellY);
                break;
            case 2:
                this.matrix.postRotate(90.0F, center[0], center[1]);
                break;
            case 3:
                this.matrix.postRotate(-90.0F, center[0], center[1]);
                break;
            case 4:
                this.matrix.postScale(-1.0F, 1.0F, center[0], center[1]);
                break;
            case 5:
                this.matrix.postScale(1.0F, -1.0F, center[0], center[1]);
                break;
            case 6:
                this.matrix.postRotate(-ROTATE_STEP, center[0], center[1]);
                break;
            case 7:
                this.matrix.postRotate(ROTATE_STEP, center[0], center[1]);
                break;
            case 8: {
                float most = coverScale(theta) * MAX_ZOOM;
                float scale = getScale();
                if (scale >= most * 0.999F) {
                    return LIMIT_MAX_ZOOM;
                }
                float factor = Math.min(ZOOM_STEP, most / scale);
                this.matrix.postScale(factor, factor, zoomX, zoomY);
                break;
            }
            case 9: {
                float least = isConstrained() ? coverScale(theta) : fitScale(theta) * MIN_FIT;
                float scale = getScale();
                if (scale <= least * 1.001F) {
                    return LIMIT_MIN_ZOOM;
                }
                float factor = Math.max(1.0F / ZOOM_STEP, least / scale);
                this.matrix.postScale(factor, factor, zoomX, zoomY);
                break;
            }
            case 10:
            case 11:
            case 12:
            case 13:
                result = move(action, center);
                break;
        }
        keepCovered();
        updateDisplayRect();
        return result;
    }

    /**
     * Moves the photo one step. A locked grid photo stops at its cell's edges; any other photo
     * stops before its centre leaves the cell (fit mode: the page).
     */
    public int move(int action, float[] center) {
        RectF area = this.fitMode ? pageRect() : this.shapeBounds;
        float step = Math.min(this.shapeBounds.width(), this.shapeBounds.height()) * MOVE_STEP;
        float dx = 0.0F;
        float dy = 0.0F;
        int code;
        if (action == 10) {
            dx = -step;
            code = LIMIT_LEFT;
        } else if (action == 11) {
            dx = step;
            code = LIMIT_RIGHT;
        } else if (action == 12) {
            dy = -step;
            code = LIMIT_TOP;
        } else {
            dy = step;
            code = LIMIT_BOTTOM;
        }
        Matrix before = new Matrix(this.matrix);
        this.matrix.postTranslate(dx, dy);
        if (isConstrained()) {
            ensureCover();
            clampTranslation();
            float[] after = getCenter();
            if (Math.abs(after[0] - center[0]) + Math.abs(after[1] - center[1]) < 0.5F) {
                return code;
            }
        } else {
            float[] after = getCenter();
            if (!area.contains(after[0], after[1])) {
                this.matrix.set(before);
                return code;
            }
        }
        return 0;
    }

    public void translate(float dx, float dy, boolean gridLocked) {
        this.gridLocked = gridLocked;
        this.matrix.postTranslate(dx, dy);
        if (isConstrained()) {
            clampTranslation();
        }
        updateDisplayRect();
    }

    // Rotates the photo about its centre, clockwise for positive degrees.
    public void rotate(float degrees) {
        float[] center = getCenter();
        this.matrix.postRotate(degrees, center[0], center[1]);
        updateDisplayRect();
    }

    // Scales the photo about its centre.
    public void scale(float sx, float sy) {
        float[] center = getCenter();
        this.matrix.postScale(sx, sy, center[0], center[1]);
        updateDisplayRect();
    }

    // Scales the photo about its matrix origin, the top-left corner of the bitmap.
    public void preScale(float sx, float sy) {
        this.matrix.preScale(sx, sy);
        updateDisplayRect();
    }

    /**
     * Scales the photo about (px, py); a zoom past the largest allowed scale is taken back to it,
     * and a locked grid photo keeps covering its cell.
     */
    public void scaleAround(float sx, float sy, float px, float py) {
        if (this.bitmap == null) {
            return;
        }
        this.matrix.postScale(sx, sy, px, py);
        float most = coverScale(rotationDegrees()) * MAX_ZOOM;
        float scale = getScale();
        if (scale > most) {
            this.matrix.postScale(most / scale, most / scale, px, py);
        }
        keepCovered();
        updateDisplayRect();
    }

    // Absolute scale of the photo: 0.5 when a 2000 px wide bitmap is drawn 1000 px wide.
    public float getScale() {
        float[] values = new float[9];
        this.matrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    // The nine values of the photo's matrix; values[0] is its x scale.
    public void getValues(float[] values) {
        this.matrix.getValues(values);
    }

    // Centre of the photo in view coordinates.
    public float[] getCenter() {
        float[] center = new float[2];
        if (this.bitmap != null) {
            center[0] = this.bitmap.getWidth() / 2.0F;
            center[1] = this.bitmap.getHeight() / 2.0F;
        }
        this.matrix.mapPoints(center);
        return center;
    }

    // True when (x, y) lies on the photo as drawn.
    public boolean contains(float x, float y) {
        if (this.bitmap == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        if (!this.matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0.0F && point[1] >= 0.0F
                && point[0] <= this.bitmap.getWidth() && point[1] <= this.bitmap.getHeight();
    }

    public boolean isOnDeleteHandle(float x, float y) {
        return nearCorner(x, y, 0.0F, 0.0F);
    }

    public boolean isOnScaleHandle(float x, float y) {
        return this.bitmap != null && nearCorner(x, y, this.bitmap.getWidth(), this.bitmap.getHeight());
    }

    /**
     * Draws a fit-mode photo whole: border, bitmap and, when selected, its outline and handles. A
     * photo snapping to a right angle gets its outline in the snap colour.
     */
    public void drawFit(Canvas canvas, int width, int height, boolean selected, boolean snapping) {
        if (this.bitmap == null || this.bitmap.isRecycled()) {
            return;
        }
        int bitmapWidth = this.bitmap.getWidth();
        int bitmapHeight = this.bitmap.getHeight();
        canvas.save();
        canvas.concat(this.matrix);
        if (this.borderDrawable != null) {
            Rect padding = new Rect();
            this.borderDrawable.getPadding(padding);
            // The border is scaled with the photo; its padding is counted in photo pixels.
            this.borderDrawable.setBounds(-padding.left, -padding.top, bitmapWidth + padding.right,
                    bitmapHeight + padding.bottom);
            this.borderDrawable.draw(canvas);
        }
        canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.bitmapPaint);
        canvas.restore();
        if (selected) {
            float[] corners = {0.0F, 0.0F, bitmapWidth, 0.0F, bitmapWidth, bitmapHeight, 0.0F, bitmapHeight};
            this.matrix.mapPoints(corners);
            Path outline = new Path();
            outline.moveTo(corners[0], corners[1]);
            outline.lineTo(corners[2], corners[3]);
            outline.lineTo(corners[4], corners[5]);
            outline.lineTo(corners[6], corners[7]);
            outline.close();
            this.selectPaint.setColor(snapping ? Color.CYAN : Color.WHITE);
            canvas.drawPath(outline, this.selectPaint);
            drawHandle(canvas, this.deleteIcon, corners[0], corners[1]);
            drawHandle(canvas, this.scaleIcon, corners[4], corners[5]);
        }
    }

    /**
     * Draws a grid photo clipped to its cell, then the cell's outline line (GridConfig). layer is
     * the offscreen layer the page's cells share: the centre cell first clears the others under
     * it. output is true when drawing a saved image; the cell is drawn the same way.
     */
    public void drawGrid(Canvas canvas, int width, int height, int layer, boolean center, boolean output,
                         boolean single) {
        if (this.bitmap == null || this.bitmap.isRecycled()) {
            return;
        }
        if (center && !single) {
            canvas.drawPath(this.drawPath, this.clearPaint);
        }
        canvas.save();
        canvas.clipPath(this.drawPath);
        canvas.drawBitmap(this.bitmap, this.matrix, this.bitmapPaint);
        canvas.restore();
        if (GridConfig.borderWidth > 0.0F) {
            this.linePaint.setColor(GridConfig.lineColor);
            this.linePaint.setStrokeWidth(GridConfig.borderWidth);
            canvas.drawPath(this.drawPath, this.linePaint);
        }
    }

    public void drawHandle(Canvas canvas, Bitmap icon, float x, float y) {
        if (icon != null && !icon.isRecycled()) {
            canvas.drawBitmap(icon, x - icon.getWidth() / 2.0F, y - icon.getHeight() / 2.0F, null);
        }
    }

    public boolean nearCorner(float x, float y, float cornerX, float cornerY) {
        float[] corner = {cornerX, cornerY};
        this.matrix.mapPoints(corner);
        float radius = handleRadius();
        float dx = x - corner[0];
        float dy = y - corner[1];
        return dx * dx + dy * dy <= radius * radius;
    }

    // Half the larger handle icon, and at least a 29th of the view width.
    public float handleRadius() {
        float radius = this.viewWidth / 29.0F;
        if (this.deleteIcon != null) {
            radius = Math.max(radius, Math.max(this.deleteIcon.getWidth(), this.deleteIcon.getHeight()) / 2.0F);
        }
        if (this.scaleIcon != null) {
            radius = Math.max(radius, Math.max(this.scaleIcon.getWidth(), this.scaleIcon.getHeight()) / 2.0F);
        }
        return radius;
    }

    /**
     * Recomputes the drawn cell from the points: each side moves inwards by the spacing (half of
     * it between cells), then the corner effect rounds the corners.
     */
    public void updatePath() {
        this.path.reset();
        this.drawPath.reset();
        if (this.shapePoints == null || this.shapePoints.length < 3) {
            this.bounds.setEmpty();
            this.shapeBounds.setEmpty();
            this.touchRegion.setEmpty();
            return;
        }
        this.shapeBounds.set(pageBounds());
        this.shapeBounds.offset(this.offsetX, this.offsetY);
        int count = this.shapePoints.length;
        float[] distances = new float[count];
        int[] border = this.edges != null ? this.edges
                : FrameTemplates.borderSides(this.shapePoints, this.pageWidth, this.pageHeight, 1.0F);
        for (int k = 0; k < count; k++) {
            distances[k] = this.space / 2.0F;
        }
        for (int k : border) {
            if (k >= 0 && k < count) {
                distances[k] = this.space;
            }
        }
        PointF[] inset = inset(this.shapePoints, distances);
        this.path.moveTo(inset[0].x + this.offsetX, inset[0].y + this.offsetY);
        for (int k = 1; k < count; k++) {
            this.path.lineTo(inset[k].x + this.offsetX, inset[k].y + this.offsetY);
        }
        this.path.close();
        if (this.cornerEffect != null) {
            Paint rounding = new Paint();
            rounding.setStyle(Paint.Style.FILL);
            rounding.setPathEffect(this.cornerEffect);
            rounding.getFillPath(this.path, this.drawPath);
        }
        if (this.drawPath.isEmpty()) {
            this.drawPath.set(this.path);
        }
        this.path.computeBounds(this.bounds, true);
        Region clip = new Region((int) Math.floor(this.bounds.left), (int) Math.floor(this.bounds.top),
                (int) Math.ceil(this.bounds.right), (int) Math.ceil(this.bounds.bottom));
        this.touchRegion.setPath(this.drawPath, clip);
    }

    // Bounds of the cell's points, in page coordinates.
    public RectF pageBounds() {
        RectF rect = new RectF();
        if (this.shapePoints == null || this.shapePoints.length == 0) {
            return rect;
        }
        rect.set(this.shapePoints[0].x, this.shapePoints[0].y, this.shapePoints[0].x, this.shapePoints[0].y);
        for (PointF p : this.shapePoints) {
            rect.union(p.x, p.y);
        }
        return rect;
    }

    // The page in view coordinates.
    public RectF pageRect() {
        return new RectF(this.offsetX, this.offsetY, this.offsetX + this.pageWidth, this.offsetY + this.pageHeight);
    }

    /**
     * The convex polygon with side k moved inwards by distances[k]; each new corner is where two
     * moved sides meet.
     */
    public static PointF[] inset(PointF[] points, float[] distances) {
        int count = points.length;
        float centerX = 0.0F;
        float centerY = 0.0F;
        for (PointF p : points) {
            centerX += p.x / count;
            centerY += p.y / count;
        }
        float[] originX = new float[count];
        float[] originY = new float[count];
        float[] dirX = new float[count];
        float[] dirY = new float[count];
        float[] normalX = new float[count];
        float[] normalY = new float[count];
        for (int k = 0; k < count; k++) {
            PointF a = points[k];
            PointF b = points[(k + 1) % count];
            float length = (float) Math.hypot(b.x - a.x, b.y - a.y);
            if (length > 0.0F) {
                dirX[k] = (b.x - a.x) / length;
                dirY[k] = (b.y - a.y) / length;
            }
            float nx = -dirY[k];
            float ny = dirX[k];
            // The normal must point towards the middle of the polygon.
            if (nx * (centerX - (a.x + b.x) / 2.0F) + ny * (centerY - (a.y + b.y) / 2.0F) < 0.0F) {
                nx = -nx;
                ny = -ny;
            }
            normalX[k] = nx;
            normalY[k] = ny;
            originX[k] = a.x + nx * distances[k];
            originY[k] = a.y + ny * distances[k];
        }
        PointF[] result = new PointF[count];
        for (int j = 0; j < count; j++) {
            int i = (j + count - 1) % count;
            float cross = dirX[i] * dirY[j] - dirY[i] * dirX[j];
            if (Math.abs(cross) < 1e-6F) {
                result[j] = new PointF(points[j].x + normalX[j] * distances[j], points[j].y + normalY[j] * distances[j]);
            } else {
                float t = ((originX[j] - originX[i]) * dirY[j] - (originY[j] - originY[i]) * dirX[j]) / cross;
                result[j] = new PointF(originX[i] + t * dirX[i], originY[i] + t * dirY[i]);
            }
        }
        return result;
    }

    // Photo placed afresh: covering its cell in grid mode, fitting inside it in fit mode.
    public void resetMatrix() {
        this.matrix.reset();
        if (this.bitmap == null || this.bitmap.getWidth() <= 0 || this.bitmap.getHeight() <= 0) {
            return;
        }
        float scale = this.fitMode ? fitScale(0.0F) * FIT_MARGIN : coverScale(0.0F);
        rebuildMatrix(scale, this.shapeBounds.centerX(), this.shapeBounds.centerY());
        updateDisplayRect();
    }

    /**
     * Rebuilds the matrix at the given scale, centred on (centerX, centerY), keeping the photo's
     * rotation and flip.
     */
    public void rebuildMatrix(float scale, float centerX, float centerY) {
        float theta = rotationDegrees();
        boolean flipped = isFlipped();
        this.matrix.reset();
        this.matrix.postTranslate(-this.bitmap.getWidth() / 2.0F, -this.bitmap.getHeight() / 2.0F);
        if (flipped) {
            this.matrix.postScale(-1.0F, 1.0F);
        }
        this.matrix.postRotate(theta);
        this.matrix.postScale(scale, scale);
        this.matrix.postTranslate(centerX, centerY);
    }

    // Clockwise rotation of the photo in degrees.
    public float rotationDegrees() {
        float[] values = new float[9];
        this.matrix.getValues(values);
        if (isFlipped()) {
            return (float) Math.toDegrees(Math.atan2(-values[Matrix.MSKEW_Y], -values[Matrix.MSCALE_X]));
        }
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    public boolean isFlipped() {
        float[] values = new float[9];
        this.matrix.getValues(values);
        return values[Matrix.MSCALE_X] * values[Matrix.MSCALE_Y] - values[Matrix.MSKEW_X] * values[Matrix.MSKEW_Y] < 0.0F;
    }

    // Smallest scale at which the photo, turned by theta degrees, covers the whole cell.
    public float coverScale(float theta) {
        if (this.bitmap == null) {
            return 1.0F;
        }
        double radians = Math.toRadians(theta);
        float cos = (float) Math.abs(Math.cos(radians));
        float sin = (float) Math.abs(Math.sin(radians));
        float width = this.shapeBounds.width();
        float height = this.shapeBounds.height();
        return Math.max((width * cos + height * sin) / this.bitmap.getWidth(),
                (width * sin + height * cos) / this.bitmap.getHeight());
    }

    // Largest scale at which the photo, turned by theta degrees, fits inside the cell.
    public float fitScale(float theta) {
        if (this.bitmap == null) {
            return 1.0F;
        }
        double radians = Math.toRadians(theta);
        float cos = (float) Math.abs(Math.cos(radians));
        float sin = (float) Math.abs(Math.sin(radians));
        float bitmapWidth = this.bitmap.getWidth();
        float bitmapHeight = this.bitmap.getHeight();
        return Math.min(this.shapeBounds.width() / (bitmapWidth * cos + bitmapHeight * sin),
                this.shapeBounds.height() / (bitmapWidth * sin + bitmapHeight * cos));
    }

    public boolean isConstrained() {
        return !this.fitMode && this.gridLocked;
    }

    // A locked grid photo is brought back to cover its cell.
    public void keepCovered() {
        if (isConstrained() && this.bitmap != null) {
            ensureCover();
            clampTranslation();
        }
        updateDisplayRect();
    }

    public void ensureCover() {
        float scale = getScale();
        float cover = coverScale(rotationDegrees());
        if (scale > 0.0F && scale < cover * 0.999F) {
            float[] center = getCenter();
            this.matrix.postScale(cover / scale, cover / scale, center[0], center[1]);
        }
    }

    /**
     * Moves the photo the least that makes it cover the cell: the cell's corners, taken back into
     * bitmap pixels, must lie inside the bitmap. A photo too small to cover is centred instead.
     */
    public void clampTranslation() {
        Matrix inverse = new Matrix();
        if (this.bitmap == null || !this.matrix.invert(inverse)) {
            return;
        }
        RectF cell = this.shapeBounds;
        float[] corners = {cell.left, cell.top, cell.right, cell.top, cell.right, cell.bottom, cell.left, cell.bottom};
        inverse.mapPoints(corners);
        float minX = Math.min(Math.min(corners[0], corners[2]), Math.min(corners[4], corners[6]));
        float maxX = Math.max(Math.max(corners[0], corners[2]), Math.max(corners[4], corners[6]));
        float minY = Math.min(Math.min(corners[1], corners[3]), Math.min(corners[5], corners[7]));
        float maxY = Math.max(Math.max(corners[1], corners[3]), Math.max(corners[5], corners[7]));
        float width = this.bitmap.getWidth();
        float height = this.bitmap.getHeight();
        float shiftX = 0.0F;
        float shiftY = 0.0F;
        if (maxX - minX > width) {
            shiftX = width / 2.0F - (minX + maxX) / 2.0F;
        } else if (minX < 0.0F) {
            shiftX = -minX;
        } else if (maxX > width) {
            shiftX = width - maxX;
        }
        if (maxY - minY > height) {
            shiftY = height / 2.0F - (minY + maxY) / 2.0F;
        } else if (minY < 0.0F) {
            shiftY = -minY;
        } else if (maxY > height) {
            shiftY = height - maxY;
        }
        this.matrix.preTranslate(-shiftX, -shiftY);
    }

    public void updateDisplayRect() {
        if (this.bitmap == null) {
            this.displayRect.setEmpty();
            return;
        }
        this.displayRect.set(0.0F, 0.0F, this.bitmap.getWidth(), this.bitmap.getHeight());
        this.matrix.mapRect(this.displayRect);
    }
}
