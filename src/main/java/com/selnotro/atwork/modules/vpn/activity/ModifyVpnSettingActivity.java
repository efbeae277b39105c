/*
 * Builds its form in code: a username field, a masked password field and a save button. The fields
 * are filled from the VPN cache entry stored under the current org code and the VPN id passed in
 * the intent. Saving writes both fields back under the same keys and closes the screen.
 */
package com.selnotro.atwork.modules.vpn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.VpnCache;
import com.selnotro.atwork.support.AtworkBaseActivity;

/**
 * Edits the account and password the user enters for one VPN of the current org.
 */
public class ModifyVpnSettingActivity extends AtworkBaseActivity {

    /**
     * The VpnSettings travel as a Serializable extra under this key.
     */
    private static final String DATA_VPN_SETTINGS = "DATA_VPN_SETTINGS";

    public static Intent getIntent(Context context, VpnSettings vpnSettings) {
        return new Intent(context, ModifyVpnSettingActivity.class).putExtra(DATA_VPN_SETTINGS, vpnSettings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present; the screen reads settings.mId without a null check.
        VpnSettings settings = (VpnSettings) getIntent().getSerializableExtra(DATA_VPN_SETTINGS);
        // The org code is read once here, so saving always goes under the org that was current
        // when the screen opened.
        String orgCode = AppSettings.getInstance().getCurrentOrgCode(this);
        VpnCache.VpnManualInfo info = VpnCache.getInstance().getManualInfo(this, orgCode, settings.mId);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText username = new EditText(this);
        username.setHint(R.string.vpn_username);
        EditText password = new EditText(this);
        password.setHint(R.string.vpn_password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // With no stored entry, both fields start empty.
        if (null != info) {
            username.setText(info.mUsername);
            password.setText(info.mPassword);
        }
        Button save = new Button(this);
        save.setText(R.string.save);
        save.setOnClickListener(v -> {
            // A new entry is built from both fields as typed, including empty text, and replaces
            // whatever was stored under this org and VPN id.
            VpnCache.getInstance().saveManualInfo(this, orgCode, settings.mId, VpnCache.VpnManualInfo.create()
                    .setUsername(username.getText().toString()).setPassword(password.getText().toString()));
            finish();
        });
        layout.addView(username);
        layout.addView(password);
        layout.addView(save);
        setContentView(layout);
    }
}
