package collage.core.app.lib.grid.text;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;

import studio.photo.core.screen.ScreenInfo;

/**
 * A text overlay on the sticker container. The text is laid out with lines wrapped at the screen
 * width; a text restored with its matrix keeps its place.
 */
public class TextSticker extends DecorateView {
	public TextData textData;
	public StaticLayout layout;

	public TextSticker(Context context, TextData textData) {
		super(context);
		this.textData = textData;
		this.layout = buildLayout(textData, ScreenInfo.screenWidth);
		float width = 0.0F;
		for (int i = 0; i < this.layout.getLineCount(); i++) {
			width = Math.max(width, this.layout.getLineWidth(i));
		}
		this.bounds.set(0.0F, 0.0F, width, this.layout.getHeight());
		if (!textData.isMatrixReset()) {
			this.item.matrix.set(textData.getMatrix());
			this.placed = true;
		}
	}

	// the data with the current matrix
	public TextData getTextData() {
		this.textData.setMatrix(this.item.matrix);
		return this.textData;
	}

	@Override
	public void drawContent(Canvas canvas) {
		this.layout.draw(canvas);
	}

	// the text's lines, left-aligned from (0, 0) and wrapped at width
	public static StaticLayout buildLayout(TextData data, int width) {
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setColor(data.color);
		paint.setTextSize(data.size);
		return StaticLayout.Builder.obtain(data.text, 0, data.text.length(), paint, Math.max(1, width))
				.setAlignment(Layout.Alignment.ALIGN_NORMAL)
				.build();
	}
}
