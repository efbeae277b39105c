package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.support.SimpleListActivity;

import java.util.List;

/**
 * The employees of an organization, by name. (The organization tree page joins with the
 * organization issue; this is its plain form.)
 */
public class EmployeeTreeActivity extends SimpleListActivity<Employee> {

    public static final String DATA_ORG_CODE = "DATA_ORG_CODE";

    /** The organization whose tree is shown (a Parcelable Organization). */
    public static final String DATA_ORGANIZATION = "DATA_ORGANIZATION";

    public static final String DATA_ORG_NAME = "DATA_ORG_NAME";

    public static Intent getIntent(Context context, Organization organization) {
        Intent intent = new Intent(context, EmployeeTreeActivity.class);
        intent.putExtra(DATA_ORG_CODE, organization.mOrgCode);
        intent.putExtra(DATA_ORG_NAME, organization.mName);
        return intent;
    }

    @Override
    protected CharSequence getListTitle() {
        return getIntent().getStringExtra(DATA_ORG_NAME);
    }

    @Override
    protected List<Employee> loadItems() {
        return EmployeeManager.getInstance().getEmployeesByOrg(getIntent().getStringExtra(DATA_ORG_CODE));
    }
}
