/*
 * Shows four switches for message notifications, each bound to one getter and setter pair on the
 * NotificationSettingInfo instance. initViews reads the current values into the switches, then
 * attaches listeners that write each change straight back, so the screen has no save step.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.infrastructure.shared.NotificationSettingInfo;
import com.selnotro.atwork.support.BaseFragment;

/**
 * Message notifications: on/off, sound, vibration and whether the text shows.
 */
public class MessagePushSettingFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_message_push_setting, container, false);
    }

    @Override
    protected void initViews(View view) {
        // One shared NotificationSettingInfo is used for every read and write, with the activity
        // as the context.
        NotificationSettingInfo info = NotificationSettingInfo.getInstance();
        ((TextView) view.findViewById(R.id.title_bar_common_title)).setText(R.string.push_message_setting);
        view.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        WorkplusSwitchCompat notify = view.findViewById(R.id.sw_push_notify);
        WorkplusSwitchCompat sound = view.findViewById(R.id.sw_push_sound);
        WorkplusSwitchCompat vibrate = view.findViewById(R.id.sw_push_vibrate);
        WorkplusSwitchCompat detail = view.findViewById(R.id.sw_push_detail);
        // Values are set before any listener exists, so filling in the switches triggers no
        // writes. If these two blocks were swapped, each value would be saved right back when the
        // screen opens.
        notify.setChecked(info.isNotifyEnabled(mActivity));
        sound.setChecked(info.isSoundEnabled(mActivity));
        vibrate.setChecked(info.isVibrateEnabled(mActivity));
        detail.setChecked(info.isShowDetailEnabled(mActivity));
        notify.setOnCheckedChangeListener((b, checked) -> info.setNotifyEnabled(mActivity, checked));
        sound.setOnCheckedChangeListener((b, checked) -> info.setSoundEnabled(mActivity, checked));
        vibrate.setOnCheckedChangeListener((b, checked) -> info.setVibrateEnabled(mActivity, checked));
        detail.setOnCheckedChangeListener((b, checked) -> info.setShowDetailEnabled(mActivity, checked));
    }
}
