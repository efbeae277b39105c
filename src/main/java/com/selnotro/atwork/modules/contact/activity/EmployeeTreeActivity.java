/*
 * Hosts an OrganizationTreeFragment as the screen's only fragment. getIntent packs the
 * Organization into the launching intent under DATA_ORGANIZATION, and createFragment builds the
 * fragment with no arguments, so the organization travels only in this activity's intent.
 */
package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.contact.fragment.OrganizationTreeFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * An organization's tree (OrganizationTreeFragment, browse mode).
 */
public class EmployeeTreeActivity extends SingleFragmentActivity {

    /** The organization whose tree is shown (a Parcelable Organization). */
    public static final String DATA_ORGANIZATION = "DATA_ORGANIZATION";

    public static Intent getIntent(Context context, Organization organization) {
        Intent intent = new Intent(context, EmployeeTreeActivity.class);
        // The Organization is stored as a Parcelable extra, so it reaches the screen as a copy
        // rebuilt from the parcel.
        intent.putExtra(DATA_ORGANIZATION, organization);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // A fresh fragment with no arguments; anything it needs must come from the hosting
        // activity's intent.
        return new OrganizationTreeFragment();
    }
}
