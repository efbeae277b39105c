/*
 * Opens a disk on a single UserDropboxFragment in the display mode passed in the intent. intentFor
 * fills in the domain, source id and source type from the given Dropbox, falling back to the app
 * domain, the login user and the User type for each field that is null. newIntent and createIntent
 * both build on intentFor. The send button turns the base activity's selectedDropboxes into
 * FileData and returns them.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.dropbox.fragment.UserDropboxFragment;

import java.util.ArrayList;

/**
 * A disk opened to pick files to send (Send mode; the picked files go back as FileData under
 * "KEY_INTENT_SELECT_DROPBOX_SEND_EMAIL"), or to save a file into one of its folders (Copy mode).
 */
public class SaveToDropboxActivity extends DropboxBaseActivity {

    public static final String KEY_INTENT_DISPLAY_MODE = "KEY_INTENT_DISPLAY_MODE";
    public static final String KEY_INTENT_SAVE_FILE = "KEY_INTENT_SAVE_FILE";

    private static Intent intentFor(Context context, Dropbox dropbox, DisplayMode mode) {
        Intent intent = new Intent(context, SaveToDropboxActivity.class);
        // Each null field falls back on its own: a Dropbox with only mSourceId set still gets
        // AppConfig2.DOMAIN_ID and the User type.
        intent.putExtra("KEY_INTENT_DOMAIN_ID", null == dropbox.mDomainId ? AppConfig2.DOMAIN_ID : dropbox.mDomainId);
        intent.putExtra("KEY_INTENT_SOURCE_ID", null == dropbox.mSourceId ? LoginUserInfo.getInstance().getLoginUserId(context) : dropbox.mSourceId);
        intent.putExtra("KEY_INTENT_SOURCE_TYPE", null == dropbox.mSourceType ? Dropbox.SourceType.User : dropbox.mSourceType);
        // The title is always the my_dropbox string, whichever source is opened.
        intent.putExtra("KEY_INTENT_TITLE", context.getString(R.string.my_dropbox));
        intent.putExtra(KEY_INTENT_DISPLAY_MODE, mode);
        return intent;
    }

    /**
     * The disk of the dropbox's source, in the mode.
     *
     * @param fromFileSelect whether the file picker opened it
     */
    public static Intent newIntent(Context context, Dropbox dropbox, DisplayMode mode, boolean fromFileSelect) {
        return intentFor(context, dropbox, mode).putExtra("KEY_INTENT_FROM_FILE_SELECT", fromFileSelect);
    }

    /** The login user's own disk, to save the file (a disk entry with its media id) into a folder. */
    public static Intent createIntent(Context context, Dropbox file, Object source) {
        // A fresh Dropbox is passed so the fallbacks in intentFor choose the target, which is the
        // login user's own disk when its fields are null.
        Dropbox own = new Dropbox();
        return intentFor(context, own, DisplayMode.Copy).putExtra(KEY_INTENT_SAVE_FILE, file);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selection is cleared before the fragment is added, so the screen starts with nothing
        // picked.
        selectedDropboxes.clear();
        userDropboxFragment = new UserDropboxFragment();
        currentFragment = userDropboxFragment;
        getSupportFragmentManager().beginTransaction().add(R.id.dropbox_fragment_container, userDropboxFragment, UserDropboxFragment.TAG).commitNow();
        // The mode comes only from the intent extra; an intent without it passes null here.
        setDisplayMode((DisplayMode) getIntent().getSerializableExtra(KEY_INTENT_DISPLAY_MODE));
        sendBtn.setOnClickListener(v -> {
            ArrayList<FileData> files = new ArrayList<>();
            for (Dropbox dropbox : selectedDropboxes) {
                FileData fileData = new FileData();
                fileData.mediaId = dropbox.mMediaId;
                fileData.title = dropbox.mFileName;
                fileData.size = dropbox.mFileSize;
                // Without a local path, the file name is used, so filePath is set whenever the
                // name is.
                fileData.filePath = null == dropbox.mLocalPath ? dropbox.mFileName : dropbox.mLocalPath;
                fileData.fileType = FileData.getFileType(dropbox.mFileName);
                files.add(fileData);
            }
            // RESULT_OK is set even when nothing was picked, in which case the list is empty.
            setResult(RESULT_OK, new Intent().putExtra("KEY_INTENT_SELECT_DROPBOX_SEND_EMAIL", files));
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Back walks up a folder first and only closes the screen when goBack returns false.
        if (!userDropboxFragment.goBack()) {
            super.onBackPressed();
        }
    }
}
