/*
 * Entry screen for email settings: it hides the title bar's right text and opens
 * EmailSyncSettingActivity or EmailRemindActivity from its two rows. Views are bound in initViews,
 * listeners are attached in onViewCreated, and back closes the host activity.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.modules.setting.activity.EmailRemindActivity;
import com.selnotro.atwork.modules.setting.activity.EmailSyncSettingActivity;
import com.selnotro.atwork.support.BaseFragment;

public class EmailSettingFragment extends BaseFragment {

    private TextView titleView;
    private ImageView backButton;
    private TextView rightTextView;

    private View remindLayout;
    private View syncLayout;

    /**
     * Set in onAttach and passed to both start calls.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // registerListener dereferences the rows and back button bound in initViews, so those must
        // already be bound at this point.
        registerListener();
    }

    @Override
    protected void initViews(View view) {
        remindLayout = view.findViewById(R.id.email_remind_layout);
        syncLayout = view.findViewById(R.id.email_sync_background_layout);

        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleView = (TextView) view.findViewById(R.id.title_bar_common_title);
        rightTextView = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        titleView.setText(getString(R.string.email_setting));
        rightTextView.setVisibility(View.GONE);
    }

    private void registerListener() {
        backButton.setOnClickListener(view -> onBackPressed());

        syncLayout.setOnClickListener(view -> EmailSyncSettingActivity.start(mActivity));

        remindLayout.setOnClickListener(view -> EmailRemindActivity.start(mActivity));

    }


    /**
     * Finishes the whole activity rather than popping this fragment.
     */
    @Override
    protected boolean onBackPressed() {
        mActivity.finish();
        return false;
    }

    @Override
    protected void findViews(View view) {

    }


}
