package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.support.AtworkBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The employees of an organization, by name. (The organization tree page joins with the
 * organization issue; this is its plain form.)
 */
public class EmployeeTreeActivity extends AtworkBaseActivity {

    public static final String DATA_ORG_CODE = "DATA_ORG_CODE";

    public static final String DATA_ORG_NAME = "DATA_ORG_NAME";

    public static Intent getIntent(Context context, Organization organization) {
        Intent intent = new Intent(context, EmployeeTreeActivity.class);
        intent.putExtra(DATA_ORG_CODE, organization.mOrgCode);
        intent.putExtra(DATA_ORG_NAME, organization.mName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_simple_list);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        TextView titleView = findViewById(R.id.title_bar_common_title);
        titleView.setText(getIntent().getStringExtra(DATA_ORG_NAME));

        final String orgCode = getIntent().getStringExtra(DATA_ORG_CODE);
        final ListView listView = findViewById(R.id.contact_simple_list);
        final View emptyView = findViewById(R.id.tv_contact_simple_empty);
        new AsyncTask<Void, Void, List<Employee>>() {
            @Override
            protected List<Employee> doInBackground(Void... params) {
                return EmployeeManager.getInstance().getEmployeesByOrg(orgCode);
            }

            @Override
            protected void onPostExecute(List<Employee> employees) {
                if (isFinishing()) {
                    return;
                }
                List<String> names = new ArrayList<>();
                if (null != employees) {
                    for (Employee employee : employees) {
                        names.add(employee.getTitle());
                    }
                }
                emptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
                listView.setAdapter(new ArrayAdapter<>(EmployeeTreeActivity.this, android.R.layout.simple_list_item_1, names));
            }
        }.execute();
    }
}
