package com.evrabex.photo.main.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import studio.photo.core.ui.collage.util.AppState;

/**
 * The sticker shop, started for result 2311 with the extra is_frame_shop (false: sticker packs).
 * It lists the packs of AppState.shopConfig by name.
 */
public class ShopActivity extends FragmentActivity {
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listView = new ListView(this);
        ArrayList<String> items = new ArrayList<>();
        if (AppState.shopConfig != null && AppState.shopConfig.getItems() != null) {
            items = AppState.shopConfig.getItems();
        }
        this.listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        setContentView(this.listView);
    }
}
