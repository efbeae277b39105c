/*
 * Shows and edits two email sync preferences: whether background sync is on, and how far back it
 * reaches. initViews binds the views and fills the period choices, registerListener wires the
 * switch and the period picker, and initData loads the stored values from EmailSettingInfo. Each
 * change is written back immediately, so there is no separate save step.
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
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.infrastructure.shared.EmailSettingInfo;
import com.selnotro.atwork.modules.chat.component.ActionSheetDialog;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;

public class EmailBackgroundSyncFragment extends BaseFragment {

    private TextView titleView;
    private ImageView backButton;
    private TextView rightTextView;

    private WorkplusSwitchCompat syncSwitch;

    private View syncTimePicker;

    /**
     * Captured in onAttach so the listeners and onBackPressed can use the host activity.
     */
    private Activity mActivity;

    private TextView dayText;

    /**
     * The label strings themselves are what gets stored as the sync period, and initData displays
     * the stored string unchanged.
     */
    private ArrayList<String> syncOptions = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_background_sync_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();
        // initData runs after the listeners are attached; its setChecked call sets the switch
        // directly rather than going through the click handler.
        initData();
    }

    @Override
    protected void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleView = (TextView) view.findViewById(R.id.title_bar_common_title);
        rightTextView = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        titleView.setText(getString(R.string.email_setting));
        rightTextView.setVisibility(View.GONE);

        syncSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.email_sync_setting_switch_btn);

        syncTimePicker = view.findViewById(R.id.sync_time_picker);

        dayText = (TextView) view.findViewById(R.id.day_tv);

        syncOptions.add("1天内");
        syncOptions.add("2天内");
        syncOptions.add("1周内");
        syncOptions.add("2周内");
        syncOptions.add("1月内");
    }

    private void registerListener() {
        backButton.setOnClickListener(view -> onBackPressed());

        // The switch does not toggle itself on click, so the handler flips it and persists that
        // same new value.
        syncSwitch.setOnClickNotPerformToggle(() -> {
            boolean isChecked = syncSwitch.isChecked();
            syncSwitch.setChecked(!isChecked);
            EmailSettingInfo.getInstance().setEmailSyncEnabled(mActivity, !isChecked);

        });

        syncTimePicker.setOnClickListener(view -> {
            ActionSheetDialog textPopDialog = new ActionSheetDialog();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("DATA_ITEMS_LIST", syncOptions);
            textPopDialog.setArguments(bundle);

            // The chosen label is both displayed and saved, so the stored period is one of the
            // syncOptions strings.
            textPopDialog.setOnItemClickListener(option -> {
                dayText.setText(option);
                EmailSettingInfo.getInstance().setEmailSyncPeriod(mActivity, option);
            });

            // The dialog is shown through the child fragment manager only while the fragment is
            // still attached to an activity.
            if(null != getActivity()) {
                textPopDialog.show(getChildFragmentManager(), "TEXT_POP_DIALOG");
            }
        });

    }

    private void initData() {
        // Displayed directly, with no lookup against syncOptions.
        String emailSyncOption = EmailSettingInfo.getInstance().getEmailSyncPeriod(mActivity);

        dayText.setText(emailSyncOption);
        syncSwitch.setChecked(EmailSettingInfo.getInstance().isEmailSyncEnabled(mActivity));

    }

    @Override
    protected boolean onBackPressed() {
        mActivity.finish();
        return false;
    }

    @Override
    protected void findViews(View view) {

    }


}
