/*
 * Builds the about screen from activity_about: it sets the title, makes back finish the page,
 * shows the app name followed by its version name, and opens the feedback, recommend and invite
 * screens when their rows are tapped.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.CommonUtils;
import com.selnotro.atwork.support.AtworkBaseActivity;

/**
 * The about page: the app's name and version, and the way to feedback, recommending the app and
 * inviting colleagues to the organization.
 */
public class AboutActivity extends AtworkBaseActivity {

    /**
     * The intent carries no extras, so the page needs nothing from its caller.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.title_bar_common_title)).setText(R.string.about);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.app_name) + " " + CommonUtils.getVersionName(this));
        // Each row starts its own activity without finishing this one, so backing out of it
        // returns to the about page.
        findViewById(R.id.tv_about_feedback).setOnClickListener(v -> startActivity(FeedbackActivity.createIntent(this)));
        findViewById(R.id.tv_about_intro_friends).setOnClickListener(v -> startActivity(IntroFriendsActivity.createIntent(this)));
        findViewById(R.id.tv_about_org_invite).setOnClickListener(v -> startActivity(OrgInviteShareActivity.createIntent(this)));
    }
}
