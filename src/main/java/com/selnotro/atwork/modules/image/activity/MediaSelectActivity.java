/*
 * Reads every picture in the external media store, newest first, into one list. It then groups the
 * same items into an "all" album followed by one album per parent-folder name. A spinner picks the
 * album whose pictures fill the list, and tapping a row toggles that picture in the selection, up
 * to a limit taken from the request. The item objects are shared between albums, so a picture's
 * isSelected flag and its place in selected hold across album changes. OK returns a copy of
 * selected.
 */
package com.selnotro.atwork.modules.image.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.selnotro.atwork.R;
import com.selnotro.atwork.cordova.plugin.model.ChooseImagesRequest;
import com.selnotro.atwork.infrastructure.model.file.ImageItem;
import com.selnotro.atwork.infrastructure.model.file.MediaCollection;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.modules.image.adapter.ImageAlbumAdapter;
import com.selnotro.atwork.modules.image.adapter.MediaSelectAdapter;
import com.selnotro.atwork.support.AtworkBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks pictures from the device's media store, album by album (all pictures, then one album per
 * folder); "OK" returns them as GET_IMAGE_LIST_FLAG. The request (data_choose_image_request)
 * limits how many may be picked.
 */
public class MediaSelectActivity extends AtworkBaseActivity {

    /** The pictures of the album shown. */
    private final ArrayList<MediaItem> items = new ArrayList<>();
    private final List<MediaCollection> albums = new ArrayList<>();
    private final ArrayList<MediaItem> selected = new ArrayList<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, MediaSelectActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChooseImagesRequest request = (ChooseImagesRequest) getIntent().getSerializableExtra("data_choose_image_request");
        // No request means no limit, and a single-pick request allows 1. A multiple-pick request
        // allows mMaxSelectCount, or no limit when it has no file limit. For example, mMultiple
        // true with mMaxSelectCount 9 lets the ninth tap add a picture and the tenth do nothing.
        final int max = null == request ? Integer.MAX_VALUE
                : (request.mMultiple ? (null == request.mFileLimit ? Integer.MAX_VALUE : request.mFileLimit.mMaxSelectCount) : 1);
        // Must run before the adapters are built, because it fills items and albums, which both
        // adapters show.
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        ListView listView = new ListView(this);
        final MediaSelectAdapter adapter = new MediaSelectAdapter(this, items, selected);
        listView.setAdapter(adapter);
        Spinner albumView = new Spinner(this);
        albumView.setAdapter(new ImageAlbumAdapter(this, albums));
        albumView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // items is the same list the adapter holds, so it is refilled in place. Position 0
                // is the "all" album and shows every picture again.
                items.clear();
                items.addAll(albums.get(position).getItems());
                adapter.setData(items, selected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        root.addView(done);
        root.addView(albumView);
        root.addView(listView);
        setContentView(root);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            MediaItem item = items.get(position);
            // A tap on a picked item always unpicks it. A new pick is added only while selected
            // holds fewer than max.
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
            // A copy is sent, so the result does not change with later edits to selected.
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
            // query can return null, which ends the loop at once and leaves items empty.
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
        MediaCollection all = new MediaCollection();
        all.setLabel(getString(R.string.all));
        albums.add(all);
        // LinkedHashMap keeps folders in first-seen order. Since rows come newest first, the
        // folder holding the newest picture becomes the first album after "all".
        Map<String, MediaCollection> folders = new LinkedHashMap<>();
        for (MediaItem item : items) {
            // The key is only the last folder name, so /sdcard/DCIM/Camera/a.jpg goes into the
            // album Camera.
            String folder = new File(String.valueOf(item.filePath)).getAbsoluteFile().getParentFile().getName();
            if (!folders.containsKey(folder)) {
                MediaCollection album = new MediaCollection();
                album.setLabel(folder);
                folders.put(folder, album);
            }
            all.getItems().add(item);
            folders.get(folder).getItems().add(item);
        }
        albums.addAll(folders.values());
        // Counts are set after grouping, so each album's count equals the number of items it
        // holds.
        for (MediaCollection album : albums) {
            album.setCount(album.getItems().size());
        }
    }
}
