/*
 * Reads a MediaItem from the fragment's arguments and shows its file at full size, with back and
 * done buttons in the title bar. Done sets an OK result carrying that same item under the same
 * key, then closes.
 */
package com.selnotro.atwork.modules.image.viewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.modules.image.activity.ImageEditActivity;
import com.selnotro.atwork.support.BaseFragment;

/**
 * Shows the picture picked for editing; "done" hands it back to the caller.
 */
public class ImageEditFragment extends BaseFragment {

    private MediaItem mMediaItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_image_edit, container, false);
    }

    @Override
    protected void initViews(View view) {
        // The item may be missing; the image is then not loaded, and done returns a null item.
        mMediaItem = (MediaItem) getArguments().getSerializable(ImageEditActivity.EXTRA_DATA_IMAGE);
        view.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        TextView done = view.findViewById(R.id.title_bar_common_right_text);
        done.setText(R.string.done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(v -> {
            // The item goes back unchanged; nothing on this page alters it.
            mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra(ImageEditActivity.EXTRA_DATA_IMAGE, mMediaItem));
            finish();
        });
        // Decoded without sampling, so a large photo is loaded at its full pixel size.
        if (null != mMediaItem) {
            ((ImageView) view.findViewById(R.id.iv_edit_image)).setImageBitmap(BitmapFactory.decodeFile(mMediaItem.filePath));
        }
    }
}
