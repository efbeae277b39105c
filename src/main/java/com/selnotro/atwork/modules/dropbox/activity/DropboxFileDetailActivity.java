/*
 * Builds the launch intent for the screen that shows one disk file, and supplies a new
 * DropboxFileDetailFragment through the createFragment override of SingleFragmentActivity.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;
import com.selnotro.atwork.modules.dropbox.fragment.DropboxFileDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/** Hosts the detail of one disk file. */
public class DropboxFileDetailActivity extends SingleFragmentActivity {

    /**
     * The file and the disk config travel under the two literal keys below, so whatever reads them
     * must use the same strings, as no constant holds them.
     */
    public static Intent getIntent(Context context, Dropbox dropbox, DropboxConfig config) {
        Intent intent = new Intent(context, DropboxFileDetailActivity.class);
        intent.putExtra("INTENT_KEY_DROPBOX_FILE", dropbox);
        intent.putExtra("INTENT_KEY_DROPBOX_CONFIG", config);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new DropboxFileDetailFragment();
    }
}
