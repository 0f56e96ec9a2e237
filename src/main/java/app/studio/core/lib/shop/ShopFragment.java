/*
 * Builds the sticker list from two sources, the asset folder first and then the downloaded files,
 * and shows it in a four-column grid through StickerAdapter. The list is shared: its order is the
 * grid position that indexOf, select and the adapter all use. refresh rebuilds the list and needs
 * an attached fragment. Cell taps and addSticker both end in select, which scrolls to the sticker
 * and hands it to the host activity.
 */
package app.studio.core.lib.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.studio.core.lib.collage.graphics.io.BitmapLoader;
import app.studio.core.lib.collage.sticker.StickerClickListener;
import app.studio.core.lib.collage.sticker.StickerItem;
import brush.ui.StickerListManager;
import studio.photo.core.ui.collage.util.AppState;

/**
 * The sticker grid: the stickers in assets/stickers/ (type 0), then the downloaded ones in the
 * app's files folder under stickers/ (type 2), each by file name in name order. A tap hands the
 * sticker to the host activity, which must be a StickerClickListener. It also starts loading the
 * sticker-shop catalogue (AppState.loadShopConfig).
 */
public class ShopFragment extends Fragment implements StickerListManager {
    /**
     * Relative to the assets root, and also the prefix of each asset sticker's path, e.g.
     * "stickers/star.png".
     */
    public static final String ASSET_FOLDER = "stickers";
    /**
     * Position in this list is the grid position; refresh clears and rebuilds it.
     */
    public ArrayList<StickerItem> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public StickerAdapter adapter = new StickerAdapter();

    // Downloaded stickers are kept here; the folder is created if missing.
    public static File getStickerDirectory(Context context) {
        File directory = new File(context.getFilesDir(), "stickers");
        directory.mkdirs();
        return directory;
    }

    // The shop's catalogue is fetched while the grid is in use, so the shop button finds it.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.loadShopConfig(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // refresh runs here because the fragment now has a context, so the grid is filled before
        // it is first shown.
        this.recyclerView = new RecyclerView(inflater.getContext());
        this.recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        this.recyclerView.setAdapter(this.adapter);
        refresh();
        return this.recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view is dropped; items stay, and select checks for null before scrolling.
        this.recyclerView = null;
    }

    @Override
    public int indexOf(String name) {
        // Linear scan where the first match wins: if an asset sticker and a downloaded file share
        // a name, the asset one is found, since assets are listed first.
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    // Does nothing before the fragment is attached, as there is no context to list from.
    @Override
    public void refresh() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Cleared first so that repeated refreshes do not list a sticker twice.
        this.items.clear();
        try {
            String[] assets = context.getAssets().list(ASSET_FOLDER);
            // String order is case-sensitive, so "B.png" comes before "a.png".
            Arrays.sort(assets);
            for (String asset : assets) {
                this.items.add(new StickerItem(0, ASSET_FOLDER + "/" + asset, null, asset));
            }
        } catch (IOException e) {
            // no asset stickers
        }
        // listFiles gives null when the folder cannot be read; then the grid holds only the asset
        // stickers.
        File[] files = getStickerDirectory(context).listFiles();
        if (files != null) {
            // All files share one folder, so sorting by path sorts them by file name.
            Arrays.sort(files);
            for (File file : files) {
                // Subfolders are skipped; only plain files become stickers.
                if (file.isFile()) {
                    this.items.add(new StickerItem(2, null, file.getAbsolutePath(), file.getName()));
                }
            }
        }
        // Notified once, after both sources are listed, so the grid never shows half a list.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void select(int position) {
        // This also catches the -1 from indexOf; with no listening host nothing happens, not even
        // a scroll.
        if (position < 0 || position >= this.items.size() || !(getActivity() instanceof StickerClickListener)) {
            return;
        }
        if (this.recyclerView != null) {
            this.recyclerView.scrollToPosition(position);
        }
        ((StickerClickListener) getActivity()).onStickerClick(this.items.get(position), position);
    }

    @Override
    public void addSticker(String name) {
        // Relists only when the name is missing, e.g. just after a download; if it is still
        // missing, select(-1) does nothing.
        if (indexOf(name) < 0) {
            refresh();
        }
        select(indexOf(name));
    }

    // 64 dp high cells, each showing its sticker fitted inside.
    public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return ShopFragment.this.items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Converts dp to pixels: at density 2 the padding is 12 px and the cell 128 px high.
            float density = parent.getResources().getDisplayMetrics().density;
            int padding = Math.round(6 * density);
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(64 * density)));
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The index is fixed at bind time; notifyDataSetChanged in refresh rebinds the cells,
            // so the index stays current.
            final int index = position;
            StickerItem item = ShopFragment.this.items.get(position);
            ImageView imageView = (ImageView) holder.itemView;
            // The thumbnail is decoded at the cell height, not at full size.
            int size = Math.round(64 * imageView.getResources().getDisplayMetrics().density);
            // Type 0 is read from the assets; any other type is read from its file.
            imageView.setImageBitmap(item.getType() == 0 ? BitmapLoader.fromAsset(imageView.getContext(), item.assetPath, size)
                    : BitmapLoader.fromFile(item.filePath, size));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(index);
                }
            });
        }
    }
}
