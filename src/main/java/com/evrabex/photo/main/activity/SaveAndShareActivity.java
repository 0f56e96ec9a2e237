/*
 * Reads the collage's path from the intent and shows it, decoded at screen size, in a vertical
 * layout. The image takes all the space above a full-width Share button. A tap on that button
 * offers the same file to other apps through a chooser.
 */
package com.evrabex.photo.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import java.io.File;

import photolib.editor.core.collage.common.util.BitmapUtils;

/**
 * Shows the saved collage whose file path is the extra KEY_CHOOSE, with a Share button that sends
 * the file as image/jpeg. Without a path there is nothing to show and the screen closes.
 */
public class SaveAndShareActivity extends FragmentActivity {
    public String path;
    public ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.path = getIntent().getStringExtra("KEY_CHOOSE");
        // Returns at once, so no layout is built and nothing is decoded.
        if (this.path == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        this.imageView = new ImageView(this);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Decoded no larger than the screen's longer side.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // On a 1080 x 2340 screen, for example, the limit is 2340.
        this.imageView.setImageBitmap(BitmapUtils.decodeFile(this.path, Math.max(metrics.widthPixels, metrics.heightPixels), false));
        // A height of 0 with weight 1 gives the image whatever space the button leaves.
        root.addView(this.imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        Button share = new Button(this);
        share.setText("Share");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                // A file Uri of the path read in onCreate.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SaveAndShareActivity.this.path)));
                // The chooser asks for the target app on every share.
                startActivity(Intent.createChooser(intent, "Share"));
            }
        });
        root.addView(share, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Set after both children are added, so the screen appears complete.
        setContentView(root);
    }
}
