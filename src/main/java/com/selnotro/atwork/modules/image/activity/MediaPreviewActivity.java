/*
 * Builds a screen with an OK button above an ImageView and decodes the first file of the passed
 * media list into the ImageView. On OK it returns that file's path to the caller with RESULT_OK.
 */
package com.selnotro.atwork.modules.image.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.support.AtworkBaseActivity;

import java.util.List;

/**
 * Shows a picture just taken (image_select_list) before it is used; "OK" returns its path as
 * data_img_path.
 */
public class MediaPreviewActivity extends AtworkBaseActivity {

    public enum FromAction {
        CAMERA
    }

    public static Intent createIntent(Context context, FromAction fromAction) {
        Intent intent = new Intent(context, MediaPreviewActivity.class);
        intent.putExtra("from_action", fromAction);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<MediaItem> items = (List<MediaItem>) getIntent().getSerializableExtra("image_select_list");
        // Only the first item is shown. A missing or empty list leaves the path null and the
        // picture blank, and OK then returns a null path.
        final String path = null == items || items.isEmpty() ? null : items.get(0).filePath;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        ImageView imageView = new ImageView(this);
        // With no path the ImageView is left without a bitmap instead of decoding a null file.
        if (null != path) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        root.addView(done);
        root.addView(imageView);
        setContentView(root);
        done.setOnClickListener(v -> {
            // The listener uses the path captured in onCreate, so OK always returns the picture
            // that was shown.
            setResult(RESULT_OK, new Intent().putExtra("data_img_path", path));
            finish();
        });
    }
}
