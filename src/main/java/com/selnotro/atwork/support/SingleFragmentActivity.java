/*
 * Base activity that hosts one fragment, created by the subclass, in R.id.fragmentContainer; it
 * passes the launch intent's extras to the fragment as arguments and lets a BaseFragment decide
 * the back key.
 */
package com.selnotro.atwork.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.selnotro.atwork.R;

public abstract class SingleFragmentActivity extends AtworkBaseActivity {

    private Fragment mFragment;

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        initFragment();
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A restored fragment is reused as it is, so intent extras are applied only to a newly
        // created one.
        mFragment = fragmentManager.findFragmentById(R.id.fragmentContainer);
        if (mFragment == null) {
            mFragment = createFragment();
            applyIntentArguments();
            fragmentManager.beginTransaction().add(R.id.fragmentContainer, mFragment).commit();
        }
    }

    private void applyIntentArguments() {
        Bundle args = getIntent().getExtras();
        // The fragment is left alone when there are no extras or when createFragment already set
        // arguments; otherwise the whole extras bundle becomes its arguments.
        if (args == null) {
            return;
        }

        if (mFragment.getArguments() != null) {
            return;
        }

        mFragment.setArguments(args);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key with a BaseFragment, super.onKeyDown is skipped and the fragment's
        // boolean is returned as the handled result; all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && mFragment instanceof BaseFragment) {
            return (((BaseFragment) mFragment).onBackPressed());
        }
        return super.onKeyDown(keyCode, event);
    }
}
