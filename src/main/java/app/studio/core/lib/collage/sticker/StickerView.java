package app.studio.core.lib.collage.sticker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;

import collage.core.app.lib.grid.sticker.StickerData;
import lib.base.app.module.collage.bitmap.BitmapCache;

/**
 * A sticker bitmap on the sticker container. The shown bitmap is the source with the edit effects
 * applied in this order: blur, motion blur, focal zoom; the transparency is the alpha of paint.
 * A tap on the selected sticker starts editing it, deselecting it ends the edit.
 */
public class StickerView extends DecorateView {

	public interface EditModeListener {
		void onBitmapUpdated(Bitmap bitmap, Matrix matrix);

		void onEditStarted(StickerView stickerView);

		void onEditFinished(StickerView stickerView);
	}

	// number of shifted or scaled copies averaged by motion blur and focal zoom
	public static final int COPY_COUNT = 8;

	public Bitmap sourceBitmap;
	public Bitmap stickerBitmap;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	public String name;
	public String filePath;
	public int blurSticker = 0;
	public float motionBlurDistance = 0.0F;
	public float motionBlurAngle = 0.0F;
	public int focalZoomHorizontal = 0;
	public int focalZoomVertical = 0;
	public boolean editing = false;
	public EditModeListener editModeListener;
	public StickerData stickerData = new StickerData();

	/**
	 * The third argument is not used (callers pass null). name is the asset path or the sticker
	 * name, filePath the file of a downloaded sticker or null.
	 */
	public StickerView(Activity activity, Bitmap bitmap, Object unused, Bitmap deleteIcon, Bitmap zoomIcon,
			String name, String filePath) {
		super(activity);
		this.deleteIcon = deleteIcon;
		this.zoomIcon = zoomIcon;
		this.name = name;
		this.filePath = filePath;
		setStickerSource(bitmap);
	}

	public void setStickerViewEditModeListener(EditModeListener listener) {
		this.editModeListener = listener;
	}

	@Override
	public void onSelectedTap() {
		if (!this.editing) {
			this.editing = true;
			if (this.editModeListener != null) {
				this.editModeListener.onEditStarted(this);
			}
		}
	}

	@Override
	public void setViewSelected(boolean selected) {
		super.setViewSelected(selected);
		if (!selected && this.editing) {
			this.editing = false;
			if (this.editModeListener != null) {
				this.editModeListener.onEditFinished(this);
			}
		}
	}

	@Override
	public void drawContent(Canvas canvas) {
		if (this.stickerBitmap != null && !this.stickerBitmap.isRecycled()) {
			canvas.drawBitmap(this.stickerBitmap, 0.0F, 0.0F, this.paint);
		}
	}

	public void setStickerSource(Bitmap bitmap) {
		this.sourceBitmap = bitmap;
		this.bounds.set(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight());
		applyEffects();
	}

	/**
	 * Sets all edit effects at once: blur radius, motion blur distance and angle, focal zoom
	 * horizontal and vertical. (0, 0, 0, 0, 0) shows the source as it is, e.g. after the eraser
	 * has replaced the source with the erased copy of the shown bitmap.
	 */
	public void setEffects(int blur, int motionDistance, int motionAngle, int focalHorizontal, int focalVertical) {
		this.blurSticker = blur;
		this.motionBlurDistance = motionDistance;
		this.motionBlurAngle = motionAngle;
		this.focalZoomHorizontal = focalHorizontal;
		this.focalZoomVertical = focalVertical;
		applyEffects();
	}

	public void setBitmapAlpha(int alpha) {
		this.paint.setAlpha(alpha);
		invalidate();
	}

	public int getBitmapAlpha() {
		return this.paint.getAlpha();
	}

	public void setBlurSticker(int radius) {
		this.blurSticker = radius;
		applyEffects();
	}

	public int getBlurSticker() {
		return this.blurSticker;
	}

	// distance and angle (radians) are the seek bars' tenths, e.g. 2.5
	public void setMotionBlur(float distance, float angle) {
		this.motionBlurDistance = distance;
		this.motionBlurAngle = angle;
		applyEffects();
	}

	public float getMotionBlurDistance() {
		return this.motionBlurDistance;
	}

	public float getMotionBlurAngle() {
		return this.motionBlurAngle;
	}

	// horizontal and vertical zoom strength in percent, 0 = none
	public void setFocalZoom(int horizontal, int vertical) {
		this.focalZoomHorizontal = horizontal;
		this.focalZoomVertical = vertical;
		applyEffects();
	}

	public int getFocalZoomHorizontal() {
		return this.focalZoomHorizontal;
	}

	public int getFocalZoomVertical() {
		return this.focalZoomVertical;
	}

	// the matrix maps the saved sticker bitmap, drawn at (left, top) = (0, 0), onto the container
	public StickerData getStickerData() {
		this.stickerData.matrix.set(this.item.matrix);
		this.stickerData.left = 0.0F;
		this.stickerData.top = 0.0F;
		return this.stickerData;
	}

	// the shown bitmap: the source with the effects, without the transparency
	public Bitmap getSavedStickerBitmap() {
		return this.stickerBitmap;
	}

	public void applyEffects() {
		Bitmap result = this.sourceBitmap;
		int size = Math.max(result.getWidth(), result.getHeight());
		if (this.blurSticker > 0) {
			// the radius is given for a 400 px sticker and grows with the bitmap
			result = boxBlur(result, Math.max(1, Math.round(this.blurSticker * size / 400.0F)));
		}
		if (this.motionBlurDistance > 0.0F) {
			// distance 1 spreads the copies over 4% of the larger side
			float shift = this.motionBlurDistance * size * 0.04F;
			result = blendCopies(result, (float) Math.cos(this.motionBlurAngle) * shift,
					(float) Math.sin(this.motionBlurAngle) * shift, 0.0F, 0.0F);
		}
		if (this.focalZoomHorizontal > 0 || this.focalZoomVertical > 0) {
			// 100 enlarges the last copy by 30% about the centre
			result = blendCopies(result, 0.0F, 0.0F, Math.min(this.focalZoomHorizontal, 100) * 0.003F,
					Math.min(this.focalZoomVertical, 100) * 0.003F);
		}
		this.stickerBitmap = result;
		if (this.editModeListener != null) {
			this.editModeListener.onBitmapUpdated(this.stickerBitmap, this.item.matrix);
		}
		invalidate();
	}

	/**
	 * Averages COPY_COUNT copies of src: copy i of n is moved by (i/(n-1) - 0.5) * (dx, dy) and
	 * scaled by 1 + i/(n-1) * (sx, sy) about the centre. The copies' alphas add up to 255.
	 */
	public static Bitmap blendCopies(Bitmap src, float dx, float dy, float sx, float sy) {
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
		Matrix matrix = new Matrix();
		for (int i = 0; i < COPY_COUNT; i++) {
			float t = i / (float) (COPY_COUNT - 1);
			matrix.setScale(1.0F + t * sx, 1.0F + t * sy, w / 2.0F, h / 2.0F);
			matrix.postTranslate((t - 0.5F) * dx, (t - 0.5F) * dy);
			paint.setAlpha(255 * (i + 1) / COPY_COUNT - 255 * i / COPY_COUNT);
			canvas.drawBitmap(src, matrix, paint);
		}
		return out;
	}

	// box blur on premultiplied channels, so transparent pixels lend no colour to their neighbours
	public static Bitmap boxBlur(Bitmap src, int radius) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			int a = pixels[i] >>> 24;
			pixels[i] = (a << 24) | (((pixels[i] >> 16) & 0xFF) * a / 255 << 16)
					| (((pixels[i] >> 8) & 0xFF) * a / 255 << 8) | ((pixels[i] & 0xFF) * a / 255);
		}
		BitmapCache.boxBlur(pixels, w, h, radius, true);
		BitmapCache.boxBlur(pixels, w, h, radius, false);
		for (int i = 0; i < pixels.length; i++) {
			int a = pixels[i] >>> 24;
			if (a == 0) {
				pixels[i] = 0;
			} else {
				pixels[i] = (a << 24) | (Math.min(255, ((pixels[i] >> 16) & 0xFF) * 255 / a) << 16)
						| (Math.min(255, ((pixels[i] >> 8) & 0xFF) * 255 / a) << 8) | Math.min(255, (pixels[i] & 0xFF) * 255 / a);
			}
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}
}
