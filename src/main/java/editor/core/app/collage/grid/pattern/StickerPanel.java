package editor.core.app.collage.grid.pattern;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import editor.core.app.collage.grid.GridAdapter;
import filter.selfie.camera.photo.stickers.R;
import photolib.editor.core.collage.common.color.ColorPalette;
import photolib.editor.core.collage.common.util.BitmapUtils;

/**
 * The background panel: a pattern list (adapter, shown in patternContainer) whose first item
 * opens the colour list (colorRecycler in colorContainer), and the user's own picked image.
 * The listener changes the collage background:
 * a pattern: onLoadStarted(), then onItemLoaded(pattern index, tile bitmap) to tile it;
 * a colour: onLoadStarted(), then onColorPicked(colour) to fill with it;
 * an own image: bitmap = the image, then onLoadFinished(image) to draw it (blurred).
 */
public class StickerPanel {
    // Item 0 opens the colour list; items 1 to 4 are the patterns 0 to 3.
    public static final int[] PATTERNS = {R.drawable.pattern_palette, R.drawable.pattern_1, R.drawable.pattern_2,
            R.drawable.pattern_3, R.drawable.pattern_4};

    public Activity activity;
    public StickerListener listener;
    public LinearLayout patternContainer;
    public LinearLayout colorContainer;
    public RecyclerView colorRecycler;
    public int color;
    public int displayHeight;
    public RecyclerView.Adapter<?> adapter;
    // The last own image loaded, the source of the image background.
    public Bitmap bitmap;

    public interface StickerListener {
        void onLoadStarted();

        void onItemLoaded(int index, Bitmap bitmap);

        void onLoadFinished(Bitmap bitmap);

        void onColorPicked(int color);
    }

    public StickerPanel(Activity activity, StickerListener listener, LinearLayout patternContainer,
                        LinearLayout colorContainer, RecyclerView colorRecycler, int color, int displayHeight) {
        this.activity = activity;
        this.listener = listener;
        this.patternContainer = patternContainer;
        this.colorContainer = colorContainer;
        this.colorRecycler = colorRecycler;
        this.color = color;
        this.displayHeight = displayHeight;
    }

    /**
     * Builds both lists. color is the items' backdrop; displayHeight caps the longer side of a
     * picked image; showSelection marks the picked pattern in the list.
     */
    public void setup(Activity activity, int color, int displayHeight, boolean showSelection) {
        this.activity = activity;
        this.color = color;
        this.displayHeight = displayHeight;
        this.adapter = new GridAdapter(PATTERNS, new GridAdapter.OnGridItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    showColorList(true);
                } else {
                    Bitmap tile = BitmapFactory.decodeResource(StickerPanel.this.activity.getResources(), PATTERNS[position]);
                    StickerPanel.this.listener.onLoadStarted();
                    StickerPanel.this.listener.onItemLoaded(position - 1, tile);
                }
            }
        }, color, color, true, showSelection);
        this.colorRecycler.setAdapter(new ColorListAdapter());
    }

    // The colour list takes the pattern list's place; the activity's hideColorContainer swaps back.
    public void showColorList(boolean show) {
        this.colorContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        this.patternContainer.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    // The panel is back on its pattern list when the picked image arrives.
    public void prepareImagePick() {
        showColorList(false);
    }

    /**
     * Decodes the image picked under request 244 (its Uri in data) and hands it to the listener.
     * A cancelled pick, a missing Uri or an unreadable image leaves the background as it was.
     */
    public void handleResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap picked = BitmapUtils.decodeUri(this.activity, data.getData(), this.displayHeight, false);
        if (picked != null) {
            this.bitmap = picked;
            this.listener.onLoadFinished(picked);
        }
    }

    // The panel opens no fragment or window of its own, so no panel is ever open to take the back
    // key.
    public static boolean hasOpenPanel(Activity activity) {
        return false;
    }

    // One 40 dp colour swatch per ColorPalette colour.
    public class ColorListAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
        @Override
        public int getItemCount() {
            return ColorPalette.colors.length;
        }

        @Override
        public GridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            float density = parent.getResources().getDisplayMetrics().density;
            int side = Math.round(40 * density);
            int gap = Math.round(4 * density);
            View swatch = new View(parent.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(side, side);
            params.setMargins(gap, gap, gap, gap);
            swatch.setLayoutParams(params);
            return new GridAdapter.ViewHolder(swatch);
        }

        @Override
        public void onBindViewHolder(GridAdapter.ViewHolder holder, int position) {
            final int swatchColor = ColorPalette.colors[position];
            holder.itemView.setBackgroundColor(swatchColor);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StickerPanel.this.listener.onLoadStarted();
                    StickerPanel.this.listener.onColorPicked(swatchColor);
                }
            });
        }
    }
}
