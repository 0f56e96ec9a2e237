package studio.photo.core.ui.collage.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.evrabex.photo.main.collageFunction.colorpicker.ColorListPicker;
import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;

import java.io.Serializable;
import java.util.ArrayList;

import app.studio.core.lib.collage.sticker.SelectionListenerFactory;
import collage.core.app.lib.grid.text.TextData;
import collage.core.app.lib.grid.text.TextSticker;
import photolib.editor.core.collage.common.color.ColorPalette;
import photolib.editor.core.collage.common.color.OnColorChangedListener;

/**
 * The text overlay: a small editor (text field, colour row, OK) opened in a container of the
 * activity; OK adds the text as a TextSticker to the sticker container. The editor is found by its
 * tag, so any instance of this helper can close it. The texts are kept across a recreation through
 * saveState and restoreState.
 */
public class OverlayHelper {
	public static final String EDITOR_TAG = "overlay_text_editor";
	public static final String STATE_KEY = "overlay_text_data";
	// text size of a new text, in sp
	public static final float TEXT_SIZE = 32.0F;

	public void show(final FragmentActivity activity, final FrameLayout stickerContainer, int containerId) {
		ViewGroup container = activity.findViewById(containerId);
		if (container == null || container.findViewWithTag(EDITOR_TAG) != null) {
			return;
		}
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, activity.getResources().getDisplayMetrics());
		LinearLayout editor = new LinearLayout(activity);
		editor.setTag(EDITOR_TAG);
		editor.setOrientation(LinearLayout.VERTICAL);
		editor.setBackgroundColor(0xCC000000);
		editor.setPadding(padding, padding, padding, padding);
		// touches on the editor's background do not reach the views below
		editor.setClickable(true);
		final EditText editText = new EditText(activity);
		editText.setHint("Text");
		editText.setTextColor(Color.WHITE);
		editText.setHintTextColor(Color.GRAY);
		final ColorListPicker picker = new ColorListPicker(activity);
		picker.setColors(ColorPalette.colors);
		picker.setSelectedColor(Color.WHITE);
		picker.setOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				editText.setTextColor(color);
			}
		});
		Button okButton = new Button(activity);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String text = editText.getText().toString();
				if (text.trim().length() > 0) {
					float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
							activity.getResources().getDisplayMetrics());
					addText(activity, stickerContainer, new TextData(text, picker.selectedColor, size));
				}
				OverlayHelper.this.dismiss(activity);
			}
		});
		editor.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editor.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editor.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		container.addView(editor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		container.setVisibility(View.VISIBLE);
		container.bringToFront();
		editText.requestFocus();
	}

	public static void addText(FragmentActivity activity, FrameLayout stickerContainer, TextData data) {
		TextSticker sticker = new TextSticker(activity, data);
		sticker.setTextAndStickerSelectedListner(SelectionListenerFactory.create(stickerContainer));
		stickerContainer.addView(sticker);
	}

	// closes an open editor; true if there was one
	public boolean handleBack(FragmentActivity activity) {
		return dismiss(activity);
	}

	public boolean dismiss(FragmentActivity activity) {
		View editor = activity.getWindow().getDecorView().findViewWithTag(EDITOR_TAG);
		if (editor == null) {
			return false;
		}
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.hideSoftInputFromWindow(editor.getWindowToken(), 0);
		}
		((ViewGroup) editor.getParent()).removeView(editor);
		return true;
	}

	// deselects the selected decorate views of the frame; true if one was selected
	public static boolean dismissFrame(FrameLayout frame) {
		boolean any = false;
		for (int i = 0; i < frame.getChildCount(); i++) {
			View child = frame.getChildAt(i);
			if (child instanceof DecorateView && ((DecorateView) child).viewSelected) {
				((DecorateView) child).setViewSelected(false);
				any = true;
			}
		}
		return any;
	}

	// the last argument is not used (callers pass null)
	public void saveState(Bundle outState, FrameLayout stickerContainer, Object unused) {
		if (outState == null || stickerContainer == null) {
			return;
		}
		ArrayList<TextData> texts = new ArrayList<>();
		for (int i = 0; i < stickerContainer.getChildCount(); i++) {
			View child = stickerContainer.getChildAt(i);
			if (child instanceof TextSticker) {
				texts.add(((TextSticker) child).getTextData());
			}
		}
		outState.putSerializable(STATE_KEY, texts);
	}

	/**
	 * Adds the texts saved by saveState to the sticker container. Without a bundle (e.g. the call
	 * restoreState(activity, null, frame, id, null)) there is nothing to restore.
	 */
	@SuppressWarnings("unchecked")
	public void restoreState(FragmentActivity activity, Bundle savedState, FrameLayout stickerContainer, int containerId, Object unused) {
		if (savedState == null || stickerContainer == null) {
			return;
		}
		Serializable saved = savedState.getSerializable(STATE_KEY);
		if (!(saved instanceof ArrayList)) {
			return;
		}
		for (TextData data : (ArrayList<TextData>) saved) {
			addText(activity, stickerContainer, data);
		}
	}

	// draws the text as a TextSticker does, in the text's own coordinates, wrapped at width
	public static void drawText(Canvas canvas, TextData data, int width) {
		TextSticker.buildLayout(data, width).draw(canvas);
	}
}
