/*
 * Shows a read-only dialog describing one Dropbox file: its full name, size, creator, last
 * modified time and parent directory. The caller builds the argument bundle with createArguments
 * and attaches it before the dialog is shown. onCreateView then inflates and themes the layout,
 * binds the text views, wires the close button and finally fills the views from the parcelled
 * Dropbox in initData. The views must be bound before initData runs, because initData writes
 * straight into those fields.
 */
package com.selnotro.atwork.modules.dropbox.component;

import com.selnotro.atwork.utils.FileSizeFormatter2;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.manager.DiscussionUploadManager;
import com.selnotro.theme.manager.ThemeManager;

public class FileProfileDialog extends DialogFragment {

    private TextView fileNameView;
    private TextView creatorView;
    private TextView fileSizeView;
    private TextView lastModifyView;
    private TextView directoryPathView;
    private TextView closeView;
    private Dropbox dropbox;

    /**
     * Stores the Dropbox under the same key that initData reads back, so the two must keep
     * matching.
     */
    public final Bundle createArguments(Dropbox dropbox) {
        Bundle args = new Bundle();
        args.putParcelable("BUNDLE_KEY_DROPBOX", dropbox);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drops the title bar and uses a minimum-width light dialog theme, because the layout
        // supplies its own header.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.component_dropbox_file_profile, null);
        ThemeManager.getInstance().applyTheme((ViewGroup) view);

        bindViews(view);
        registerListener();
        // Lets the back key or an outside touch dismiss the dialog, in addition to the close view.
        setCancelable(true);
        initData();
        return view;
    }

    private void bindViews(View view) {
        fileNameView = (TextView) view.findViewById(R.id.file_name);
        creatorView = (TextView) view.findViewById(R.id.creator);
        fileSizeView = (TextView) view.findViewById(R.id.file_size);
        lastModifyView = (TextView) view.findViewById(R.id.last_modify_time);
        directoryPathView = (TextView) view.findViewById(R.id.directory_path);
        closeView = (TextView) view.findViewById(R.id.close);
    }

    private void registerListener() {
        closeView.setOnClickListener((v) -> {
            dismiss();
        });
    }

    private void initData() {
        Bundle args = getArguments();
        // Without arguments the method returns early, and the views keep whatever text the layout
        // gives them.
        if (args == null) {
            return;
        }
        dropbox = args.getParcelable("BUNDLE_KEY_DROPBOX");

        // Joins name and extension, adding a dot only when the extension lacks one: "report" with
        // "pdf" and "report" with ".pdf" both become "report.pdf".
        StringBuilder nameBuilder = new StringBuilder(dropbox.mFileName);
        if (!TextUtils.isEmpty(dropbox.mExtension)) {
            if (!dropbox.mExtension.startsWith(".")) {
                nameBuilder.append(".");
            }
            nameBuilder.append(dropbox.mExtension);
        }
        fileNameView.setText(nameBuilder);

        // Each string resource is a format pattern that takes the formatted value as its single
        // argument.
        fileSizeView.setText(String.format(getString(R.string.file_size), FileSizeFormatter2.formatFileSize(dropbox.mFileSize)));

        creatorView.setText(String.format(getString(R.string.creator), dropbox.mCreator));

        lastModifyView.setText(String.format(getString(R.string.last_modify_time), DateUtils.formatTime(dropbox.mLastModifyTime, DateUtils.getTimeFormat(AtworkApplication.baseContext))));

        String relativePath = DiscussionUploadManager.getInstance().getDropboxFilePath(getContext(), dropbox);
        // strip the leading slash and the file name, keeping only the directory
        if (!TextUtils.isEmpty(relativePath)) {
            // Example: "/docs/reports/a.pdf" has its last slash at index 13, giving
            // "docs/reports". Math.max keeps the end index at least 1 when the only slash is the
            // leading one or there is none, so "/a.pdf" yields an empty string instead of an
            // invalid range.
            relativePath = relativePath.substring(1, Math.max(1, relativePath.lastIndexOf("/")));
        }
        directoryPathView.setText(String.format(getString(R.string.dir_path), relativePath));
    }
}
