/*
 * Screen that hosts a FeedbackFragment inside the SingleFragmentActivity base, with createIntent
 * building the explicit intent that opens it.
 */
package com.selnotro.atwork.modules.aboutatwork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.aboutatwork.fragment.FeedbackFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * 反馈
 */
public class FeedbackActivity extends SingleFragmentActivity {

    private final static String TAG = "FeedbackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static Intent createIntent(Context context){
        return new Intent(context, FeedbackActivity.class);
    }


    /**
     * Returns a fresh FeedbackFragment on every call, with no arguments set, for the base class to
     * host.
     */
    @Override
    protected Fragment createFragment() {
        return new FeedbackFragment();
    }

}
