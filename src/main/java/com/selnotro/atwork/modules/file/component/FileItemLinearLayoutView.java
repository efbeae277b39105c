/*
 * Renders one file row from a FileData: name, type icon, formatted size, send date and a selection
 * checkbox, all inflated from item_file_info into this RelativeLayout. The constructor inflates
 * the layout and looks up the child views, so the setters work only on a fully built instance.
 * setFileData is the usual entry point and calls each setter in turn. It ends with
 * setCheckBoxStatus, which reads the caller's selected list and also writes any match back into
 * the FileData itself.
 */
package com.selnotro.atwork.modules.file.component;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.file.util.FileIconResolver;
import com.selnotro.atwork.utils.DateFormatter;
import com.selnotro.atwork.utils.FileSizeFormatter2;

import java.util.List;

public class FileItemLinearLayoutView extends RelativeLayout {
    private ImageView mIcon;
    private TextView  nameView;
    private TextView sizeView;
    private Activity activity;
    private TextView dateView;

    private CheckBox  checkBox;

    /**
     * Takes an Activity rather than a plain Context because initView inflates through the
     * activity's own layout inflater.
     */
    public FileItemLinearLayoutView(Activity context) {
        super(context);
        activity = context;
        initView();

    }
    
    private void initView() {
        // Inflating with this view as root attaches the layout's children directly to it, so the
        // lookups below search those children.
        View parentView = activity.getLayoutInflater().inflate(R.layout.item_file_info, this);

        checkBox = (CheckBox) parentView.findViewById(R.id.item_file_select_checkbox);

        mIcon = (ImageView) parentView.findViewById(R.id.item_file_icon);
        nameView = (TextView) parentView.findViewById(R.id.item_file_name);
        sizeView = (TextView) parentView.findViewById(R.id.item_file_size);
        dateView = (TextView) parentView.findViewById(R.id.send_date);
    }

    public void setSize(long size) {
        String sizeText = FileSizeFormatter2.formatFileSize(size);
        sizeView.setText(sizeText);
    }

    public void setName(String name) {
        nameView.setText(StringUtils.ellipsizeFileName(name, 26, 6, 4, 7));
    }

    public void setIcon(FileData.FileType fileType) {
        int icon = FileIconResolver.getFileIcon(fileType);
        mIcon.setImageResource(icon);
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public void setFileData(FileData data, List<FileData> selectedFiles) {
        // A null item returns early and leaves every child view showing whatever it held before.
        if(data == null) return;

        setName(data.title);
        setIcon(data.fileType);
        setSize(data.size);
        setDate(data.date);
        setCheckBoxStatus(data, selectedFiles);
    }

    /**
     * Marks data as selected when any entry in selectedFiles matches it. Entries are matched by
     * media id, ignoring case, when both ids are non-empty, and otherwise by file path, ignoring
     * case. This only ever sets isSelect to true, so an item already flagged stays checked even
     * when the list no longer holds it. A null list just shows the item's current flag.
     */
    public void setCheckBoxStatus(FileData data, List<FileData> selectedFiles) {
        if (null != selectedFiles) {
            for (FileData fileData : selectedFiles) {
                if(!TextUtils.isEmpty(fileData.getMediaId()) && !TextUtils.isEmpty(data.getMediaId())) {
                    if (fileData.getMediaId().equalsIgnoreCase(data.getMediaId())) {
                        data.isSelect = true;
                        break;
                    }
                } else {
                    if (data.filePath.equalsIgnoreCase(fileData.filePath)) {
                        data.isSelect = true;
                        break;
                    }
                }
            }
        }
        checkBox.setChecked(data.isSelect);
    }

    public void setDate(long date) {
        // A zero timestamp hides the date view, but the text below is still formatted and set
        // either way.
        if (date == 0) {
            dateView.setVisibility(GONE);
        } else {
            dateView.setVisibility(VISIBLE);
        }
        String message = DateFormatter.formatTime(AtworkApplication.baseContext, date);
        dateView.setText(message);
    }

    public void setSelectMode(boolean isSelectMode) {
        if (isSelectMode) {
            checkBox.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) mIcon.getLayoutParams()).leftMargin = DensityUtil.dip2px(getContext(), 10.0F);

        } else {
            checkBox.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) mIcon.getLayoutParams()).leftMargin = 0;
        }
    }

}
