/*
 * Runs the main settings screen: a ListView of labels from the setting_array resource, a back
 * button and a logout button. A tap on a list row is routed by matching the row's label against
 * localized string resources. The match opens the matching settings activity or, for clearing
 * messages, a confirm dialog. Logout first asks to leave any VoIP meeting in progress, then after
 * a short delay clears app data, opens the account login screen and closes the IM connection.
 * Clearing messages deletes the stored messages on a background executor and reports the result on
 * the main thread.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevan.executor.ExecutorProvider2;
import com.velbevan.cache.ChatMessageCache;
import com.velbevan.db.service.dao.ChatMessageDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.common.adapter.CommonSettingAdapter;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeManagerActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.modules.setting.activity.LanguageSettingActivity;
import com.selnotro.atwork.modules.setting.activity.MessagePushSettingActivity;
import com.selnotro.atwork.modules.setting.activity.TextSizeSettingActivity;
import com.selnotro.atwork.modules.setting.activity.WebviewFloatActionSettingActivity;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.support.BaseFragment;

/**
 * 设置
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "ab";

    private TextView mTvTitle;

    private ImageView backButton;
    private ListView settingList;
    private TextView logoutTextView;

    private CommonSettingAdapter settingAdapter;
    /**
     * Row labels shown in the list; onItemClick relies on them matching the string resources it
     * compares against.
     */
    private String[] settingItems;
    /**
     * Kept null in initData, so the adapter is built without an icon array.
     */
    private TypedArray iconTypedArray;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // setup registers listeners on views that initViews assigns, so those fields must be set
        // before this point.
        super.onViewCreated(view, savedInstanceState);
        setup();
        initData();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initViews(View rootView) {
        backButton = rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = rootView.findViewById(R.id.title_bar_common_title);

        settingList = rootView.findViewById(R.id.setting_list);
        // Removes the divider lines between settings rows.
        settingList.setDivider(null);

        logoutTextView = (TextView) rootView.findViewById(R.id.setting_logout_tv);
    }

    private void setup() {
        backButton.setOnClickListener(this);
        settingList.setOnItemClickListener(this);
        logoutTextView.setOnClickListener(this);
    }

    private void initData(){
        mTvTitle.setText(getString(R.string.setting));

        settingItems = getResources().getStringArray(R.array.setting_array);
        iconTypedArray = null;

        settingAdapter = new CommonSettingAdapter(mActivity, settingItems, iconTypedArray);
        settingList.setAdapter(settingAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_logout_tv:
                // leaveVoipMeeting builds any removal request, including the login user info,
                // right away. doLogout's cleanup only runs 100 ms later.
                leaveVoipMeeting();
                doLogout();
                break;
            case R.id.title_bar_common_back:
                finish();
                break;
        }
    }

    private void doLogout() {
        // The Handler is bound to the looper of the calling thread, here the UI thread handling
        // the click, so the cleanup runs there after 100 ms.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            // The cleanup clears local data, opens the login screen, reports RESULT_OK to whoever
            // started this activity, closes this screen, and then closes the IM socket.
            AtworkApplication.clearData();
            mActivity.startActivity(LoginWithAccountActivity.getIntent(getActivity()));
            mActivity.setResult(Activity.RESULT_OK);
            finish();
            ImSocketService.closeConnection();
        }, 100);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are identified by their label text, compared case-insensitively with the current
        // locale's strings; a label matching none of them does nothing. For example, a row reading
        // the text_size string opens TextSizeSettingActivity.
        String label = (String) parent.getItemAtPosition(position);
        if (getString(R.string.push_message_setting).equalsIgnoreCase(label)) {
            startActivity(MessagePushSettingActivity.getIntent(mActivity));
        } else if (getString(R.string.change_password).equalsIgnoreCase(label)) {
            // AppConfig2 decides between a web page at changePasswordUrl, opened without sharing,
            // and the native change-password screen in DEFAULT mode.
            if (AppConfig2.useWebChangePassword()) {
                WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(AppConfig2.changePasswordUrl).setNeedShare(false);
                startActivity(WebViewActivity.getIntent(mActivity, webViewControlAction));
            } else {
                startActivity(ChangePasswordActivity.newIntent(mActivity, ChangePasswordActivity.Mode.DEFAULT, null, true));
            }
        } else if (getString(R.string.gesture_password_manager).equalsIgnoreCase(label)) {
            startActivity(GestureCodeManagerActivity.getIntent(mActivity));
        } else if (getString(R.string.language_setting).equalsIgnoreCase(label)) {
            startActivity(LanguageSettingActivity.getIntent(mActivity));
        } else if (getString(R.string.text_size).equalsIgnoreCase(label)) {
            startActivity(TextSizeSettingActivity.getIntent(mActivity));
        } else if(getString(R.string.webview_float_action_helper).equalsIgnoreCase(label)) {
            // WebviewFloatActionSettingActivity exposes getIntent through its Companion object.
            startActivity(WebviewFloatActionSettingActivity.Companion.getIntent(mActivity));
        } else if(getString(R.string.clean_messages_data).equalsIgnoreCase(label)) {

            // The prompt is formatted with the clean-messages threshold from
            // AppConfig2.chatSetting. Only confirming the dialog starts clearMessagesData, and the
            // cast selects the callback interface the lambda implements.
            new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                    .setContentText(getStrings(R.string.clean_messages_data_tip, AppConfig2.chatSetting.getCleanMessagesThreshold()))
                    .setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) dialog -> clearMessagesData())
                    .show();

        }
    }

    private void clearMessagesData() {
        LoadingDialog2 loadingDialog = new LoadingDialog2(getActivity());
        // The loading dialog is shown on the UI thread before the background work starts. It is
        // dismissed there once the work ends, whatever the outcome.
        loadingDialog.show(false, 30000L);

        ExecutorProvider2.getExecutor().execute(() -> {


            // Runs on the ExecutorProvider2 executor, so the database deletion stays off the UI
            // thread.
            boolean isSuccess = ChatMessageDao.getInstance().clearAllMessages();

            if(isSuccess) {
                // The in-memory message cache is emptied only after the database deletion reports
                // success, so on failure the cache is left as it was.
                ChatMessageCache.getInstance().clear();
            }

            // The dialog and toast calls are posted back to the main thread.
            AtworkApplication.runOnMainThread(() -> {
                loadingDialog.dismiss();

                if(isSuccess) {
                    toast(R.string.clean_messages_data_successfully);
                } else {
                    toast(R.string.clean_messages_data_unsuccessfully);
                }
            });
        });
    }

    @Override
    protected boolean onBackPressed() {
        // Back closes the screen directly.
        finish();
        return false;
    }

    public void leaveVoipMeeting() {
        // Only acts while a VoIP meeting is being handled. The member removal uses the meeting id
        // from MeetingManager's VoIP SDK, logs on success and does nothing on failure. Logout does
        // not wait for this callback.
        if (DurationFormatter.isVoipMeetingHandling()) {
            MeetingManager.removeMember(getActivity(), null, null, MeetingManager.getInstance().getVoipSdk().getMeetingId(), AtworkApplication.getLoginUserHandleInfo(mActivity), new MeetingManager.SuccessCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.e("VOIP", "leave success");
                }

                @Override
                public void fail(int errorCode, String errorMsg) {

                }
            });
        }
    }
}
