/*
 * Shows a list of ColorItem entries as swatch views built in code, with no layout file. Each bind
 * builds a fresh rounded drawable from the item's colour code and its selected flag. The picked
 * state lives only in the items' selected flags; a tap rewrites all of them, rebinds every row,
 * then passes the position to the listener.
 */
package photo.sticker.app.ui.color.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import photo.sticker.app.listener.ColorPickListener;
import photo.sticker.app.model.ColorItem;

import java.util.ArrayList;

/**
 * Shows each colour as a square swatch. Tapping one marks it picked and tells the listener its
 * position.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    /**
     * The list is kept, not copied, so tapping changes the selected flags in the caller's own
     * items.
     */
    public ArrayList<ColorItem> colors;
    public Context context;
    public ColorPickListener listener;

    public ColorAdapter(ArrayList<ColorItem> colors, Context context, ColorPickListener listener) {
        this.colors = colors;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SquareView view = new SquareView(this.context);
        // Each side gets a 4 dp margin, so neighbouring swatches are 8 dp apart.
        int margin = dp(this.context, 4);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ColorItem item = this.colors.get(position);
        GradientDrawable swatch = new GradientDrawable();
        // Color.parseColor throws IllegalArgumentException for a code it cannot read, and the bind
        // does not catch it.
        swatch.setColor(Color.parseColor(item.getColorCode()));
        swatch.setCornerRadius(dp(this.context, 4));
        // The picked colour gets a thick light frame, the others a thin grey one.
        if (item.selected) {
            swatch.setStroke(dp(this.context, 3), 0xFFE0E0E0);
        } else {
            swatch.setStroke(dp(this.context, 1), 0xFF757575);
        }
        holder.itemView.setBackground(swatch);
        holder.itemView.setContentDescription(item.getColorCode());
    }

    @Override
    public int getItemCount() {
        return this.colors.size();
    }

    /**
     * Converts dp to pixels, rounded. Example: at density 2.75, dp(context, 4) is 11.
     */
    public static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int position = getBindingAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // After this loop exactly the tapped item is selected, and any earlier pick is
                    // cleared.
                    for (int i = 0; i < colors.size(); i++) {
                        colors.get(i).selected = i == position;
                    }
                    notifyDataSetChanged();
                    // By the time the listener runs, the flags are already updated and the rows
                    // are queued for rebinding.
                    if (listener != null) {
                        listener.onColorPicked(position);
                    }
                }
            });
        }
    }

    /**
     * A square as large as the list allows: the height of a horizontal list, the column width of a
     * vertical grid, or 40 dp where nothing bounds it.
     */
    public static class SquareView extends View {

        public SquareView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // EXACTLY and AT_MOST both cap the side, so the square takes the smaller bounded side.
            // Example: an AT_MOST 1080 width and an EXACTLY 120 height give 120x120.
            int side = Integer.MAX_VALUE;
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                side = Math.min(side, MeasureSpec.getSize(widthMeasureSpec));
            }
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                side = Math.min(side, MeasureSpec.getSize(heightMeasureSpec));
            }
            // Neither side is bounded here.
            if (side == Integer.MAX_VALUE) {
                side = dp(getContext(), 40);
            }
            setMeasuredDimension(side, side);
        }
    }
}
