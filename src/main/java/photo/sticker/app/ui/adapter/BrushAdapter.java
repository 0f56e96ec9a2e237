/*
 * Binds a list of ItemView entries to inflated rows. Each row's thumbnail is decoded from the
 * assets on every bind, and the title comes from the asset path. Selection is held only as a row
 * position; a tap hands the tapped item and its position to the click listener, and the host
 * decides whether to call setSelectedPosition.
 */
package photo.sticker.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import filter.selfie.camera.photo.stickers.R;
import photo.sticker.app.ui.common.image.loader.BrushBitmapLoader;
import photo.sticker.app.ui.common.model.ItemView;

import java.io.IOException;
import java.util.List;

/**
 * Shows each brush by its thumbnail in the given row layout, which holds the views
 * brush_item_image, brush_item_title and brush_item_border. The selected row is shown selected;
 * with the border visible it is also framed.
 */
public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ItemView item, int position);
    }

    public List<ItemView> items;
    public Context context;
    public int layoutRes;
    public boolean titleVisible = true;
    public boolean borderVisible = true;
    /**
     * -1 matches no row position, so no row is framed or marked selected until a position is set.
     */
    public int selectedPosition = -1;
    public OnItemClickListener onItemClickListener;

    public BrushAdapter(List<ItemView> items, Context context, int layoutRes) {
        this.items = items;
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    public void setBorderVisible(boolean borderVisible) {
        this.borderVisible = borderVisible;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The adapter does not remember the old position, so every row is rebound; that clears the old
     * frame and draws the new one.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, since
        // RecyclerView attaches rows itself.
        return new ViewHolder(LayoutInflater.from(this.context).inflate(this.layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemView item = this.items.get(position);
        try {
            // The decode runs on the calling thread at the asset's full size on each bind. An
            // asset that fails to open leaves the row with no image rather than the image of a
            // recycled row.
            holder.image.setImageBitmap(BrushBitmapLoader.loadBitmap(this.context, item.path, -1));
        } catch (IOException e) {
            holder.image.setImageBitmap(null);
        }
        // The title is the brush folder's name: "brushes/round/1.png" is titled "round".
        String[] parts = item.path.split("/");
        // A path without "/" has only one part, so the whole path becomes the title.
        String title = parts.length > 1 ? parts[parts.length - 2] : item.path;
        holder.title.setText(title);
        holder.title.setVisibility(this.titleVisible ? View.VISIBLE : View.GONE);
        holder.image.setContentDescription(title);
        // INVISIBLE keeps the border's layout space, so showing the frame does not shift the row's
        // other views.
        holder.border.setVisibility(this.borderVisible && position == this.selectedPosition ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setSelected(position == this.selectedPosition);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public View border;

        public ViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.brush_item_image);
            this.title = itemView.findViewById(R.id.brush_item_title);
            this.border = itemView.findViewById(R.id.brush_item_border);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The position is read at tap time because the holder is reused for other
                    // rows. NO_POSITION occurs while the list has a pending update, and such a tap
                    // is dropped.
                    int position = getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                        onItemClickListener.onItemClick(items.get(position), position);
                    }
                }
            });
        }
    }
}
