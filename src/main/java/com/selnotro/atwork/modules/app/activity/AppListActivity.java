/*
 * Opens the service account list: getIntent builds an intent for this activity, and the
 * single-fragment base shows the fragment that createFragment returns.
 */
package com.selnotro.atwork.modules.app.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.app.fragment.AppListFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The list of the current organization's service accounts.
 */
public class AppListActivity extends SingleFragmentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, AppListActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new AppListFragment();
    }
}
