package com.selnotro.atwork.modules.voip.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.voip.history.VoipHistoryFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The call history (VoipHistoryFragment): past calls, a new conference and the search for whom to call.
 */
public class VoipHistoryActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, VoipHistoryActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new VoipHistoryFragment();
    }
}
