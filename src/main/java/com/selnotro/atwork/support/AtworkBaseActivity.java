package com.selnotro.atwork.support;

/**
 * Base of the app's regular screens (those hosted through SingleFragmentActivity and the
 * dropbox screens); NoFilterSingleFragmentActivity stays on BaseActivity directly.
 */
public abstract class AtworkBaseActivity extends BaseActivity {
}
