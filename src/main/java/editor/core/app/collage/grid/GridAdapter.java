package editor.core.app.collage.grid;

import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A strip of icons, one per drawable id in currentTemplate; a tap selects the icon and reports
 * its position. Each icon lies on a defaultColor background, the selected one on pressedColor,
 * which shows in the 4 dp frame and through the icon's transparent parts. Pattern icons
 * (isPattern true) are tiled over the item instead of drawn once. showSelection false keeps every
 * item on defaultColor.
 */
public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
    public int[] currentTemplate;
    public OnGridItemClickListener listener;
    public int defaultColor;
    public int pressedColor;
    public boolean isPattern;
    public boolean showSelection;
    public int selectedPosition = 0;

    public interface OnGridItemClickListener {
        void onItemClick(int position);
    }

    public GridAdapter(int[] icons, OnGridItemClickListener listener, int defaultColor, int pressedColor,
                       boolean isPattern, boolean showSelection) {
        this.currentTemplate = icons;
        this.listener = listener;
        this.defaultColor = defaultColor;
        this.pressedColor = pressedColor;
        this.isPattern = isPattern;
        this.showSelection = showSelection;
    }

    public void setTemplate(int[] icons) {
        this.currentTemplate = icons;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.currentTemplate == null ? 0 : this.currentTemplate.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Items are 56 dp squares with a 4 dp gap on each side.
        float density = parent.getResources().getDisplayMetrics().density;
        int side = Math.round(56 * density);
        int gap = Math.round(4 * density);
        ImageView imageView = new ImageView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(side, side);
        params.setMargins(gap, gap, gap, gap);
        imageView.setLayoutParams(params);
        imageView.setPadding(gap, gap, gap, gap);
        imageView.setScaleType(this.isPattern ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int index = position;
        ImageView imageView = (ImageView) holder.itemView;
        int color = this.showSelection && position == this.selectedPosition ? this.pressedColor : this.defaultColor;
        if (this.isPattern) {
            BitmapDrawable tile = new BitmapDrawable(imageView.getResources(),
                    BitmapFactory.decodeResource(imageView.getResources(), this.currentTemplate[position]));
            tile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            imageView.setImageDrawable(tile);
        } else {
            imageView.setImageResource(this.currentTemplate[position]);
        }
        imageView.setBackgroundColor(color);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GridAdapter.this.selectedPosition = index;
                if (GridAdapter.this.listener != null) {
                    GridAdapter.this.listener.onItemClick(index);
                }
                refresh();
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
