package com.selnotro.atwork.modules.image.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.modules.image.adapter.MediaSelectAdapter;
import com.selnotro.atwork.support.AtworkBaseActivity;

import java.util.ArrayList;

/**
 * Picks pictures from the device's media store; "OK" returns them as GET_IMAGE_LIST_FLAG. The
 * request (data_choose_image_request) limits how many may be picked.
 */
public class MediaSelectActivity extends AtworkBaseActivity {

    private final ArrayList<MediaItem> items = new ArrayList<>();
    private final ArrayList<MediaItem> selected = new ArrayList<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, MediaSelectActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChooseImagesRequest request = (ChooseImagesRequest) getIntent().getSerializableExtra("data_choose_image_request");
        final int max = null == request || null == request.mFileLimit ? Integer.MAX_VALUE
                : (request.mMultiple ? request.mFileLimit.mMaxSelectCount : 1);
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        ListView listView = new ListView(this);
        final MediaSelectAdapter adapter = new MediaSelectAdapter(this, items, selected);
        listView.setAdapter(adapter);
        root.addView(done);
        root.addView(listView);
        setContentView(root);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            MediaItem item = items.get(position);
            if (item.isSelected) {
                item.isSelected = false;
                selected.remove(item);
            } else if (selected.size() < max) {
                item.isSelected = true;
                selected.add(item);
            }
            adapter.setData(items, selected);
        });
        done.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("GET_IMAGE_LIST_FLAG", new ArrayList<>(selected));
            data.putExtra("DATA_SELECT_FULL_MODE", false);
            setResult(RESULT_OK, data);
            finish();
        });
    }

    private void loadImages() {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " desc")) {
            while (null != cursor && cursor.moveToNext()) {
                MediaItem item = new ImageItem();
                item.identifier = cursor.getString(0);
                item.filePath = cursor.getString(1);
                item.thumbnailPath = item.filePath;
                item.title = cursor.getString(2);
                item.size = cursor.getLong(3);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
