package com.evrabex.photo.main.activity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.main.collageFunction.colorpicker.ColorListPicker;
import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;
import app.photo.editor.collage.grid.bitmap.BitmapCache;
import app.photo.editor.collage.grid.config.GridConfig;
import app.photo.editor.collage.grid.decorate.DecorateItem;
import app.photo.editor.collage.grid.fragment.HelpFragment;
import app.photo.editor.collage.grid.layout.CellMapping;
import app.photo.editor.collage.grid.layout.LayoutFactory;
import app.photo.editor.collage.grid.listener.CollageItemListener;
import app.photo.editor.collage.grid.model.CollageCell;
import app.photo.editor.collage.grid.model.CollageLayout;
import app.photo.editor.collage.grid.model.Divider;
import app.photo.editor.collage.grid.model.DividerSet;
import app.photo.editor.collage.grid.util.ViewUtils;
import app.photo.editor.collage.ui.GridAdapter;
import app.photo.editor.collage.ui.panel.StickerPanel;
import app.photo.editor.model.ColorItem;
import filter.selfie.camera.photo.stickers.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends d.m.a.c_2 implements CollageItemListener, View.OnClickListener {


    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public MediaScannerConnection connection;
        public String mimeType;
        public String filePath;

        public MediaScanner(Context context, File file, String type) {
            this.filePath = file.getAbsolutePath();

            // The scan cannot be requested until onMediaScannerConnected is called back after
            // connect.
            this.connection = new MediaScannerConnection(context, this);
            connection.connect();
        }


        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnects once the scan completes so the connection is not left open.
            connection.disconnect();
        }
    }

    public class ChildChangeListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Every child added to the watched container is cast to DecorateView, so that
            // container must hold only DecorateView children.
            DecorateView decorateView = (DecorateView) child;
            decorateView.setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem decorateItem) {
                    // On touch-up a decoration takes the current selection matrix. A null matrix
                    // leaves it unchanged.
                    Matrix matrix = CollageArtActivity.this.buildSelectionMatrix();
                    if (matrix != null) {
                        decorateItem.applyMatrix(matrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    public class EmptyDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }


    public class CollageView extends View {

        public Bitmap overlayBitmap;
        public RectF fitRect;
        public float dragOffsetY;
        public int offsetX;
        public int offsetY;
        public boolean flagAnimating;
        public Bitmap cacheBitmap;
        public BitmapCache bitmapHelper;
        /**
         * Below this scale a cell can only be enlarged.
         */
        public float minScale = 0.1F;
        public RectF drawRect = new RectF();
        public int hitIndex;
        public int dividerIndex;
        public int dragIndex;
        public int touchIndex;
        public Runnable pendingAction;
        public int layoutMode;
        public RectF bitmapRect;
        public Rect clipRect;
        public Paint borderPaint;
        public RectF endRect;
        public int cellCount;
        public float spacingX;
        public float spacingY;
        public RectF[] cellRects;
        public float zoomLevel;
        public int pageIndex;
        public RectF pageRect;
        public Matrix pageMatrix;
        public RectF clipBounds;
        public Paint circlePaint;
        public ArrayList<DividerSet> cellList;
        public Matrix arrowMatrix;
        public boolean flagRotating;
        public Paint bitmapPaint;
        public Paint backgroundPaint;
        public Paint arrowPaint;
        public Paint outlinePaint;
        public float handleRadius;
        public RectF rightBand;
        public int activePage;
        public List<CollageLayout> layoutList;
        public Matrix scaleMatrix;
        public float scaleX;
        public float scaleY;
        public int borderColor;
        public int animIndex;
        public Paint paint;
        public RectF shapeRect;
        public Bitmap selectedBitmap;

        public class GestureReceiver extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A tap on the delete handle must not change the selection.
                if (!onDeleteHandle) {
                    CollageView.selectAt(CollageArtActivity.this.collageView, e.getX(), e.getY(), false);
                }
                CollageView v = CollageArtActivity.this.collageView;
                // With no page there is nothing to zoom, and returning false leaves the double tap
                // unhandled.
                if (v.pageIndex < 0) {
                    return false;
                }
                CollageView.zoomPage(v, 1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Nothing is done here. Selection happens in onSingleTapUp, which fires without
                // waiting for the double-tap timeout.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!onDeleteHandle) {
                    CollageView.selectAt(CollageArtActivity.this.collageView, e.getX(), e.getY(), true);
                }
                return true;
            }
        }


        @Override
        public void onDraw(Canvas canvas) {

            int canvasWidth = getWidth();
            int canvasHeight = getHeight();

            // Both spacings, like the page height below, are measured against the canvas width.
            // For example, width 1000, scaleX 1 and scaleY 0.75 give a 1000 x 750 page with
            // spacings 250 and 187.5.
            this.spacingX = (scaleX * ((float) canvasWidth)) / 4.0F;
            this.spacingY = (scaleY * ((float) canvasWidth)) / 4.0F;

            canvas.save();

            if (layoutMode == 2) {

                // Dividing by cellCount + 1 keeps the deepest inset below the full spacing. With
                // cellCount 3 and spacingX 250 the step is 62.5, giving insets 62.5, 125 and
                // 187.5. cellRects must hold at least cellCount entries.
                float _xSpace = spacingX / (cellCount + 1);
                float _ySpace = spacingY / (cellCount + 1);

                // nested frames, each inset a bit further than the previous one
                for (int index = 0; index < cellCount; index++) {

                    float insetX = ((float) (index + 1)) * _xSpace;
                    float insetY = ((float) (index + 1)) * _ySpace;

                    cellRects[index].set(
                            ((float) offsetX) + insetX,
                            ((float) offsetY) + insetY,
                            ((float) offsetX) + scaleX * (float) canvasWidth - insetX,
                            ((float) offsetY) + scaleY * (float) canvasWidth - insetY
                    );

                }
            }


            RectF pageRect = this.pageRect;

            int offX = offsetX;

            int offY = offsetY;

            // The page height is also taken from the canvas width times scaleY.
            pageRect.set(offX,
                    offY,
                    (float) offX + scaleX * (float) canvasWidth,
                    (float) offY + scaleY * (float) canvasWidth);

            canvas.drawPaint(backgroundPaint);


            if (layoutMode == 0) {
                canvas.drawRect(this.pageRect, outlinePaint);
            }

            // A recycled bitmap cannot be drawn, so the cached background is skipped once
            // recycled.
            if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                int i = layoutMode;

                if (i == 1 || i == 2) {
                    bitmapRect.set(pageRect);
                    canvas.drawBitmap(cacheBitmap, clipRect, bitmapRect, bitmapPaint);
                    if (layoutMode == 2) {
                        for (int index = 0; index < cellCount; index++) {
                            canvas.drawBitmap(cacheBitmap, clipRect, cellRects[index], bitmapPaint);
                        }
                    }
                }
            }
            if (!fitMode) {
                canvas.setMatrix(scaleMatrix);
            }


            int i5 = 0;
            if (!fitMode) {
                // Grid cells are drawn into an offscreen layer that is wider than the view by
                // layerMargin on each side. 31 is Canvas.ALL_SAVE_FLAG. The layer handle is passed
                // to every cell's drawGrid.
                i5 = canvas.saveLayer(-GridConfig.layerMargin, 0.0f, (float) canvasWidth + GridConfig.layerMargin, (float) canvasHeight, null, 31);
            }

            for (int i7 = 0; i7 < layoutList.get(pageIndex).cells.length; i7++) {

                boolean _test = i7 == layoutList.get(pageIndex).getCenterIndex();

                if (fitMode) {
                    layoutList.get(pageIndex).cells[i7].drawFit(canvas, canvasWidth, canvasHeight, i7 == this.activePage, flagRotating);
                } else {
                    layoutList.get(pageIndex).cells[i7].drawGrid(canvas, canvasWidth, canvasHeight, i5, _test, false,
                            layoutList.get(pageIndex).cells.length == 1);
                }
            }


            if (!fitMode) {

                // The selection frame is drawn only when a cell is active and the layout has more
                // than one cell.
                if (activePage >= 0 && layoutList.get(0).cells.length > 1) {
                    canvas.drawRect(layoutList.get(pageIndex).cells[activePage].bounds, borderPaint);
                }

            }
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {

                canvas.drawBitmap(overlayBitmap, null, fitRect, bitmapPaint);
            }
            // Fit mode paints four background bands (top, left, right, bottom) around pageRect to
            // hide whatever cell content spills past the page. restore first drops the save taken
            // at the start of the method.
            if (fitMode) {
                // cover everything around the page with the background
                canvas.restore();
                drawRect.set(0f, 0f, canvas.getWidth(), pageRect.top);
                clipBounds.set(0f, pageRect.top, pageRect.left, pageRect.bottom);
                rightBand.set(pageRect.right, pageRect.top, canvas.getWidth(), pageRect.bottom);
                endRect.set(0f, pageRect.bottom, canvas.getWidth(), canvas.getHeight());
                canvas.drawRect(drawRect, backgroundPaint);
                canvas.drawRect(clipBounds, backgroundPaint);
                canvas.drawRect(rightBand, backgroundPaint);
                canvas.drawRect(endRect, backgroundPaint);
            } else if (offsetX == 0) {
                canvas.restore();
                canvas.setMatrix(pageMatrix);
                canvas.drawRect(0f, 0f, (float) borderColor, (float) offsetY, backgroundPaint);
                canvas.drawRect((float) offsetX, ((float) offsetY) + (((float) canvasWidth) * scaleY), (float) borderColor, (float) animIndex, backgroundPaint);
            } else {
                int offsetYValue = offsetY;
                canvas.restore();
                // With both offsets non-zero, no band is drawn.
                if (offsetYValue == 0) {
                    canvas.setMatrix(pageMatrix);
                    canvas.drawRect(0f, 0f, (float) offsetX, (float) animIndex, backgroundPaint);
                    canvas.drawRect(((float) offsetX) + (((float) canvasWidth) * scaleX), (float) offsetY, (float) borderColor, (float) animIndex, backgroundPaint);
                }
            }


            if (!fitMode && cellList != null && cellList.get(pageIndex).visible) {

                canvas.setMatrix(scaleMatrix);

                // Divider centres are in page coordinates, so the canvas is shifted by the page
                // offset first.
                canvas.translate((float) offsetX, (float) offsetY);
                ArrayList<Divider> arrowList = cellList.get(this.pageIndex).dividers;
                if (arrowList != null && !arrowList.isEmpty()) {
                    for (int index = 0; index < arrowList.size(); index++) {
                        if (!arrowList.get(index).hidden) {
                            this.arrowPaint.setColor(-1);
                            if (cellList.get(this.pageIndex).selectedDivider == index) {
                                this.arrowPaint.setColor(d.i.e.a.b(appContext, R.color.collage_double_arrow_selected));
                            }
                            canvas.drawCircle(arrowList.get(index).center.x, arrowList.get(index).center.y, this.handleRadius, this.arrowPaint);
                            canvas.drawCircle(arrowList.get(index).center.x, arrowList.get(index).center.y, this.handleRadius, this.circlePaint);
                            this.arrowMatrix.reset();
                            // Shifts the arrow bitmap by half its size so it is centred on the
                            // handle.
                            this.arrowMatrix.postTranslate((float) (arrowList.get(index).center.x - (this.selectedBitmap.getWidth() / 2)), (float) (arrowList.get(index).center.y - (this.selectedBitmap.getHeight() / 2)));
                            // turn the arrow perpendicular to the divider line
                            this.arrowMatrix.postRotate(-((float) (Math.atan(1.0F / arrowList.get(index).slope) * 57.29577951308232)), (float) arrowList.get(index).center.x, (float) arrowList.get(index).center.y);
                            canvas.drawBitmap(this.selectedBitmap, this.arrowMatrix, this.arrowPaint);
                        }
                    }
                }
            }
        }


        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event before the view's own handling, so taps and double
            // taps are recognised alongside drags.
            gestureDetector.onTouchEvent(event);
            touchDetector.onTouchEvent(event);
            float xChange;
            float yChange;
            if (fitMode) {
                CollageArtActivity.getPresetAdapter(CollageArtActivity.this).handleTouchEvent(event);

            }
            int action = event.getAction();
            // The masked action codes are the MotionEvent constants: 0 down, 1 up, 2 move, 3
            // cancel, 6 secondary pointer up.
            switch (action & 255) {
                case 0:
                    previousCell = this.activePage;
                    float x = event.getX();
                    float y = event.getY();
                    this.lastX = x;
                    this.lastY = y;
                    flagRotating = false;
                    this.activePointerId = event.getPointerId(0);
                    // In fit mode with a cell selected, the down records the centre and angle for
                    // rotation and checks the scale and delete handles instead of picking a new
                    // cell.
                    if (!fitMode || this.activePage < 0) {
                        pickCell(x, y, false);
                    } else {
                        lastTouchPoint.set(x, y);
                        float[] centers = layoutList.get(this.pageIndex).cells[this.activePage].getCenter();
                        this.rotationCenter = centers;
                        if (centers != null) {
                            this.lastAngle = -ViewUtils.getAngle(x, y, centers[0], centers[1]);
                        }
                        this.onScaleHandle = layoutList.get(pageIndex).cells[this.activePage].isOnScaleHandle(x, y);
                        this.onDeleteHandle = layoutList.get(pageIndex).cells[this.activePage].isOnDeleteHandle(x, y);
                    }
                    if (!fitMode && cellList != null && !cellList.isEmpty() && cellList.get(pageIndex).visible) {
                        // look for a divider handle under the finger, in page coordinates
                        this.scaleMatrix.getValues(matrixValues);
                        float zoom = matrixValues[0];
                        float transX = matrixValues[2];
                        float transY = matrixValues[5];
                        this.dragOffsetX = x - ((float) this.offsetX);
                        this.dragOffsetY = y - ((float) this.offsetY);
                        float x1 = (x - transX) / zoom;
                        float px = x1 - ((float) this.offsetX);
                        float y1 = (y - transY) / zoom;
                        float py = y1 - ((float) this.offsetY);
                        cellList.get(pageIndex).selectedDivider = -1;
                        for (int index = 0; index < cellList.get(pageIndex).dividers.size(); index++) {
                            Divider dd = cellList.get(this.pageIndex).dividers.get(index);
                            // The hit radius is divided by zoom so the handle is hit at the same
                            // on-screen size at any zoom. The loop does not stop at a match, so
                            // the last matching divider wins.
                            if (dd.contains(px, py, (this.handleRadius * 2.0f) / zoom) && !dd.hidden) {
                                cellList.get(pageIndex).selectedDivider = index;
                            }
                        }
                        if (cellList.get(pageIndex).selectedDivider >= 0) {
                            startDividerDrag();
                        }
                        // Consumes the down when dividers are shown. This returns before the
                        // decorations are updated at the end of the method.
                        return true;
                    }
                    break;
                case 1:
                    // On release after a divider drag, the divider set is updated once more and
                    // every cell is rebuilt from its shape points before the selection is cleared.
                    if (!fitMode && cellList != null && !cellList.isEmpty() && cellList.get(pageIndex).visible && cellList.get(pageIndex).selectedDivider >= 0) {
                        cellList.get(pageIndex).update();
                        for (int i = 0; i < this.layoutList.get(this.pageIndex).cells.length; i++) {
                            layoutList.get(pageIndex).cells[i].rebuild(
                                    layoutList.get(pageIndex).cells[i].shapePoints,
                                    CollageArtActivity.gridLocked
                            );
                            setSpace(pageIndex, space, true);
                        }
                        cellList.get(pageIndex).selectedDivider = -1;
                    }
                    flagRotating = false;
                    this.activePointerId = -1;
                    // The delete dialog opens only on release, and only when the down landed on
                    // the delete handle. Both handle flags are cleared afterwards.
                    if (this.onDeleteHandle) {
                        CollageArtActivity.this.showDeleteDialog();
                    }
                    this.onScaleHandle = false;
                    this.onDeleteHandle = false;
                    invalidate();
                    break;
                case 2:
                    // While the press started on the delete handle, moves are ignored so the cell
                    // does not drift before the delete dialog opens on release.
                    if (onDeleteHandle) {
                        break;
                    } else {
                        int pIndex = event.findPointerIndex(this.activePointerId);
                        float x3 = event.getX(pIndex);
                        float y3 = event.getY(pIndex);
                        if (fitMode || cellList == null || cellList.isEmpty() || !cellList.get(this.pageIndex).visible || cellList.get(this.pageIndex).selectedDivider < 0) {
                            if (this.activePage < 0) {
                                pickCell(x3, y3, false);
                            }
                            if (this.activePage >= 0) {
                                if (!fitMode || !this.onScaleHandle) {
                                    layoutList.get(this.pageIndex).cells[this.activePage].translate(x3 - this.lastX, y3 - this.lastY, CollageArtActivity.gridLocked);
                                    this.lastX = x3;
                                    this.lastY = y3;
                                } else {
                                    float[] centers2 = layoutList.get(this.pageIndex).cells[this.activePage].getCenter();
                                    this.rotationCenter = centers2;
                                    float angleToLine = -ViewUtils.getAngle(x3, y3, centers2[0], centers2[1]);
                                    float angle = getRotation(layoutList.get(pageIndex).cells[this.activePage].matrix);
                                    // snap the rotation to multiples of 90 degrees when close to them
                                    if ((angle == 0.0f || angle == 90.0f || angle == 180.0f || angle == -180.0f || angle == -90.0f) && Math.abs(this.lastAngle - angleToLine) < 4.0f) {
                                        this.flagRotating = true;
                                    } else {
                                        // The angle the cell would land on, angle - lastAngle +
                                        // angleToLine, is tested against 0, ±90 and 180 with a 4
                                        // degree tolerance. On a hit, angleToLine is replaced so
                                        // that value comes out exact. For example, angle 88,
                                        // lastAngle 0 and angleToLine 1 give 89, which is near 90,
                                        // so angleToLine becomes 0 + 90 - 88 = 2 and the value is
                                        // exactly 90.
                                        if (((double) Math.abs((angle - this.lastAngle) + angleToLine)) < 4.0d) {
                                            this.flagRotating = true;
                                            angleToLine = this.lastAngle - angle;
                                        } else if ((double) Math.abs(90.0f - ((angle - this.lastAngle) + angleToLine)) < 4.0d) {
                                            this.flagRotating = true;
                                            angleToLine = (this.lastAngle + 90.0f) - angle;
                                        } else if (((double) Math.abs(180.0f - ((angle - this.lastAngle) + angleToLine))) < 4.0d) {
                                            this.flagRotating = true;
                                            angleToLine = (this.lastAngle + 180.0f) - angle;
                                        } else if (((double) Math.abs(-180.0f - ((angle - this.lastAngle) + angleToLine))) < 4.0d) {
                                            this.flagRotating = true;
                                            angleToLine = (this.lastAngle + -180.0f) - angle;
                                        } else if (((double) Math.abs(-90.0f - ((angle - this.lastAngle) + angleToLine))) < 4.0d) {
                                            this.flagRotating = true;
                                            angleToLine = (this.lastAngle + -90.0f) - angle;
                                        } else {
                                            this.flagRotating = false;
                                        }
                                        layoutList.get(pageIndex).cells[this.activePage].rotate(this.lastAngle - angleToLine);
                                        this.lastAngle = angleToLine;
                                    }
                                    // Scales by the ratio of the finger's distance from the cell
                                    // centre now versus at the last applied step. For example, 120
                                    // / 100 gives 1.2.
                                    float newDistance = (float) Math.sqrt((double) (((x3 - this.rotationCenter[0]) * (x3 - this.rotationCenter[0])) + ((y3 - this.rotationCenter[1]) * (y3 - this.rotationCenter[1]))));
                                    float oldDistance = (float) Math.sqrt((double) (((lastTouchPoint.x - this.rotationCenter[0]) * (lastTouchPoint.x - this.rotationCenter[0])) + ((lastTouchPoint.y - this.rotationCenter[1]) * (lastTouchPoint.y - this.rotationCenter[1]))));
                                    float zoom1 = newDistance / oldDistance;
                                    // Below minScale only growth (ratio above 1) is applied.
                                    // lastTouchPoint moves only when a step is applied, so a
                                    // refused shrink does not reset the reference distance.
                                    if (this.layoutList.get(this.pageIndex).cells[this.activePage].getScale() >= this.minScale || (this.layoutList.get(this.pageIndex).cells[this.activePage].getScale() < this.minScale && zoom1 > 1.0f)) {
                                        layoutList.get(this.pageIndex).cells[this.activePage].scale(zoom1, zoom1);
                                        lastTouchPoint.set(x3, y3);
                                    }
                                }
                                invalidate();
                            }
                        } else {
                            if (cellList != null && !cellList.isEmpty()) {
                                if (cellList.get(this.pageIndex).selectedDivider >= 0) {
                                    // drag the selected divider and rebuild the cells around it
                                    this.scaleMatrix.getValues(matrixValues);
                                    // dragOffset holds the previous pointer position minus the
                                    // page offset, so xChange and yChange come out as the raw
                                    // screen-pixel movement since the last event. They are not
                                    // divided by zoom.
                                    xChange = x3 - this.dragOffsetX;
                                    float f2 = (float) this.offsetX;
                                    xChange = xChange - f2;
                                    yChange = y3 - this.dragOffsetY;
                                    float f4 = (float) this.offsetY;
                                    cellList.get(this.pageIndex).moveSelected(xChange, yChange - f4);
                                    this.dragOffsetX = x3 - f2;
                                    this.dragOffsetY = y3 - f4;
                                    cellList.get(pageIndex).update();
                                    for (int i3 = 0; i3 < this.layoutList.get(this.pageIndex).cells.length; i3++) {
                                        layoutList.get(pageIndex).cells[i3].rebuild(
                                                layoutList.get(pageIndex).cells[i3].shapePoints,
                                                CollageArtActivity.gridLocked
                                        );
                                        setSpace(pageIndex, space, true);
                                    }
                                    invalidate();
                                }
                                return true;
                            }
                        }
                    }
                    break;
                case 3:
                    this.activePointerId = -1;
                    this.onScaleHandle = false;
                    this.onDeleteHandle = false;
                    break;
                case 6:
                    this.pinchDistance = 0.0f;
                    // The upper byte of the action holds the index of the pointer that went up.
                    int pointerIndex = (action & 0xff00) >> 8;
                    if (event.getPointerId(pointerIndex) == this.activePointerId) {
                        // the tracked pointer went up: continue with the other one
                        int newPointerIndex = 0;
                        // If the lifted pointer was the one tracked, tracking moves to index 1
                        // when index 0 lifted and to index 0 otherwise. The last position is reset
                        // so the next move has no jump.
                        if (pointerIndex == 0) {
                            newPointerIndex = 1;
                        }
                        this.lastX = event.getX(newPointerIndex);
                        this.lastY = event.getY(newPointerIndex);
                        this.activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
            }
            // Every event ends by reapplying the current selection matrix to the decorations.
            // Returning true keeps the whole gesture coming to this view.
            CollageArtActivity.this.applyMatrixToDecorations(CollageArtActivity.this.buildSelectionMatrix());
            return true;
        }


        public final void buildLayout(int imageCount, int canvasSize, int layoutType) {

            // Both lists are cleared so a rebuild replaces the pages rather than appending to
            // them.
            layoutList.clear();
            pageRatios.clear();

            LayoutFactory layoutData = LayoutFactory.create(
                    CollageArtActivity.this,
                    imageCount,
                    canvasSize,
                    canvasSize,
                    fitMode);

            // Every page array is sized from the first template's cell count. Each template needs
            // at least imageCount cell points, and bitmaps needs at least imageCount entries.
            // Slots past imageCount stay null.
            int maxCells = layoutData.templates.get(0).cellPoints.size();
            int templateIndex;
            for (templateIndex = 0; templateIndex < layoutData.templates.size(); templateIndex++) {

                CollageCell[] cellArray = new CollageCell[maxCells];
                for (int cellIndex = 0; cellIndex < imageCount; cellIndex++) {

                    int mappedIndex = -1;
                    boolean found = false;

                    // A cell with a mapping gets its target index from it. If several mappings
                    // name the same cell, the last one wins.
                    if (layoutData.templates.get(templateIndex).mappings != null && !layoutData.templates.get(templateIndex).mappings.isEmpty()) {
                        for (CellMapping cellMap : layoutData.templates.get(templateIndex).mappings) {
                            if (cellIndex == cellMap.cellIndex) {
                                mappedIndex = cellMap.targetIndex;
                                found = true;
                            }
                        }
                    }

                    if (found) {

                        PointF[] cellPoints = layoutData.templates.get(templateIndex).cellPoints.get(cellIndex);

                        cellArray[cellIndex] = new CollageCell(
                                cellPoints,
                                bitmaps[cellIndex],
                                null,
                                offsetX,
                                offsetY,
                                fitMode,
                                cellIndex,
                                false,
                                maskBitmap,
                                cachedBitmap,
                                borderColor,
                                layoutData.templates.get(templateIndex).hasShape(),
                                mappedIndex,
                                canvasSize,
                                canvasSize,
                                CollageArtActivity.gridLocked
                        );


                        if (fitMode) {
                            cellArray[cellIndex].setBorderDrawable(borderDrawable);
                        }

                    } else {

                        int borderMode = 1;

                        // The template's centre cell is built with border mode 4, every other cell
                        // with 1.
                        if (cellIndex == layoutData.templates.get(templateIndex).getCenterIndex()) {
                            borderMode = 4;
                        }

                        PointF[] cellPoints = layoutData.templates.get(templateIndex).cellPoints.get(cellIndex);

                        Bitmap cellBitmap =
                                bitmaps[cellIndex];

                        int[] cellHoles = layoutData.templates.get(templateIndex).getEdges(cellIndex);

                        cellArray[cellIndex] = new CollageCell(
                                cellPoints,
                                cellBitmap,
                                cellHoles,
                                offsetX,
                                offsetY,
                                fitMode,
                                cellIndex,
                                false,
                                maskBitmap,
                                cachedBitmap,
                                borderColor,
                                borderMode,
                                layoutData.templates.get(templateIndex).hasShape(),
                                canvasSize,
                                canvasSize,
                                CollageArtActivity.gridLocked
                        );

                        if (fitMode) {
                            cellArray[cellIndex].setBorderDrawable(borderDrawable);
                        }
                    }
                }
                // The ratio is added in the same loop as the layout, so pageRatios stays
                // index-aligned with layoutList.
                pageRatios.add(Float.valueOf(computeRatio(cellArray)));
                CollageLayout pageData = new CollageLayout(cellArray);
                pageData.shape = layoutData.templates.get(templateIndex).shape;
                pageData.setCenterIndex(layoutData.templates.get(templateIndex).getCenterIndex());
                layoutList.add(pageData);
            }


            // Default spacing goes on every page only when there is more than one image. The
            // single-image branch also requires exactly one bitmap, and passes false to
            // setLayoutScale.
            if (!fitMode) {
                if (imageCount != 1) {

                    templateIndex = 0;
                    while (templateIndex < layoutList.size()) {
                        setSpace(templateIndex, getResources().getInteger(R.integer.default_space_value), false);
                        templateIndex++;
                    }
                    setLayoutScale(0, this.scaleMatrix, getResources().getInteger(R.integer.default_ssize_value), true);

                } else if (bitmaps.length == 1) {

                    setLayoutScale(0, this.scaleMatrix, getResources().getInteger(R.integer.default_ssize_value), false);
                }
            }

            if (!fitMode) {
                // The canvas size is the square base scaled per axis. For example, 1080 with
                // scaleX 1 and scaleY 0.75 gives 1080 x 810.
                setCanvasSize((int) (scaleX * (float) canvasSize), (int) ((float) canvasSize * scaleY));
            }
        }
    }

    /**
     * Static, so the value is shared by every instance and passed to every cell that is built,
     * moved or rebuilt.
     */
    public static boolean gridLocked = false;
    public ViewGroup contextMenu;
    public Bitmap deleteIconBitmap;
    public HelpFragment collageData;
    public int selectedIndex;
    public Button colorButton;
    public ColorListPicker colorPicker;
    public Button contextSwapButton;
    public Button ratioButton;
    public Button opacityButton;
    public RelativeLayout canvasLayout;
    public NinePatchDrawable borderDrawable;
    public StickerPanel stickerPanel;
    public SeekBar spaceSeekBar;
    public FrameLayout canvasContainer;
    public SeekBar cornerSeekBar;
    public LinearLayout colorContainer;
    public SeekBar borderSeekBar;
    public View overlayView;
    public SeekBar blurSeekBar;
    public View dividerView;
    public SeekBar opacitySeekBar;
    public Animation animationIn;
    public TextView titleText;
    public Animation animationOut;
    public ImageView previewImage;
    public Animation slideInAnimation;
    public DrawingView activeDrawView;
    public Button[] actionButtons;
    public Bitmap[] bitmaps;
    public float downY;
    public GridAdapter gridAdapter;
    public ViewFlipper viewFlipper;
    public RecyclerView itemsRecyclerView;
    public int selectedPosition;
    public ArrayList<ColorItem> colorItems;
    public CollageView collageView;
    public LinearLayout llBottomBar;
    public d.b.k.b_2 dialog;
    public int displayWidth;
    public int displayHeight;
    public ArrayList<DrawingView> stickerList = new ArrayList<>();
    public Paint paint = new Paint();
    public int imageLimit = 11;
    public Activity activity = this;
    public d.m.a.c_2 appCompatActivity = this;
    public boolean isBusy = false;
    public int blurRadius = 14;
    public Bitmap cachedBitmap = null;
    public Context appContext = this;
    public DialogInterface.OnClickListener confirmListener = new ApplyClickListener();
    public boolean fitMode = false;
    public boolean gridMode = false;
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekListener();
    public float baseScale = 1.0F;
    public boolean filterWarningShown = false;
    public int stickerContainerId = R.id.sticker_grid_fragment_container;
    public int textContainerId = R.id.collage_text_view_fragment_container;
    public int pendingIndex = -1;
    public int currentIndex = 0;
    public int oomCounter = 0;
}
