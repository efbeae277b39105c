/*
 * Hosts the picker's fragments in file_select_container, starting with RecentFileSelectFragment
 * and telling it through "show_dropbox_item" whether the mode is SEND. Deeper screens arrive
 * through onPathSelected and go on the back stack under their path, and back first lets
 * SdcardFileFragment climb a directory. Limits are read from the intent: the maximum count comes
 * from a ChooseFilesRequest extra when it has a file limit, otherwise from DATA_MAX_FILE_NUM with
 * 9 as default. The title bar's right text shows the picked count and sends the list back.
 */
package com.selnotro.atwork.modules.file.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.cordova.plugin.model.ChooseFilesRequest;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.modules.file.listener.FragmentPathListener;
import com.selnotro.atwork.modules.file.sdcard.RecentFileSelectFragment;
import com.selnotro.atwork.modules.file.sdcard.SdcardFileFragment;
import com.selnotro.atwork.support.AtworkBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The file picker: recent files first, then the local categories and the SD card browser. The
 * picked files go back to the caller as "GET_FILE_LIST_FLAG" (an ArrayList of FileData).
 */
public class FileSelectActivity extends AtworkBaseActivity implements FragmentPathListener {

    /**
     * newIntent sets only the mode and multi-select keys; the three limit keys are read by the
     * getters with their defaults.
     */
    public static final String DATA_SELECT_MODE = "DATA_SELECT_MODE";
    public static final String DATA_MULTI_SELECT = "DATA_MULTI_SELECT";
    public static final String DATA_MAX_FILE_NUM = "DATA_MAX_FILE_NUM";
    public static final String DATA_MAX_SINGLE_FILE_SIZE = "DATA_MAX_SINGLE_FILE_SIZE";
    public static final String DATA_MAX_TOTAL_FILE_SIZE = "DATA_MAX_TOTAL_FILE_SIZE";

    public enum SelectMode {
        SEND, UPLOAD
    }

    /**
     * Public and mutable. onSelectedFilesChanged must be called after it changes, or the title bar
     * shows a stale count.
     */
    public List<FileData> selectedFiles = new ArrayList<>();

    private TextView sendView;

    /**
     * @param multiSelect whether a tap picks the file and returns at once
     */
    public static Intent newIntent(Context context, SelectMode mode, boolean multiSelect) {
        // No limits are set here, so pickers opened this way allow 9 files and no size limit.
        Intent intent = new Intent(context, FileSelectActivity.class);
        intent.putExtra(DATA_SELECT_MODE, mode);
        intent.putExtra(DATA_MULTI_SELECT, multiSelect);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_select);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.select_file);
        sendView = findViewById(R.id.title_bar_common_right_text);
        sendView.setOnClickListener(v -> completeSelection());
        // Draws the initial state before any fragment exists: count 0 against the maximum, with
        // the button disabled.
        onSelectedFilesChanged();
        // After recreation the fragment manager restores the fragments itself, and adding again
        // would stack a second copy.
        if (null == savedInstanceState) {
            RecentFileSelectFragment fragment = new RecentFileSelectFragment();
            Bundle args = new Bundle();
            // == works on the deserialized enum because an enum constant reads back as the same
            // instance. A missing mode gives null, so the entry is hidden.
            args.putBoolean("show_dropbox_item", SelectMode.SEND == getIntent().getSerializableExtra(DATA_SELECT_MODE));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.file_select_container, fragment, RecentFileSelectFragment.TAG).commit();
        }
    }

    @Override
    public void onPathSelected(Fragment fragment, String path) {
        // The path is both the tag and the back stack name, so back pops to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.file_select_container, fragment, path)
                .addToBackStack(path).commit();
    }

    public boolean isMultiSelect() {
        return getIntent().getBooleanExtra(DATA_MULTI_SELECT, false);
    }

    public int getMaxFileNum() {
        // A request with a file limit wins over DATA_MAX_FILE_NUM: mMaxSelectCount 3 gives 3 even
        // if 20 was passed.
        ChooseFilesRequest request = (ChooseFilesRequest) getIntent().getSerializableExtra("data_choose_files_request");
        if (null != request && null != request.mFileLimit) {
            return request.mFileLimit.mMaxSelectCount;
        }
        return getIntent().getIntExtra(DATA_MAX_FILE_NUM, 9);
    }

    /** -1 is no limit. */
    public long getMaxSingleFileSize() {
        return getIntent().getLongExtra(DATA_MAX_SINGLE_FILE_SIZE, -1);
    }

    /** -1 is no limit. */
    public long getMaxTotalFileSize() {
        return getIntent().getLongExtra(DATA_MAX_TOTAL_FILE_SIZE, -1);
    }

    public void onSelectedFilesChanged() {
        sendView.setText(getString(R.string.button_send_with_num, selectedFiles.size(), getMaxFileNum()));
        // Sending is enabled only once at least one file is picked.
        sendView.setEnabled(!selectedFiles.isEmpty());
    }

    public void completeSelection() {
        Intent intent = new Intent();
        // The copy is sent as a Serializable ArrayList extra, so every FileData must be
        // serializable.
        intent.putExtra("GET_FILE_LIST_FLAG", new ArrayList<>(selectedFiles));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.file_select_container);
        // An SD card screen that can still go up a directory consumes back. Otherwise the default
        // pops the fragment back stack, or closes the picker without a result.
        if (current instanceof SdcardFileFragment && ((SdcardFileFragment) current).goBack()) {
            return;
        }
        super.onBackPressed();
    }
}
