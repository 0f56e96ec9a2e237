package studio.photo.core.ui.collage.sticker;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

/**
 * The popup layer over the sticker container. No popup is ever opened over it, so there is
 * nothing to close or to restore.
 */
public class PopupHelper {

	// true only when an open popup was closed
	public boolean dismiss() {
		return false;
	}

	public void restore(FragmentActivity activity, FrameLayout stickerContainer) {
	}
}
