/*
 * Opens the disk in Move mode on a single UserDropboxFragment, so the user can browse to a target
 * folder for the given file ids. start launches the screen for a result under
 * UserDropboxFragment.REQUEST_MOVE. onCreate sets the inherited userDropboxFragment and
 * currentFragment before it adds the fragment and switches the mode. Back walks up through folders
 * before it closes the screen.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.fragment.UserDropboxFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The disk in Move mode: the user opens the target folder and moves the given files there.
 */
public class MoveToDropboxActivity extends DropboxBaseActivity {

    public static final String KEY_INTENT_MOVE_FILE_IDS = "KEY_INTENT_MOVE_FILE_IDS";
    public static final String KEY_INTENT_PARENT_ID = "KEY_INTENT_PARENT_ID";

    /**
     * The title is the localized move string, and the file ids are copied into an ArrayList
     * because putStringArrayListExtra takes only that type.
     */
    public static Intent newIntent(Context context, String domainId, String sourceId, Dropbox.SourceType sourceType, String parentId, List<String> fileIds) {
        Intent intent = new Intent(context, MoveToDropboxActivity.class);
        intent.putExtra("KEY_INTENT_DOMAIN_ID", domainId);
        intent.putExtra("KEY_INTENT_SOURCE_ID", sourceId);
        intent.putExtra("KEY_INTENT_SOURCE_TYPE", sourceType);
        intent.putExtra("KEY_INTENT_TITLE", context.getString(R.string.move));
        intent.putExtra(KEY_INTENT_PARENT_ID, parentId);
        intent.putStringArrayListExtra(KEY_INTENT_MOVE_FILE_IDS, new ArrayList<>(fileIds));
        return intent;
    }

    /** Starts the move screen; its RESULT_OK (request 290) refreshes the caller's list. */
    public static void start(Activity activity, String domainId, String sourceId, Dropbox.SourceType sourceType, String parentId, List<String> fileIds) {
        activity.startActivityForResult(newIntent(activity, domainId, sourceId, sourceType, parentId, fileIds), UserDropboxFragment.REQUEST_MOVE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userDropboxFragment = new UserDropboxFragment();
        currentFragment = userDropboxFragment;
        // commitNow attaches the fragment synchronously, so it is already in the container when
        // setDisplayMode runs next.
        getSupportFragmentManager().beginTransaction().add(R.id.dropbox_fragment_container, userDropboxFragment, UserDropboxFragment.TAG).commitNow();
        setDisplayMode(DisplayMode.Move);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when goBack returns false.
        if (!userDropboxFragment.goBack()) {
            super.onBackPressed();
        }
    }
}
