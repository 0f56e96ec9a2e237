package com.evrabex.photo.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.studio.core.lib.shop.ShopFragment;
import filter.selfie.camera.photo.stickers.R;
import studio.photo.core.ui.collage.util.AppState;

/**
 * The sticker shop, started for result 2311 with the extra is_frame_shop (false: sticker packs).
 * It lists the packs of AppState.shopConfig by name. A tap downloads the pack's stickers into the
 * sticker grid's folder and returns RESULT_OK with is_download_completed true and is_use_sticker,
 * the file name of the pack's first sticker. A pack already there is not downloaded again: the
 * result has is_download_completed false, so the host uses that sticker at once.
 */
public class ShopActivity extends FragmentActivity {
    public ListView listView;
    public boolean downloading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listView = new ListView(this);
        ArrayList<String> items = new ArrayList<>();
        if (AppState.shopConfig != null && AppState.shopConfig.getItems() != null) {
            items = AppState.shopConfig.getItems();
        }
        this.listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPackClick((String) parent.getItemAtPosition(position));
            }
        });
        setContentView(this.listView);
    }

    // One download at a time; taps during a download are ignored.
    public void onPackClick(String pack) {
        final AppState.ShopConfig config = AppState.shopConfig;
        final ArrayList<String> files = config.files.get(pack);
        final File directory = ShopFragment.getStickerDirectory(this);
        boolean downloaded = true;
        for (String file : files) {
            downloaded &= new File(directory, file).isFile();
        }
        if (downloaded) {
            finishWith(files.get(0), false);
            return;
        }
        if (this.downloading) {
            return;
        }
        this.downloading = true;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... params) {
                try {
                    for (String file : files) {
                        // fetched before the file is made, so a failed fetch leaves no empty file
                        byte[] bytes = config.download(file);
                        try (FileOutputStream out = new FileOutputStream(new File(directory, file))) {
                            out.write(bytes);
                        }
                    }
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean done) {
                ShopActivity.this.downloading = false;
                if (done) {
                    finishWith(files.get(0), true);
                } else {
                    Toast.makeText(ShopActivity.this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    public void finishWith(String sticker, boolean downloadCompleted) {
        Intent data = new Intent();
        data.putExtra("is_use_sticker", sticker);
        data.putExtra("is_download_completed", downloadCompleted);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
