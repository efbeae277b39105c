package com.selnotro.atwork.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Base of the app's dialog fragments: once the view exists, the dialog sets up its status bar.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupStatusBar(view);
    }

    /**
     * Colours the status bar for the dialog's window; the default leaves it as it is.
     */
    protected void setupStatusBar(View rootView) {
    }
}
