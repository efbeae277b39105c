/*
 * Hosts the fragment that lists organizations with join applications, and gives callers an intent
 * to open it.
 */
package com.selnotro.atwork.modules.organization.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.organization.fragment.ApplyingOrgFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class OrgApplyingActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, OrgApplyingActivity.class);
    }

    public Fragment applyingFragment;

    @Override
    protected Fragment createFragment() {
        // The created fragment is kept in a public field as well as being returned to the base
        // class.
        applyingFragment = new ApplyingOrgFragment();
        return applyingFragment;
    }
}
