/*
 * Lists the current org's VPNs by name in a shared simple-list layout and shows an empty note when
 * there are none. A tap stores the picked VPN as the org's selection and closes the list. For an
 * editable VPN, its edit screen is opened first.
 */
package com.selnotro.atwork.modules.vpn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.VpnCache;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.selnotro.atwork.support.AtworkBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The org's VPNs by name; a tap makes one the org's VPN, and one whose credentials the user
 * enters opens their edit screen.
 */
public class VpnListActivity extends AtworkBaseActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, VpnListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_simple_list);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.config_vpn_setting);
        // The names list is built in the same order as this list, so a tapped position maps
        // straight back to its settings.
        List<VpnSettings> settingsList = VpnManager.getVpnSettingsList();
        List<String> names = new ArrayList<>();
        for (VpnSettings settings : settingsList) {
            names.add(settings.mName);
        }
        // The empty note shows only when the org has no VPNs.
        findViewById(R.id.tv_contact_simple_empty).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        ListView listView = findViewById(R.id.contact_simple_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            VpnSettings settings = settingsList.get(position);
            // The selection is saved for every tapped VPN, before the editable check.
            VpnCache.getInstance().saveSelectedVpn(this, AppSettings.getInstance().getCurrentOrgCode(this), settings.mId);
            if (settings.isEditable()) {
                startActivity(ModifyVpnSettingActivity.getIntent(this, settings));
            }
            // The list closes in both cases; when the edit screen was started, it remains on top.
            finish();
        });
    }
}
