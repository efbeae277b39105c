/*
 * Base activity that hosts one fragment, created by the subclass, in R.id.fragmentContainer and
 * passes back presses to it when it is a BaseFragment.
 */
package com.selnotro.atwork.support;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

import com.selnotro.atwork.R;

public abstract class NoFilterSingleFragmentActivity extends BaseActivity {

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent flagged as brought to front ends this instance before any layout or fragment
        // is set up.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_fragment);
        initFragment();
    }

    private void initFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager has restored the fragment, so a new one is created
        // and added only when the container is empty.
        mFragment = fragmentManager.findFragmentById(R.id.fragmentContainer);
        if (mFragment == null) {
            mFragment = createFragment();
            fragmentManager.beginTransaction().add(R.id.fragmentContainer, mFragment).commit();
        }
    }

    protected abstract Fragment createFragment();

    @Override
    public void onBackPressed() {
        // The fragment's own handling runs first, but the default back behaviour always follows
        // whatever it does.
        if (mFragment instanceof BaseFragment) {
            ((BaseFragment) mFragment).onBackPressed();
        }
        super.onBackPressed();
    }

    public void setFullscreen() {
        // Android requires requestWindowFeature before content is set, and onCreate sets it, so a
        // subclass must call this before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
