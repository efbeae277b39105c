/*
 * Builds the launch intent for a single-fragment screen that hosts an OfficeViewFragment, carrying
 * the file path and its origin as string extras.
 */
package com.selnotro.atwork.modules.file.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.file.sdcard.OfficeViewFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class OfficeViewActivity extends SingleFragmentActivity {

    /**
     * Both extras are always set under fixed literal keys, so any reader of this intent must use
     * the same spelling.
     */
    public static Intent createIntent(Context context, String filePath, String from) {

        Intent intent = new Intent(context, OfficeViewActivity.class);
        intent.putExtra("DATA_FILE_PATH", filePath);
        intent.putExtra("DATA_FROM", from);
        return intent;
    }


    @Override
    protected Fragment createFragment() {
        return new OfficeViewFragment();
    }
}
