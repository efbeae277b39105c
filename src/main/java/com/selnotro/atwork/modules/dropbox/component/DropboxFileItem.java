/*
 * Builds a row in code, with a checkbox, an icon, and a name above a size line, and fills it from
 * a Dropbox. setDropbox decides from the display mode and the selected ids whether the checkbox
 * shows and whether it is checked, then calls refreshDropbox. refreshDropbox sets the icon, name
 * and size text and can be called alone to redraw download progress. Only checkbox changes that
 * come with a press reach the listener.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;
import com.selnotro.atwork.modules.dropbox.activity.DropboxBaseActivity;
import com.selnotro.atwork.modules.file.util.FileIconResolver;
import com.selnotro.atwork.utils.FileSizeFormatter2;

import java.util.Set;

/**
 * A file or folder row of the cloud disk: icon, name, size and, in select mode, a checkbox.
 */
public class DropboxFileItem extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(Dropbox dropbox, boolean selected);
    }

    private final ImageView iconView;
    private final TextView nameView;
    private final TextView infoView;
    private final CheckBox checkBox;
    private OnItemSelectedListener listener;
    private Dropbox dropbox;

    public DropboxFileItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp in pixels: at density 2 this gives 24px padding and a 72px square icon.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        checkBox = new CheckBox(context);
        // The checkbox takes no clicks or focus of its own, leaving them to the row.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(pad * 3, pad * 3));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setTextSize(15);
        infoView = new TextView(context);
        infoView.setTextSize(12);
        texts.addView(nameView);
        texts.addView(infoView);
        // A width of 0 with weight 1 makes the text column fill the width left after the checkbox
        // and icon.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            // The isPressed check screens out setChecked calls made while binding, so a recycled
            // row does not report a selection.
            if (null != listener && null != dropbox && button.isPressed()) {
                listener.onItemSelected(dropbox, checked);
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setDropbox(Dropbox dropbox, DropboxBaseActivity.DisplayMode displayMode, Set<String> selectedIds, boolean selectable, DropboxConfig config) {
        // The checkbox shows only outside Normal mode and for selectable items, and folders get
        // one only in Move or Select mode: a folder in Send mode gets none, but a file does.
        boolean selectMode = DropboxBaseActivity.DisplayMode.Normal != displayMode && selectable && !(dropbox.mIsDir && DropboxBaseActivity.DisplayMode.Move != displayMode && DropboxBaseActivity.DisplayMode.Select != displayMode);
        checkBox.setVisibility(selectMode ? VISIBLE : GONE);
        // The checked state is always reset, so a recycled row never keeps an old mark, and null
        // ids leave it unchecked.
        checkBox.setChecked(null != selectedIds && selectedIds.contains(dropbox.mFileId));
        refreshDropbox(dropbox);
    }

    public void refreshDropbox(Dropbox dropbox) {
        this.dropbox = dropbox;
        iconView.setImageResource(dropbox.mIsDir ? R.mipmap.icon_folder : FileIconResolver.getFileTypeIcon(dropbox.mExtension));
        nameView.setText(dropbox.mFileName);
        if (dropbox.mIsDir) {
            infoView.setText("");
        } else if (Dropbox.DownloadStatus.Downloading == dropbox.downloadStatus && 0 < dropbox.mFileSize) {
            infoView.setText(FileSizeFormatter2.formatFileSize(dropbox.downloadedSize) + "/" + FileSizeFormatter2.formatFileSize(dropbox.mFileSize));
        } else {
            infoView.setText(FileSizeFormatter2.formatFileSize(dropbox.mFileSize));
        }
    }
}
