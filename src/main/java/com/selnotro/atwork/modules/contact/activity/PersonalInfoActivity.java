package com.selnotro.atwork.modules.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.fragment.PersonalInfoFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The profile of the user given as "DATA_USER", shown by PersonalInfoFragment.
 */
public class PersonalInfoActivity extends SingleFragmentActivity {

    public static final String DATA_USER = "DATA_USER";

    public static Intent createIntent(Context context, User user) {
        Intent intent = new Intent(context, PersonalInfoActivity.class);
        intent.putExtra(DATA_USER, user);
        // A caller may pass the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new PersonalInfoFragment();
    }
}
