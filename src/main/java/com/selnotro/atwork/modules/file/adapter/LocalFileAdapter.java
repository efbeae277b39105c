/*
 * Lists the storage categories of the local file picker as rows, each drawn as a LocalFileItem
 * with an icon, a title and, on the first three rows, a count. The constructor fixes the rows
 * once: four when getSdCardPath finds no removable card, and all five enum values when it finds
 * one, so the card row is always last. setFileCounts replaces the counts and redraws the list, and
 * getView reads those counts by row position.
 */
package com.selnotro.atwork.modules.file.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.file.component.LocalFileItem;

import java.io.File;

/**
 * The local storage categories of the file picker: images, audio and video with their counts,
 * the phone storage and, where one is mounted, the removable SD card.
 */
public class LocalFileAdapter extends BaseAdapter {

    public enum LocalFileType {
        Image, Audio, Video, PhoneRam, SDCard
    }

    private final Context mContext;

    /**
     * Rows in display order; positions 0 to 2 are always Image, Audio and Video in both layouts,
     * and getView relies on that when it picks counts by position.
     */
    private final LocalFileType[] types;

    /**
     * Only indexes 0 to 2 are ever read, and all of them are 0 until setFileCounts is called.
     */
    private int[] fileCounts = new int[6];

    public LocalFileAdapter(Context context) {
        mContext = context;
        types = null == getSdCardPath(context)
                ? new LocalFileType[]{LocalFileType.Image, LocalFileType.Audio, LocalFileType.Video, LocalFileType.PhoneRam}
                : LocalFileType.values();
    }

    /** The root of a removable SD card, or null when none is mounted. */
    public static String getSdCardPath(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 is the primary storage, so the search starts at 1; entries can be null when a
        // storage is not available.
        for (int i = 1; i < dirs.length; i++) {
            if (null != dirs[i] && Environment.isExternalStorageRemovable(dirs[i])) {
                String path = dirs[i].getAbsolutePath();
                int android = path.indexOf("/Android/");
                // Cuts off the app-specific part, e.g. "/storage/card/Android/data/app/files"
                // gives "/storage/card"; without "/Android/", or with it at index 0, the whole
                // path is kept.
                return 0 < android ? path.substring(0, android) : path;
            }
        }
        return null;
    }

    /** Counts of images, audio and video, in that order. */
    public void setFileCounts(int[] fileCounts) {
        // Stored as given, so the array needs at least three entries.
        this.fileCounts = fileCounts;
        notifyDataSetChanged();
    }

    public String getItemTitle(int position) {
        switch (types[position]) {
            case Image:
                return mContext.getString(R.string.local_file_image);
            case Audio:
                return mContext.getString(R.string.local_file_audio);
            case Video:
                return mContext.getString(R.string.local_file_video);
            case PhoneRam:
                return mContext.getString(R.string.local_file_phone_ram);
            default:
                return mContext.getString(R.string.local_file_sd_card);
        }
    }

    @Override
    public int getCount() {
        return types.length;
    }

    @Override
    public Object getItem(int position) {
        return types[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalFileItem item = convertView instanceof LocalFileItem ? (LocalFileItem) convertView : new LocalFileItem(mContext);
        int[] icons = {R.mipmap.icon_dropbox_image, R.mipmap.icon_dropbox_audio, R.mipmap.icon_dropbox_video, R.mipmap.icon_dropbox_file, R.mipmap.icon_dropbox_file};
        // The icon table is indexed by enum ordinal, so it needs one entry per LocalFileType in
        // declaration order.
        item.setIcon(icons[types[position].ordinal()]);
        // The phone storage and SD card rows have no count and show 0.
        int count = position < 3 ? fileCounts[position] : 0;
        item.setName(getItemTitle(position) + "%s", count);
        // Position 3 is the phone storage row in both layouts.
        item.setDividerVisible(3 == position);
        return item;
    }
}
