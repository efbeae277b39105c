/*
 * Lets the user pick the app language from a list and apply it by restarting the main screen.
 * LanguageAdapter shows the four option values -1, 0, 1 and 2. Back leaves without saving. Done
 * stores the adapter's selected value in ScreenLockSettings, prepares MainActivity for a restart,
 * starts it and closes this screen.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.shared.ScreenLockSettings;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.adapter.LanguageAdapter;
import com.selnotro.atwork.support.AtworkBaseActivity;

import java.util.Arrays;

/**
 * The language list (LanguageAdapter); "done" keeps the chosen language, which the screens show
 * from the restarted main screen on.
 */
public class LanguageSettingActivity extends AtworkBaseActivity {

    private LanguageAdapter mAdapter;

    public static Intent getIntent(Context context) {
        return new Intent(context, LanguageSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.language_setting);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        TextView doneView = findViewById(R.id.title_bar_common_right_text);
        doneView.setText(R.string.done);
        doneView.setVisibility(View.VISIBLE);
        RecyclerView list = findViewById(R.id.rv_language);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LanguageAdapter(this, Arrays.asList(-1, 0, 1, 2));
        list.setAdapter(mAdapter);
        doneView.setOnClickListener(v -> {
            // The value is stored before MainActivity starts, so the restarted screens read the
            // new setting.
            ScreenLockSettings.setLanguageSetting(this, mAdapter.getSelectedLanguage());
            // the main screen starts again in the language, as for a new text size
            MainActivity.prepareRestart();
            // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity in the
            // task, this one included. finish then closes this screen in case it was not cleared.
            startActivity(MainActivity.newIntent(this, true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        });
    }
}
