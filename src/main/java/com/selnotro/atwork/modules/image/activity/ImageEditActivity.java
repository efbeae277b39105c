/*
 * Opens a single-fragment screen for editing one image. createIntent puts the MediaItem into the
 * intent as a serializable extra. onCreate reads it back, and createFragment passes it under the
 * same key to a new ImageEditFragment.
 */
package com.selnotro.atwork.modules.image.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.modules.image.viewer.ImageEditFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class ImageEditActivity extends SingleFragmentActivity {
    public static String EXTRA_DATA_IMAGE = "data_image";
    private ImageEditFragment editFragment = null;
    private MediaItem mediaItem;

    @Override
    public void changeStatusBar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so mediaItem is already set if the base class builds the
        // fragment during its own onCreate.
        mediaItem = (MediaItem) getIntent().getSerializableExtra(EXTRA_DATA_IMAGE);
        super.onCreate(savedInstanceState);
    }

    public static Intent createIntent(Context context, MediaItem mediaItem) {
        Intent intent = new Intent();
        intent.setClass(context, ImageEditActivity.class);
        intent.putExtra(EXTRA_DATA_IMAGE, mediaItem);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        Bundle bundle = new Bundle();
        // The same key is reused, so the fragment reads the item exactly as the intent carried it.
        bundle.putSerializable(EXTRA_DATA_IMAGE, mediaItem);
        editFragment = new ImageEditFragment();
        editFragment.setArguments(bundle);
        return editFragment;
    }
}
