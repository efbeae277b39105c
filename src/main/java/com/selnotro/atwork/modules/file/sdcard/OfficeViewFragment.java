/*
 * Shows the name of an office file given in the arguments, and on a tap of the open button hands
 * the file to another app chosen by the MIME type of its file type.
 */
package com.selnotro.atwork.modules.file.sdcard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ContactActions;

import java.io.File;

/**
 * Shows an office file ("DATA_FILE_PATH") and hands it to the office app to view.
 */
public class OfficeViewFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_office_view, container, false);
    }

    @Override
    protected void initViews(View view) {
        // The arguments must hold this key; a missing path makes new File below throw.
        String filePath = getArguments().getString("DATA_FILE_PATH");
        view.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        ((TextView) view.findViewById(R.id.title_bar_common_title)).setText(R.string.file_detail);
        ((TextView) view.findViewById(R.id.office_file_name)).setText(new File(filePath).getName());
        // The MIME type is worked out again on each tap from the captured path.
        view.findViewById(R.id.office_open).setOnClickListener(v ->
                ContactActions.openWithOtherApp(mActivity, filePath, FileData.getFileType(filePath).getMimeType()));
    }
}
