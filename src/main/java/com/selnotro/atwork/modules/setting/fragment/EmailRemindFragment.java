/*
 * Edits email notification preferences: a master notice switch plus voice and shake switches. Each
 * switch click flips that switch by hand and writes the new value to EmailSettingInfo right away.
 * The notice switch also shows or hides the voice and shake rows through setButtonStatus, which
 * initData uses too, so the rows match the stored notice value when the screen opens.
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
import com.selnotro.atwork.support.BaseFragment;

public class EmailRemindFragment extends BaseFragment {

    private TextView titleView;
    private ImageView backButton;
    private TextView rightTextView;

    private WorkplusSwitchCompat noticeSwitch;
    private WorkplusSwitchCompat voiceSwitch;
    private WorkplusSwitchCompat shakeSwitch;

    /**
     * These rows are hidden while notifications are off; their switches keep their stored values
     * in the meantime.
     */
    private View voiceContainer;
    private View shakeContainer;

    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_remind, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();
        initData();
    }

    @Override
    protected void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleView = (TextView) view.findViewById(R.id.title_bar_common_title);
        rightTextView = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        titleView.setText(getString(R.string.email_setting));
        rightTextView.setVisibility(View.GONE);

        voiceContainer = view.findViewById(R.id.activity_push_setting_voice_container);
        shakeContainer = view.findViewById(R.id.activity_push_setting_shake_container);

        noticeSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.email_push_setting_notice_switch_btn);
        voiceSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.email_push_setting_voice_switch_btn);
        shakeSwitch = (WorkplusSwitchCompat) view.findViewById(R.id.email_push_setting_shake_switch_btn);
    }

    private void registerListener() {
        backButton.setOnClickListener(view -> onBackPressed());

        // The switches do not toggle on click, so each handler flips its switch first and then
        // saves isChecked, which by then holds the new value.
        noticeSwitch.setOnClickNotPerformToggle(() -> {
            toggleSwitch(noticeSwitch);
            EmailSettingInfo.getInstance().setEmailNotifyEnabled(mActivity, noticeSwitch.isChecked());
            // Calls setChecked with the value the switch already has; its effect here is updating
            // row visibility.
            setButtonStatus(noticeSwitch.isChecked());

        });

        voiceSwitch.setOnClickNotPerformToggle(() -> {
            toggleSwitch(voiceSwitch);
            EmailSettingInfo.getInstance().setEmailVoiceEnabled(mActivity, voiceSwitch.isChecked());
        });

        shakeSwitch.setOnClickNotPerformToggle(() -> {
            toggleSwitch(shakeSwitch);
            EmailSettingInfo.getInstance().setEmailShakeEnabled(mActivity, shakeSwitch.isChecked());
        });


    }

    private void initData() {
        // Routing the stored notice value through setButtonStatus sets the switch and the row
        // visibility together.
        setButtonStatus(EmailSettingInfo.getInstance().isNotifyEnabled(mActivity));
        voiceSwitch.setChecked(EmailSettingInfo.getInstance().isSoundEnabled(mActivity));
        shakeSwitch.setChecked(EmailSettingInfo.getInstance().isVibrateEnabled(mActivity));
    }

    private void toggleSwitch(WorkplusSwitchCompat workplusSwitchCompat) {
        workplusSwitchCompat.setChecked(!workplusSwitchCompat.isChecked());
    }

    /**
     * Decides row visibility in one place: checked shows the voice and shake rows, unchecked uses
     * GONE so they take no space.
     */
    private void setButtonStatus(boolean checked) {
        noticeSwitch.setChecked(checked);

        this.voiceContainer.setVisibility(checked? View.VISIBLE : View.GONE);
        this.shakeContainer.setVisibility(checked? View.VISIBLE : View.GONE);
    }

    /**
     * Closes the whole host activity rather than popping only this fragment.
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
