package com.evrabex.photo.main.collageFunction.textsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.studio.core.lib.collage.decorate.DecorateItem;
import app.studio.core.lib.collage.decorate.ItemMatrix;

/**
 * A thing placed on the sticker container (sticker or text). It fills the container and draws its
 * content (bounds, in content coordinates) under the item's matrix. While selected it shows a
 * frame with a delete handle at the top-left corner and a scale/rotate handle at the bottom-right.
 * Touches that miss the content and the handles are passed on to the views below.
 */
public class DecorateView extends View {

	public interface OnDecorateViewTouchUpListener {
		void onTouchUp(DecorateItem item);
	}

	// told when a view becomes selected, e.g. to deselect the others of its container
	public interface OnSelectedListener {
		void onSelected(DecorateView view);
	}

	public static final int MODE_NONE = 0;
	public static final int MODE_DRAG = 1;
	public static final int MODE_ZOOM = 2;
	public static final int MODE_DELETE = 3;

	public DecorateItem item = new DecorateItem();
	public RectF bounds = new RectF();
	public Bitmap deleteIcon;
	public Bitmap zoomIcon;
	public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public OnDecorateViewTouchUpListener touchUpListener;
	public OnSelectedListener selectedListener;
	public boolean viewSelected = false;
	// false until the content has been centred in the view once
	public boolean placed = false;
	public int mode = MODE_NONE;
	public boolean moved;
	public boolean wasSelected;
	public float downX;
	public float downY;
	public float lastX;
	public float lastY;
	public float pivotX;
	public float pivotY;
	public float startDistance;
	public float startAngle;
	public Matrix startMatrix = new Matrix();
	public float handleRadius;
	public float touchSlop;

	public DecorateView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		this.handleRadius = 16.0F * density;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.framePaint.setStyle(Paint.Style.STROKE);
		this.framePaint.setStrokeWidth(1.5F * density);
		this.framePaint.setColor(0xFF4FC3F7);
		this.handlePaint.setColor(0xFF4FC3F7);
	}

	public DecorateItem getData() {
		return this.item;
	}

	public void setMatrix(ItemMatrix matrix) {
		this.item.matrix.set(matrix);
		invalidate();
	}

	public void setOnDecorateViewTouchUp(OnDecorateViewTouchUpListener listener) {
		this.touchUpListener = listener;
	}

	public void setTextAndStickerSelectedListner(OnSelectedListener listener) {
		this.selectedListener = listener;
	}

	public void setViewSelected(boolean selected) {
		this.viewSelected = selected;
		if (selected && this.selectedListener != null) {
			this.selectedListener.onSelected(this);
		}
		invalidate();
	}

	// draws the content in content coordinates; the view has already applied the item's matrix
	public void drawContent(Canvas canvas) {
	}

	// a tap on the content of an already selected view
	public void onSelectedTap() {
	}

	/**
	 * The first layout centres the content and shrinks it to at most half the smaller side of the
	 * view (it is never enlarged).
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (this.placed || w <= 0 || h <= 0 || this.bounds.isEmpty()) {
			return;
		}
		this.placed = true;
		float scale = Math.min(1.0F, Math.min(w, h) * 0.5F / Math.max(this.bounds.width(), this.bounds.height()));
		this.item.matrix.setTranslate(-this.bounds.centerX(), -this.bounds.centerY());
		this.item.matrix.postScale(scale, scale);
		this.item.matrix.postTranslate(w / 2.0F, h / 2.0F);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(this.item.matrix);
		drawContent(canvas);
		canvas.restore();
		if (!this.viewSelected) {
			return;
		}
		float[] corners = getCorners();
		Path path = new Path();
		path.moveTo(corners[0], corners[1]);
		path.lineTo(corners[2], corners[3]);
		path.lineTo(corners[4], corners[5]);
		path.lineTo(corners[6], corners[7]);
		path.close();
		canvas.drawPath(path, this.framePaint);
		drawHandle(canvas, this.deleteIcon, corners[0], corners[1]);
		drawHandle(canvas, this.zoomIcon, corners[4], corners[5]);
	}

	public void drawHandle(Canvas canvas, Bitmap icon, float x, float y) {
		if (icon != null && !icon.isRecycled()) {
			canvas.drawBitmap(icon, x - icon.getWidth() / 2.0F, y - icon.getHeight() / 2.0F, null);
		} else {
			canvas.drawCircle(x, y, this.handleRadius * 0.6F, this.handlePaint);
		}
	}

	// top-left, top-right, bottom-right, bottom-left of the content, in view coordinates
	public float[] getCorners() {
		RectF b = this.bounds;
		float[] corners = {b.left, b.top, b.right, b.top, b.right, b.bottom, b.left, b.bottom};
		this.item.matrix.mapPoints(corners);
		return corners;
	}

	public int hitMode(float x, float y) {
		if (this.viewSelected) {
			float[] corners = getCorners();
			if (Math.hypot(x - corners[0], y - corners[1]) <= this.handleRadius) {
				return MODE_DELETE;
			}
			if (Math.hypot(x - corners[4], y - corners[5]) <= this.handleRadius) {
				return MODE_ZOOM;
			}
		}
		Matrix inverse = new Matrix();
		if (!this.item.matrix.invert(inverse)) {
			return MODE_NONE;
		}
		float[] point = {x, y};
		inverse.mapPoints(point);
		return this.bounds.contains(point[0], point[1]) ? MODE_DRAG : MODE_NONE;
	}

	/**
	 * Drag moves the content, the zoom handle scales and rotates it about its centre, the delete
	 * handle removes the view when released on it. A touch that misses deselects this view and
	 * returns false, so the views below get it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				this.mode = hitMode(x, y);
				if (this.mode == MODE_NONE) {
					if (this.viewSelected) {
						setViewSelected(false);
					}
					return false;
				}
				this.wasSelected = this.viewSelected;
				this.moved = false;
				this.downX = x;
				this.downY = y;
				this.lastX = x;
				this.lastY = y;
				if (this.mode == MODE_ZOOM) {
					float[] center = {this.bounds.centerX(), this.bounds.centerY()};
					this.item.matrix.mapPoints(center);
					this.pivotX = center[0];
					this.pivotY = center[1];
					this.startMatrix.set(this.item.matrix);
					this.startDistance = (float) Math.hypot(x - this.pivotX, y - this.pivotY);
					this.startAngle = (float) Math.toDegrees(Math.atan2(y - this.pivotY, x - this.pivotX));
				}
				if (!this.viewSelected) {
					setViewSelected(true);
				}
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (Math.hypot(x - this.downX, y - this.downY) > this.touchSlop) {
					this.moved = true;
				}
				if (this.mode == MODE_DRAG) {
					this.item.matrix.postTranslate(x - this.lastX, y - this.lastY);
				} else if (this.mode == MODE_ZOOM) {
					float distance = (float) Math.hypot(x - this.pivotX, y - this.pivotY);
					// too close to the centre the content would shrink to nothing
					if (distance >= this.handleRadius && this.startDistance > 0.0F) {
						float scale = distance / this.startDistance;
						float angle = (float) Math.toDegrees(Math.atan2(y - this.pivotY, x - this.pivotX)) - this.startAngle;
						this.item.matrix.set(this.startMatrix);
						this.item.matrix.postScale(scale, scale, this.pivotX, this.pivotY);
						this.item.matrix.postRotate(angle, this.pivotX, this.pivotY);
					}
				}
				this.lastX = x;
				this.lastY = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				int upMode = this.mode;
				this.mode = MODE_NONE;
				if (upMode == MODE_DELETE) {
					if (hitMode(x, y) == MODE_DELETE && getParent() instanceof ViewGroup) {
						setViewSelected(false);
						((ViewGroup) getParent()).removeView(this);
					}
					return true;
				}
				if (upMode == MODE_DRAG && !this.moved && this.wasSelected) {
					onSelectedTap();
				}
				if (this.touchUpListener != null) {
					this.touchUpListener.onTouchUp(this.item);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				this.mode = MODE_NONE;
				return true;
			default:
				return true;
		}
	}
}
