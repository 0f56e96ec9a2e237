/*
 * Hosts a painting editor over a bitmap. onCreateView binds the views, builds all listeners, wraps
 * a resized copy of sourceBitmap in a BrushView, loads the color palette and the brush folders
 * from assets, and then starts in bitmap-brush mode. Five tabs switch the BrushView mode and swap
 * which listener pair drives the two shared size and alpha seek bars; tab 1 instead shows a
 * separate eraser panel with its own bar. While a bar is being dragged, a circle preview is added
 * to brushContainer, and it is removed when the drag stops. Callers set the bitmap and the
 * listener through the setters before the view is created.
 */
package brush.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import filter.selfie.camera.photo.stickers.R;
import photo.sticker.app.listener.ColorPickListener;
import photo.sticker.app.model.ColorItem;
import photo.sticker.app.ui.adapter.BrushAdapter;
import photo.sticker.app.ui.color.adapter.ColorAdapter;
import photo.sticker.app.ui.common.image.loader.BrushBitmapLoader;
import photo.sticker.app.ui.common.model.ItemView;
import photo.sticker.app.util.BitmapUtils;
import photo.sticker.app.util.TabConfig;
import photo.sticker.app.view.brush.BrushView;
import photo.sticker.app.view.font.FontManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BrushFragment extends Fragment {

    /**
     * Callback to the host: onSave receives whatever brushView.getSourceBitmap returns when save
     * is tapped.
     */
    public interface OnBrushActionListener {
        void onSave(Bitmap editedBitmap);
        void onBack();
    }

    public RelativeLayout brushContainer;
    public TabLayout tabLayout;
    public ImageButton backButton;
    public ImageButton saveButton;
    public RecyclerView brushList;
    public LinearLayout customBrushes;
    public LinearLayout eraserBrushes;
    public SeekBar sizeSeekBar;
    public SeekBar alphaSeekBar;
    public TextView sizeText;
    public TextView alphaText;
    public SeekBar eraserSizeSeekBar;
    public TextView eraserSizeText;
    public BrushAdapter brushAdapter;
    public ColorAdapter colorAdapter;
    public ArrayList<ItemView> brushItems;
    public String[] brushFolders;
    public BrushView brushView;
    public OnBrushActionListener listener;
    public Bitmap sourceBitmap;
    public ImageView circleView;
    public List<ColorItem> colorList;
    public FrameLayout pipHeaderFrame;
    public ColorPickListener colorPickListener;
    public int screenWidth;
    public int screenHeight;
    public int bitmapWidth;
    public int bitmapHeight;
    public float scale;
    public float translateX;
    public float translateY;
    public int viewHeight;
    public BrushView.BrushViewListener brushListener;
    public SeekBar.OnSeekBarChangeListener bitmapSizeListener;
    public SeekBar.OnSeekBarChangeListener bitmapAlphaListener;
    public SeekBar.OnSeekBarChangeListener solidSizeListener;
    public SeekBar.OnSeekBarChangeListener solidAlphaListener;
    public SeekBar.OnSeekBarChangeListener textureSizeListener;
    public SeekBar.OnSeekBarChangeListener textureAlphaListener;
    public SeekBar.OnSeekBarChangeListener blurSizeListener;
    public SeekBar.OnSeekBarChangeListener blurAlphaListener;
    /**
     * Indexed by tab position when a tab is selected or unselected.
     */
    public int[] selectedTabIcons = TabConfig.BRUSH_SELECTED;
    public int[] unselectedTabIcons = TabConfig.BRUSH_UNSELECTED;
    /**
     * Handed to BrushView in initBrushView. updateMatrix later rewrites this same object with
     * reset and post calls rather than passing a new one.
     */
    public Matrix drawMatrix = new Matrix();
    /**
     * Gates the global layout listener so the fit math runs on the first layout pass only.
     */
    public boolean firstLayout = true;
    /**
     * Cleared by the first onProgressChanged from the eraser bar, which therefore shows no cursor
     * preview.
     */
    public boolean skipFirstProgress = true;
    /**
     * Stays 0 until the user moves the bitmap size bar; brush switches reapply it only when it is
     * positive.
     */
    public int brushSizeValue = 0;

    /**
     * The arguments bundle is empty; the bitmap and the listener arrive through setSourceBitmap
     * and setListener.
     */
    public static BrushFragment newInstance() {
        BrushFragment fragment = new BrushFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * initBrushView reads this field, so it must be set before onCreateView runs.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    public void setListener(OnBrushActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: bindViews supplies the screen size, the container and
        // colorList; initListeners must precede initBrushView and setupColorPalette, which hand
        // those listeners on; and the palette and the brush list both call into brushView.
        View view = inflater.inflate(R.layout.fragment_brushes, container, false);
        bindViews(view);
        initListeners();
        initBrushView();
        setupColorPalette();
        setupBrushList();
        setupButtons();
        // Mode 1 matches tab 0, which setupTabs shows as selected.
        brushView.setMode(1);
        sizeSeekBar.setOnSeekBarChangeListener(bitmapSizeListener);
        alphaSeekBar.setOnSeekBarChangeListener(bitmapAlphaListener);
        sizeText.setText(brushView.getSizeBitmap() + "");
        alphaText.setText(brushView.getAlphaPaint() + "");
        // bitmapSizeListener and bitmapAlphaListener ignore changes that are not fromUser, so
        // these setProgress calls only move the thumbs without writing back to brushView.
        sizeSeekBar.setProgress(brushView.getSizeBitmap());
        alphaSeekBar.setProgress(brushView.getAlphaPaint());
        return view;
    }

    public void bindViews(View view) {
        TextView pipTitleText = view.findViewById(R.id.textView_header);
        pipTitleText.setTypeface(FontManager.getInstance().typeface);

        brushContainer = view.findViewById(R.id.linear_brushes);
        tabLayout = view.findViewById(R.id.tablayout_brushes);
        brushList = view.findViewById(R.id.listBrushes);
        customBrushes = view.findViewById(R.id.custom_brushes);
        eraserBrushes = view.findViewById(R.id.eraser_brushes);
        backButton = view.findViewById(R.id.btnBack_brush);
        pipHeaderFrame = view.findViewById(R.id.pip_header_cut);
        sizeSeekBar = view.findViewById(R.id.sizeBitmap);
        eraserSizeSeekBar = view.findViewById(R.id.sizeEraser);
        alphaSeekBar = view.findViewById(R.id.alphaBitmap);
        eraserSizeText = view.findViewById(R.id.txtEraser);
        alphaText = view.findViewById(R.id.txtAlpha);
        sizeText = view.findViewById(R.id.txtSizeBitmap);
        // Set before the eraser listener is attached further down, so this initial progress does
        // not trigger saveSize or setStrokeWidth.
        eraserSizeText.setText(getStoredSize() + "");
        eraserSizeSeekBar.setProgress(getStoredSize());
        saveButton = view.findViewById(R.id.btnSave_brush);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        circleView = view.findViewById(R.id.imvCircle);
        colorList = new ArrayList<>();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabReselected(TabLayout.Tab tab) {
            }
            
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setIcon(unselectedTabIcons[tab.getPosition()]);
            }
            
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setIcon(selectedTabIcons[tab.getPosition()]);
                // Cases 0 and 1 return early and skip the shared setProgress sync at the end.
                // Cases 2 to 4 break so that the bars pick up the solid stroke width and the paint
                // alpha.
                switch (tab.getPosition()) {
                    case 0:
                        showBrushList();
                        if (brushView != null) {
                            brushView.setEraserMode(false);
                        }
                        // Bitmap mode shows the brush thumbnails; modes 2 to 4 put colorAdapter in
                        // the same RecyclerView.
                        brushList.setAdapter(brushAdapter);
                        brushView.setMode(1);
                        sizeSeekBar.setOnSeekBarChangeListener(bitmapSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(bitmapAlphaListener);
                        sizeText.setText(brushView.getSizeBitmap() + "");
                        alphaText.setText(brushView.getAlphaPaint() + "");
                        return;

                    case 1:
                        showEraserPanel();
                        // Only the eraser flag changes; the BrushView mode stays at whatever the
                        // previous tab set.
                        brushView.setEraserMode(true);
                        return;

                    case 2:
                        showBrushList();
                        brushView.setMode(2);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(solidSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(solidAlphaListener);
                        sizeText.setText((int) brushView.getStrokeWidthSolid() + "");
                        alphaText.setText(brushView.getAlphaPaint() + "");
                        break;
                        
                    case 3:
                        showBrushList();
                        brushView.setMode(3);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(textureSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(textureAlphaListener);
                        sizeText.setText((int) brushView.getStrokeWidthSolid() + "");
                        alphaText.setText(brushView.getAlphaPaint() + "");
                        break;
                        
                    // The blur tab's alpha bar drives the blur radius through blurAlphaListener,
                    // although the label shown here is still the paint alpha.
                    case 4:
                        showBrushList();
                        brushView.setMode(4);
                        brushView.setEraserMode(false);
                        brushList.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(blurSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(blurAlphaListener);
                        sizeText.setText((int) brushView.getStrokeWidthSolid() + "");
                        alphaText.setText(brushView.getAlphaPaint() + "");
                        break;

                    default:
                        return;
                }
                // These programmatic changes arrive with fromUser false, so the newly attached
                // listeners do not echo them back into brushView.
                sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                alphaSeekBar.setProgress(brushView.getAlphaPaint());
            }
        });
        // Both icon arrays are indexed 0 to 4 here and in the tab callbacks, so each needs at
        // least five entries.
        TabConfig.setupTabs(unselectedTabIcons, selectedTabIcons, tabLayout);
        // Assumes setupTabs has created at least five tabs; getTabAt returns null for a missing
        // position.
        tabLayout.getTabAt(0).setIcon(selectedTabIcons[0]);
        tabLayout.getTabAt(1).setIcon(unselectedTabIcons[1]);
        tabLayout.getTabAt(2).setIcon(unselectedTabIcons[2]);
        tabLayout.getTabAt(3).setIcon(unselectedTabIcons[3]);
        tabLayout.getTabAt(4).setIcon(unselectedTabIcons[4]);
        eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Unlike the shared bars, this listener does not check fromUser, so the setProgress in
            // showEraserPanel also updates the stroke width and the stored size whenever the value
            // changes.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraserSizeText.setText(progress + "");
                brushView.setStrokeWidth(progress);
                // Persisting on every change makes getStoredSize return the latest eraser size to
                // showEraserPanel and loadBrushBitmaps.
                saveSize(progress);
                // No cursor preview for the very first progress change
                if (!skipFirstProgress) {
                    // The stored alpha is 0 to 255 and the cursor takes the bar's 0 to 100.
                    refreshCursor(progress, Math.round(readStoredAlpha() / 2.55f));
                } else {
                    skipFirstProgress = false;
                }
            }
            
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Has the same effect as removeCursor: the preview exists only while the thumb is
                // held.
                brushContainer.removeView(circleView);
            }
        });
        // Global layout callbacks fire on every layout pass and this listener is never removed, so
        // the firstLayout flag is what limits the work to a single run.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Fit the bitmap into the space left by header, list and tabs, once after the first layout
                if (firstLayout) {
                    // viewHeight is the screen height minus the header, the list and the tabs. For
                    // example, 2000 − 150 − 200 − 150 gives 1500.
                    viewHeight = screenHeight - pipHeaderFrame.getHeight() - brushList.getHeight() - tabLayout.getHeight();
                    // With bitmapHeight 2000 and viewHeight 1500, scale is 0.75.
                    scale = (float) viewHeight / bitmapHeight;
                    // Centers the scaled width. For example, (1080 − 1080 × 0.75) / 2 gives 135.
                    translateX = (screenWidth - bitmapWidth * scale) / 2.0f;
                    // Uses the unscaled height, because updateMatrix applies this offset only when
                    // the bitmap already fits. For example, (1500 − 1200) / 2 gives 150.
                    translateY = ((float) screenHeight - pipHeaderFrame.getHeight() - brushList.getHeight() - tabLayout.getHeight() - bitmapHeight) / 2.0f;
                    updateMatrix();
                    firstLayout = false;
                }
            }
        });
    }

    public final void initBrushView() {
        // From here on, sourceBitmap holds the result of BitmapUtils.resizeBitmap for the screen's
        // pixel size, and its dimensions feed the layout math.
        sourceBitmap = BitmapUtils.resizeBitmap(sourceBitmap, screenWidth, screenHeight);
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        brushView = new BrushView(getContext(), sourceBitmap);
        brushView.setOnBrushListener(brushListener);
        brushView.setMatrix(drawMatrix);
        // The BrushView is added after the inflated children, so it is the last child of
        // brushContainer until the cursor preview is added.
        brushContainer.addView(brushView);
    }

    public final void initListeners() {
        // Every listener object is built here up front, so the tab switch can reattach them later
        // without creating new ones.
        brushListener = new BrushView.BrushViewListener() {
            public void onBrushUpdated() {
            }
        };
        colorPickListener = new ColorPickListener() {
            // position indexes colorList, the same list that loadColors filled and passed to
            // ColorAdapter. Color.parseColor throws IllegalArgumentException for a code it cannot
            // parse.
            public void onColorPicked(int position) {
                showBrushList();
                int color = Color.parseColor(colorList.get(position).getColorCode());
                brushView.setColor(color);
            }
        };
        bitmapSizeListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Saved so that onItemClick can carry this size over to a newly picked brush.
                    brushSizeValue = progress;
                    sizeText.setText(progress + "");
                    brushView.setSizeBitmap(brushSizeValue);
                    refreshCursor(brushSizeValue, brushView.getAlphaPaint());
                }
            }
            
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            public void onStopTrackingTouch(SeekBar seekBar) {
                removeCursor();
            }
        };
        bitmapAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Bar progress is scaled to the paint's 0 to 255 range: 100 becomes 255 and 50
                    // becomes 127.5.
                    brushView.setAlphaPaint(progress * 2.55f);
                    alphaText.setText(progress + "");
                    refreshCursor(brushView.getSizeBitmap(), brushView.getAlphaPaint());
                }
            }
            
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            public void onStopTrackingTouch(SeekBar seekBar) {
                removeCursor();
            }
        };
        // The solid, texture and blur size listeners have the same body: each sets the solid
        // stroke width and previews the circle at that width.
        solidSizeListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    refreshCursor((int) brushView.getStrokeWidthSolid(), brushView.getAlphaPaint());
                }
            }
            
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            public void onStopTrackingTouch(SeekBar seekBar) {
                removeCursor();
            }
        };
        solidAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    brushView.setAlphaPaint(progress * 2.55f);
                    alphaText.setText(progress + "");
                    refreshCursor((int) brushView.getStrokeWidthSolid(), brushView.getAlphaPaint());
                }
            }
            
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            public void onStopTrackingTouch(SeekBar seekBar) {
                removeCursor();
            }
        };
        textureSizeListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    refreshCursor((int) brushView.getStrokeWidthSolid(), brushView.getAlphaPaint());
                }
            }
            
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            public void onStopTrackingTouch(SeekBar seekBar) {
                removeCursor();
            }
        };
        textureAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    brushView.setAlphaPaint(progress * 2.55f);
                    alphaText.setText(progress + "");
                    refreshCursor((int) brushView.getStrokeWidthSolid(), brushView.getAlphaPaint());
                }
            }
            
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            public void onStopTrackingTouch(SeekBar seekBar) {
                removeCursor();
            }
        };
        blurSizeListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    refreshCursor((int) brushView.getStrokeWidthSolid(), brushView.getAlphaPaint());
                }
            }
            
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            public void onStopTrackingTouch(SeekBar seekBar) {
                removeCursor();
            }
        };
        blurAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The progress value goes into the blur radius unscaled; the preview circle
                    // still takes its alpha from the paint alpha.
                    brushView.setBlurRadiusLight(progress);
                    alphaText.setText(progress + "");
                    refreshCursor((int) brushView.getStrokeWidthSolid(), brushView.getAlphaPaint());
                }
            }
            
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            public void onStopTrackingTouch(SeekBar seekBar) {
                removeCursor();
            }
        };
    }

    public final void setupButtons() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The host receives whatever bitmap the BrushView returns after the user has
                // drawn.
                Bitmap editedBitmap = brushView.getSourceBitmap();
                listener.onSave(editedBitmap);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // listener is cleared in onDetach, so these clicks rely on the host having called
                // setListener while the fragment was attached.
                listener.onBack();
            }
        });
    }

    public final void setupColorPalette() {
        // The cast holds because loadColors returns colorList, which bindViews created as an
        // ArrayList.
        colorAdapter = new ColorAdapter((ArrayList<ColorItem>) loadColors(), getContext(), colorPickListener);
        // With an empty color array, the BrushView keeps its own starting color.
        if (colorList.size() > 0) {
            int color = Color.parseColor(colorList.get(0).getColorCode());
            brushView.setColor(color);
        }
    }

    /**
     * Preselects the first brush folder and loads every asset file in it as a stroke bitmap. It
     * then applies the stored eraser size and the stored bitmap width, each defaulting to 50.
     * brushFolders must already be filled by loadBrushItems.
     */
    public final void loadBrushBitmaps() {
        brushAdapter.setSelectedPosition(0);
        List<Bitmap> bitmaps = new ArrayList<>();
        try {
            String[] files = getActivity().getAssets().list("brushes/" + brushFolders[0]);
            for (int i = 0; i < files.length; i++) {
                ItemView item = new ItemView(-1, "brushes/" + brushFolders[0] + "/" + files[i]);
                // Each file's bitmap is decoded through BrushBitmapLoader and collected in folder
                // listing order.
                bitmaps.add(BrushBitmapLoader.loadBitmap(getContext(), item.path, -1));
            }
            brushView.setBitmaps(bitmaps);
            brushView.setStrokeWidth(getStoredSize());
            brushView.setSizeBitmap(getStoredWidth());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setupBrushList() {
        List<ItemView> items = loadBrushItems();
        brushAdapter = new BrushAdapter(items, getContext(), R.layout.item_brush);
        brushAdapter.setTitleVisible(false);
        brushAdapter.setBorderVisible(false);
        brushAdapter.setOnItemClickListener(new BrushAdapter.OnItemClickListener() {
            // position indexes brushFolders directly, so the adapter's items are assumed to line
            // up one to one with the folder array.
            public void onItemClick(ItemView item, int position) {
                brushAdapter.setSelectedPosition(position);
                List<Bitmap> bitmaps = new ArrayList<>();
                try {
                    String[] files = getActivity().getAssets().list("brushes/" + brushFolders[position]);
                    for (int i = 0; i < files.length; i++) {
                        ItemView fileItem = new ItemView(-1, "brushes/" + brushFolders[position] + "/" + files[i]);
                        bitmaps.add(BrushBitmapLoader.loadBitmap(getContext(), fileItem.path, -1));
                    }
                    brushView.setBitmaps(bitmaps);
                    // If the user has not yet moved the size bar, the new brush keeps the
                    // BrushView's current bitmap size.
                    if (brushSizeValue > 0) {
                        brushView.setSizeBitmap(brushSizeValue);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushList.setLayoutManager(layoutManager);
        brushList.setAdapter(brushAdapter);
        // Runs after brushAdapter exists, because loadBrushBitmaps marks its first item as
        // selected.
        loadBrushBitmaps();
        brushList.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Also turns the eraser off, so a color pick or a switch to tab 0 always leaves erase mode.
     */
    public void showBrushList() {
        brushList.setVisibility(View.VISIBLE);
        customBrushes.setVisibility(View.VISIBLE);
        eraserBrushes.setVisibility(View.INVISIBLE);
        brushView.setEraserMode(false);
    }

    /**
     * The stored size is reread each time the panel opens; if it differs from the bar, setProgress
     * triggers the eraser listener.
     */
    public void showEraserPanel() {
        eraserSizeText.setText(getStoredSize() + "");
        eraserSizeSeekBar.setProgress(getStoredSize());
        brushList.setVisibility(View.INVISIBLE);
        customBrushes.setVisibility(View.INVISIBLE);
        eraserBrushes.setVisibility(View.VISIBLE);
    }

    /**
     * A bitmap taller than viewHeight is scaled down and centered horizontally. A shorter one is
     * only shifted down by translateY, without scaling or horizontal centering. For example, 2000
     * against 1500 gives scale 0.75 and shift 135; 1200 against 1500 gives a downward shift of
     * 150.
     */
    public final void updateMatrix() {
        drawMatrix.reset();
        if (bitmapHeight > viewHeight) {
            drawMatrix.postScale(scale, scale);
            drawMatrix.postTranslate(translateX, 0.0f);
            return;
        }
        drawMatrix.postTranslate(0.0f, translateY);
    }

    /**
     * Appends to colorList instead of replacing it, so a second call would add every color again.
     */
    public final List<ColorItem> loadColors() {
        String[] colors = getResources().getStringArray(R.array.list_colors);
        for (int i = 0; i < colors.length; i++) {
            colorList.add(new ColorItem(colors[i], false));
        }
        return colorList;
    }

    /**
     * Scans the asset folder "brushes" and makes one item for each subfolder, using its first
     * listed file as the thumbnail and type 3.
     */
    public final List<ItemView> loadBrushItems() {
        brushItems = new ArrayList<>();
        try {
            brushFolders = getActivity().getAssets().list("brushes");
            if (!(brushFolders == null || brushFolders.length <= 0)) {
                for (int i = 0; i < brushFolders.length; i++) {
                    try {
                        // An empty subfolder makes the [0] index throw
                        // ArrayIndexOutOfBoundsException. The inner IOException catch does not
                        // handle it, so the outer catch ends the scan and returns the items
                        // gathered so far.
                        ItemView item = new ItemView(-1, "brushes/" + brushFolders[i] + "/" + getActivity().getAssets().list("brushes/" + brushFolders[i])[0]);
                        item.setType(3);
                        brushItems.add(item);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
        return brushItems;
    }

    /**
     * Same effect as the back button, for callers outside the fragment.
     */
    public void goBack() {
        listener.onBack();
    }

    /**
     * Removes the preview only if it is currently attached, so it can be called at any time.
     */
    public final void removeCursor() {
        for (int i = 0; i < brushContainer.getChildCount(); i++) {
            View childAt = brushContainer.getChildAt(i);
            if (childAt == circleView) {
                brushContainer.removeView(childAt);
            }
        }
    }

    /**
     * Draws a filled circle with the paint's default color and the given alpha, centered on a
     * bitmap padded by 10 pixels. Diameters under 5 are raised to 5. For example, a diameter of 40
     * gives a 50 by 50 bitmap with a radius of 20 at (25, 25).
     */
    public Bitmap createCircleBitmap(int diameter, int alpha) {
        if (diameter < 5) {
            diameter = 5;
        }
        Bitmap bitmap = Bitmap.createBitmap(diameter + 10, diameter + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        paint.setStrokeWidth(5.0f);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f, diameter / 2.0f, paint);
        return bitmap;
    }

    public final void refreshCursor(int size, int alpha) {
        // Removed first because a View that already has a parent cannot be added again; addView
        // would throw IllegalStateException.
        brushContainer.removeView(circleView);
        // alpha is treated as 0 to 100 and cast down after scaling: 100 becomes 255 and 40 becomes
        // 102.
        Bitmap bitmap = createCircleBitmap(size, (int) (alpha * 2.55f));
        circleView.setImageBitmap(bitmap);
        // Added last, so the preview draws above the BrushView.
        brushContainer.addView(circleView);
    }

    public final int readStoredAlpha() {
        // Defaults to 255 when nothing is stored; onDestroy writes 255 back.
        return getContext().getSharedPreferences("alpha", Context.MODE_PRIVATE).getInt("alpha", 255);
    }

    public final int getStoredSize() {
        // The eraser size is stored in the "setting" file and defaults to 50.
        return getContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("size", 50);
    }

    public final int getStoredWidth() {
        return getContext().getSharedPreferences("brush", Context.MODE_PRIVATE).getInt("width", 50);
    }

    public final void saveAlpha(int alpha) {
        SharedPreferences.Editor prefs = getContext().getSharedPreferences("alpha", Context.MODE_PRIVATE).edit();
        prefs.putInt("alpha", alpha);
        // apply writes the value asynchronously, but later reads in this process already see it.
        prefs.apply();
    }

    public final void saveSize(int size) {
        SharedPreferences.Editor prefs = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        prefs.putInt("size", size);
        prefs.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the stored alpha, so the next readStoredAlpha returns 255.
        saveAlpha(255);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so that the detached fragment no longer calls into it.
        listener = null;
    }
}
