/*
 * Binds one FileData into a row inflated from item_file_info, with the send date hidden. A folder
 * gets the folder icon and no size, and a file gets an icon for its type and a formatted size. The
 * selected state comes from matching the file path against the selected list and is written both
 * into FileListItem data and onto the checkbox.
 */
package com.selnotro.atwork.modules.file.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.file.FileDataList;
import com.selnotro.atwork.modules.file.util.FileIconResolver;
import com.selnotro.atwork.utils.FileSizeFormatter2;

import java.util.List;

/**
 * A row of the SD card browser: a folder, or a file with its size and a checkbox.
 */
public class SDCardFileItem extends RelativeLayout {

    /**
     * A field that setFileInfo sets, both its checked state and its visibility, on every bind.
     */
    public CheckBox checkBox;

    private final ImageView iconView;

    private final TextView nameView;

    private final TextView sizeView;

    public SDCardFileItem(Context context) {
        super(context);
        // Inflated into this layout, so the row is this RelativeLayout with the inflated children
        // inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_file_info, this);
        checkBox = view.findViewById(R.id.item_file_select_checkbox);
        iconView = view.findViewById(R.id.item_file_icon);
        nameView = view.findViewById(R.id.item_file_name);
        sizeView = view.findViewById(R.id.item_file_size);
        view.findViewById(R.id.send_date).setVisibility(GONE);
    }

    public void setFileInfo(FileData data, List<FileData> selectedFiles, boolean selectMode) {
        // Only a FileListItem can be a folder; any other FileData is drawn as a file.
        boolean directory = data instanceof FileDataList.FileListItem && ((FileDataList.FileListItem) data).isDirectory();
        nameView.setText(data.title);
        iconView.setImageResource(directory ? R.mipmap.icon_folder : FileIconResolver.getFileIcon(data.fileType));
        sizeView.setText(directory ? "" : FileSizeFormatter2.formatFileSize(data.size));
        boolean selected = false;
        for (FileData file : selectedFiles) {
            // Paths are compared ignoring case and null entries are skipped; data.filePath must
            // not be null.
            if (null != file && data.filePath.equalsIgnoreCase(file.filePath)) {
                selected = true;
                break;
            }
        }
        // Keeps the item's own flag in step with the selected list on each bind.
        if (data instanceof FileDataList.FileListItem) {
            ((FileDataList.FileListItem) data).selected = selected;
        }
        checkBox.setChecked(selected);
        // The checkbox shows only for files, and only when selectMode is false.
        checkBox.setVisibility(directory || selectMode ? GONE : VISIBLE);
    }
}
