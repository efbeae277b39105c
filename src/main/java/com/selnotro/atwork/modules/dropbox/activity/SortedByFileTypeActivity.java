/*
 * Shows the files of one type across a disk on a single UserDropboxFragment, titled with the
 * type's display name and with the icon layout hidden. The file type, keyword and source travel
 * under the same literal keys the other disk screens use.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.fragment.UserDropboxFragment;
import com.selnotro.atwork.utils.DropboxFileTypeNames;

/**
 * The files of one type (documents, images ...) from all folders of a disk.
 */
public class SortedByFileTypeActivity extends DropboxBaseActivity {

    public static Intent newIntent(Context context, Dropbox.DropboxFileType fileType, Dropbox.SourceType sourceType, String sourceId, String domainId, String keyword) {
        Intent intent = new Intent(context, SortedByFileTypeActivity.class);
        intent.putExtra("KEY_INTENT_DOMAIN_ID", domainId);
        intent.putExtra("KEY_INTENT_SOURCE_ID", sourceId);
        intent.putExtra("KEY_INTENT_SOURCE_TYPE", sourceType);
        // The title is the display name that DropboxFileTypeNames gives for the type.
        intent.putExtra("KEY_INTENT_TITLE", DropboxFileTypeNames.getFileTypeName(fileType));
        intent.putExtra("KEY_INTENT_FILE_TYPE", fileType);
        intent.putExtra("KEY_INTENT_KEYWORD", keyword);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No display mode is set here, so the screen keeps the base activity's starting mode.
        setIconLayoutVisible(false);
        userDropboxFragment = new UserDropboxFragment();
        currentFragment = userDropboxFragment;
        // commitNow attaches the fragment synchronously, so it is present as soon as onCreate
        // returns.
        getSupportFragmentManager().beginTransaction().add(R.id.dropbox_fragment_container, userDropboxFragment, UserDropboxFragment.TAG).commitNow();
    }
}
