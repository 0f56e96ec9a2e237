/*
 * Draws the eraser preview as a disc of diameter size centred in the view, with a radial gradient
 * that stays solid out to the hardness fraction of the radius. Setters store the value and redraw.
 * setShow uses INVISIBLE, so the view keeps its layout space.
 */
package com.evrabex.photo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview of the eraser: a circle of the eraser's size (diameter in px) in the middle of the view.
 * Hardness 100 gives a solid disc; lower hardness fades the outer part, hardness 0 fades from the
 * centre.
 */
public class CircleSizePaint extends View {
	public static final int CIRCLE_COLOR = 0xCC333333;

	public int size = 40;
	public int hardness = 80;
	public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleSizePaint(Context context) {
		this(context, null);
	}

	public CircleSizePaint(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.outlinePaint.setStyle(Paint.Style.STROKE);
		this.outlinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		this.outlinePaint.setColor(Color.WHITE);
	}

	public void setShow(boolean show) {
		setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public void setSize(int size) {
		this.size = size;
		invalidate();
	}

	public void setHardness(int hardness) {
		this.hardness = hardness;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A size of zero or less draws nothing.
		float radius = this.size / 2.0F;
		if (radius <= 0.0F) {
			return;
		}
		float centerX = getWidth() / 2.0F;
		float centerY = getHeight() / 2.0F;
		// Hardness is clamped to 0..100 and turned into a fraction; for example, 80 with size 40
		// stays solid out to 16 px and fades to transparent at 20 px.
		float hard = Math.max(0, Math.min(100, this.hardness)) / 100.0F;
		if (hard < 1.0F) {
			// The gradient is rebuilt on each draw because its centre and radius follow the
			// current view and size; masking with 0x00FFFFFF keeps the colour's RGB at zero alpha
			// for the rim.
			this.fillPaint.setShader(new RadialGradient(centerX, centerY, radius,
					new int[] {CIRCLE_COLOR, CIRCLE_COLOR, CIRCLE_COLOR & 0x00FFFFFF},
					new float[] {0.0F, hard, 1.0F}, Shader.TileMode.CLAMP));
		} else {
			// The shader has to be cleared here, or the last gradient would still paint.
			this.fillPaint.setShader(null);
			this.fillPaint.setColor(CIRCLE_COLOR);
		}
		canvas.drawCircle(centerX, centerY, radius, this.fillPaint);
		// The 1 dp outline marks the full radius even where the fill has faded out.
		canvas.drawCircle(centerX, centerY, radius, this.outlinePaint);
	}
}
