package app.studio.core.lib.collage.sticker;

import android.view.View;
import android.widget.FrameLayout;

import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;

/**
 * Makes the listener that keeps one decorate view of a container selected at a time.
 */
public class SelectionListenerFactory {

	// when a view of the container is selected, every other selected decorate view there is deselected
	public static DecorateView.OnSelectedListener create(final FrameLayout container) {
		return new DecorateView.OnSelectedListener() {
			@Override
			public void onSelected(DecorateView view) {
				if (container == null) {
					return;
				}
				for (int i = 0; i < container.getChildCount(); i++) {
					View child = container.getChildAt(i);
					if (child != view && child instanceof DecorateView && ((DecorateView) child).viewSelected) {
						((DecorateView) child).setViewSelected(false);
					}
				}
			}
		};
	}
}
