/*
 * Shows one switch for whether the shared files of a discussion or org are read-only, starting
 * from the value passed in, and reports each change back as the activity result. A caller builds
 * the launch intent with createIntent. The result carries the source id it was given and the
 * switch's new state, so the caller can tell which source the flag belongs to.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.support.AtworkBaseActivity;

/**
 * Whether the members may only read the shared files of a discussion or org, or also upload.
 * The choice made here is handed back as the activity result under KEY_INTENT_READ_ONLY.
 */
public class DropboxRWSettingActivity extends AtworkBaseActivity {

    public static final String KEY_INTENT_SOURCE_ID = "KEY_INTENT_SOURCE_ID";
    public static final String KEY_INTENT_DOMAIN_ID = "KEY_INTENT_DOMAIN_ID";
    public static final String KEY_INTENT_SOURCE_TYPE = "KEY_INTENT_SOURCE_TYPE";
    public static final String KEY_INTENT_READ_ONLY = "KEY_INTENT_READ_ONLY";

    public static Intent createIntent(Context context, String sourceId, String domainId, Dropbox.SourceType sourceType,
                                      boolean readOnly) {
        Intent intent = new Intent(context, DropboxRWSettingActivity.class);
        intent.putExtra(KEY_INTENT_SOURCE_ID, sourceId);
        intent.putExtra(KEY_INTENT_DOMAIN_ID, domainId);
        intent.putExtra(KEY_INTENT_SOURCE_TYPE, sourceType);
        // This flag sets the switch's starting state, and onCreate reads it back with false as the
        // default.
        intent.putExtra(KEY_INTENT_READ_ONLY, readOnly);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_rw_setting);

        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        TextView titleView = findViewById(R.id.title_bar_common_title);
        titleView.setText(R.string.dropbox_rw_setting);

        WorkplusSwitchCompat readOnlySwitch = findViewById(R.id.switch_dropbox_read_only);
        // The switch is set before the listener is attached, so the starting value sets no result;
        // in the other order, opening the screen would already report RESULT_OK.
        readOnlySwitch.setChecked(getIntent().getBooleanExtra(KEY_INTENT_READ_ONLY, false));
        // Each flip replaces the pending result, so the caller gets only the last state; if the
        // switch is never touched, no result is set and the caller sees the default
        // RESULT_CANCELED.
        readOnlySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Intent result = new Intent();
            // The source id is echoed from the launch intent so the caller can match the flag to
            // its discussion or org.
            result.putExtra(KEY_INTENT_SOURCE_ID, getIntent().getStringExtra(KEY_INTENT_SOURCE_ID));
            result.putExtra(KEY_INTENT_READ_ONLY, isChecked);
            setResult(RESULT_OK, result);
        });
    }
}
