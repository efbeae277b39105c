package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.utils.ImageLoaderHelper;

/**
 * The profile of the user given as "DATA_USER". For now it shows the user's avatar and name.
 */
public class PersonalInfoActivity extends AtworkBaseActivity {

    public static final String DATA_USER = "DATA_USER";

    public static Intent createIntent(Context context, User user) {
        Intent intent = new Intent(context, PersonalInfoActivity.class);
        intent.putExtra(DATA_USER, user);
        // A caller may pass the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        TextView titleView = findViewById(R.id.title_bar_common_title);
        titleView.setText(R.string.personal_info_title);

        User user = getIntent().getParcelableExtra(DATA_USER);
        if (null == user) {
            return;
        }
        TextView nameView = findViewById(R.id.tv_personal_name);
        nameView.setText(user.getShowName());
        ImageView avatarView = findViewById(R.id.iv_personal_avatar);
        ImageLoaderHelper.displayMedia(user.mAvatar, avatarView, ImageLoaderHelper.createRoundPhotoOptions());
    }
}
