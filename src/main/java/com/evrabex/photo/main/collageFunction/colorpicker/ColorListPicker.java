/*
 * Colour picker view whose two inputs, colors and selectedColor, are read both by onDraw and by
 * onTouchEvent. onDraw splits the width into as many equal cells as there are colours and centres
 * one swatch in each. onTouchEvent maps a lifted finger's x position back to a cell with the same
 * division. Each setter triggers a redraw.
 */
package com.evrabex.photo.main.collageFunction.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import photolib.editor.core.collage.common.color.OnColorChangedListener;

/**
 * A row of round colour swatches over the full width; the selected one is ringed. A tap selects
 * the swatch under it and tells the listener.
 */
public class ColorListPicker extends View {
	/**
	 * Must not be null, because onDraw and onTouchEvent read its length; while it is empty,
	 * nothing is drawn and touches are not consumed.
	 */
	public int[] colors = new int[0];
	/**
	 * Matched by value, so when no entry equals it no swatch is ringed, and equal entries are all
	 * ringed.
	 */
	public int selectedColor;
	public OnColorChangedListener onColorChangedListener;
	public Paint swatchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public float density;

	public ColorListPicker(Context context) {
		this(context, null);
	}

	public ColorListPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.density = context.getResources().getDisplayMetrics().density;
		this.ringPaint.setStyle(Paint.Style.STROKE);
		this.ringPaint.setColor(Color.GRAY);
	}

	public void setColors(int[] colors) {
		this.colors = colors;
		invalidate();
	}

	public void setSelectedColor(int color) {
		this.selectedColor = color;
		invalidate();
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.onColorChangedListener = listener;
	}

	// as wide as allowed, 40 dp high unless the layout says otherwise
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// With density 2 the wanted height is 80 px; resolveSize keeps an exact height and caps it
		// by an at-most limit.
		int height = resolveSize((int) (40.0F * this.density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.colors.length == 0) {
			return;
		}
		// For example, 400 px wide, 5 colours and 80 px high give cells of 80 px, a radius of 28
		// px and centres at 40, 120, 200, 280 and 360.
		float cell = getWidth() / (float) this.colors.length;
		float radius = Math.min(cell, getHeight()) * 0.35F;
		float centerY = getHeight() / 2.0F;
		for (int i = 0; i < this.colors.length; i++) {
			float centerX = cell * (i + 0.5F);
			this.swatchPaint.setColor(this.colors[i]);
			canvas.drawCircle(centerX, centerY, radius, this.swatchPaint);
			// a thin outline keeps a swatch in the background colour visible
			this.ringPaint.setStrokeWidth(this.density);
			canvas.drawCircle(centerX, centerY, radius, this.ringPaint);
			if (this.colors[i] == this.selectedColor) {
				this.ringPaint.setStrokeWidth(2.0F * this.density);
				// The selection ring sits 3 dp outside the swatch with a 2 dp stroke, so it can
				// spill past the cell edge when the swatches are wide.
				canvas.drawCircle(centerX, centerY, radius + 3.0F * this.density, this.ringPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The zero-width check keeps the division below from running without a width.
		if (this.colors.length == 0 || getWidth() == 0) {
			return false;
		}
		// Returning true on ACTION_DOWN is what lets this view receive the later ACTION_UP.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			int index = (int) (event.getX() * this.colors.length / getWidth());
			// On 400 px with 5 colours, x 399 gives 4; a finger lifted outside the view is clamped
			// to the first or last swatch.
			index = Math.max(0, Math.min(this.colors.length - 1, index));
			setSelectedColor(this.colors[index]);
			if (this.onColorChangedListener != null) {
				// The listener is told even when the tapped colour was already selected.
				this.onColorChangedListener.onColorChanged(this.selectedColor);
			}
		}
		return true;
	}
}
