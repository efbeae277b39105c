/*
 * Lets a user change their login password, either from settings (DEFAULT mode, old password typed
 * in) or during a first-login flow (any other mode, old password taken from the fragment
 * arguments). initData reads the mode, old password and userLoginBefore from the arguments, and
 * refreshViews shapes the title bar and buttons from the mode and the domain settings. The text
 * watchers keep the mirrored password fields and the save label's color in step with the inputs. A
 * save or commit click runs submitChange, which validates locally, shows a loading dialog and
 * calls UserManager.modifyPassword; the callback then stores the new token, logs out or hands
 * control to LoginNavigator.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ResponseCallback;
import com.selnotro.atwork.api.sdk.user.UserManager;
import com.selnotro.atwork.api.sdk.user.responseJson.ModifyPasswordResponse;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.domain.FirstLoginSetting;
import com.selnotro.atwork.infrastructure.model.domain.PasswordStrength;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.login.flow.LoginNavigator;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ToastUtil;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {


    public static final String TAG = "c";

    /**
     * Stays DEFAULT when the arguments carry no DATA_MODE; every mode other than DEFAULT gets the
     * first-login layout and the log-out-on-back behaviour.
     */
    private ChangePasswordActivity.Mode mode = ChangePasswordActivity.Mode.DEFAULT;

    /**
     * Passed on to LoginNavigator.navigateFirstLogin after a skip or after a successful change in
     * a non-DEFAULT mode.
     */
    private boolean userLoginBefore = true;

    private ImageView backButton;
    private TextView rightTextView;
    private TextView mTvTitle;


    private TextView initChangePwdTip;
    private TextView commitButton;
    private RelativeLayout oldPwdLayout;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private TextView pwdStrengthTip;


    /**
     * Starts as the argument value and is overwritten by the old-password watcher on each edit;
     * submitChange reads it from here, not from the EditText.
     */
    private String oldPassword;
    /**
     * Mirrored by the watchers only for updateSaveButtonColor; submitChange reads the new and
     * confirm values straight from the EditTexts.
     */
    private String newPassword;
    private String confirmPassword;

    /**
     * Created for each submission; the fail path dismisses it and clears the reference.
     */
    private LoadingDialog2 loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // registerListener dereferences the views bound in findViews, so those must already be
        // bound; initData must precede refreshViews because the layout choice depends on mode.
        registerListener();
        initData();
        refreshViews();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Only overwrite mode when the key exists, so a bundle without it keeps DEFAULT.
            if (bundle.containsKey("DATA_MODE")) {
                mode = (ChangePasswordActivity.Mode) bundle.getSerializable("DATA_MODE");
            }
            oldPassword = bundle.getString("DATA_OLD_PWD");
            // getBoolean returns false for a missing key, so a bundle without
            // DATA_USER_LOGIN_BEFORE sets this to false; only a null bundle keeps the true
            // default.
            userLoginBefore = bundle.getBoolean("DATA_USER_LOGIN_BEFORE");
        }
    }

    @Override
    protected void findViews(final View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);

        rightTextView = (TextView) view.findViewById(R.id.title_bar_common_right_text);

        initChangePwdTip = (TextView) view.findViewById(R.id.tv_init_change_pwd_tip);
        commitButton = (TextView) view.findViewById(R.id.tv_commit_pwd);
        oldPwdLayout = (RelativeLayout) view.findViewById(R.id.rl_setting_old_password_view);
        oldPwdEdit = (EditText) view.findViewById(R.id.change_password_old_password);
        newPwdEdit = (EditText) view.findViewById(R.id.change_password_new_password);
        confirmPwdEdit = (EditText) view.findViewById(R.id.change_password_confirm_new_password);
        pwdStrengthTip = (TextView) view.findViewById(R.id.tv_pwd_strength_tip);

    }

    private void refreshViews() {
        mTvTitle.setText(getString(R.string.change_password));

        // In DEFAULT mode the right text is the save action and starts gray until the watchers see
        // all three fields filled; a domain setting change re-runs this and grays it again until
        // the next keystroke.
        if (ChangePasswordActivity.Mode.DEFAULT == mode) {
            initChangePwdTip.setVisibility(View.GONE);
            oldPwdLayout.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.VISIBLE);

            rightTextView.setText(getString(R.string.save));
            rightTextView.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
        } else {
            // Other modes hide the old-password row, so the old password can only come from the
            // arguments.
            initChangePwdTip.setVisibility(View.VISIBLE);
            oldPwdLayout.setVisibility(View.GONE);
            updateRightButtonByDomainSetting();
        }

        // The same hint is shown as a toast by submitChange when a password fails the policy.
        pwdStrengthTip.setText(getPwdStrengthTipRes());
    }

    private void updateRightButtonByDomainSetting() {
        // With ENABLED the title-bar text becomes R.string.over_jump and the commit button carries
        // the submit action; otherwise the title-bar text is save and the commit button is hidden,
        // so a submit control is shown either way.
        if (FirstLoginSetting.ENABLED == DomainSettingsManager.getInstance().getInitPasswordSetting()) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(getString(R.string.over_jump));
            rightTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));
            commitButton.setVisibility(View.VISIBLE);
        } else {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(getString(R.string.save));
            rightTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));
            commitButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_bar_common_back:
                onBackPressed();
                break;
            case R.id.title_bar_common_right_text:

                // 初始化改密码且允许跳过时，跳过改密码，继续登录流程
                if (ChangePasswordActivity.Mode.INIT_CHANGE == mode && FirstLoginSetting.ENABLED == DomainSettingsManager.getInstance().getInitPasswordSetting()) {
                    // Skipping runs the same hand-off as a successful change in a non-DEFAULT
                    // mode: reset the first-login state, navigate, then finish(false).
                    resetLoginStatus();
                    LoginNavigator.navigateFirstLogin((BaseActivity) getActivity(), userLoginBefore);
                    finish(false);
                } else {
                    // In every other case, DEFAULT mode included, the right text submits just like
                    // the commit button.
                    submitChange();
                }
                break;
            case R.id.tv_commit_pwd:
                submitChange();
                break;
        }
    }

    private void submitChange() {
        // Holds either the argument value or the last text typed in the old-password field.
        String oldPassword = this.oldPassword;
        String newPassword = newPwdEdit.getText().toString();
        String confirmPassword = confirmPwdEdit.getText().toString();

        // The old password is required only when the init-password setting is DISABLED; with any
        // other setting an empty old password is passed on to the server.
        if (FirstLoginSetting.DISABLED == DomainSettingsManager.getInstance().getInitPasswordSetting() && TextUtils.isEmpty(oldPassword)) {
            ToastUtil.showToast(getString(R.string.please_input_old_password));
            return;
        }

        // Checks run in a fixed order and stop at the first failure with a toast: new empty,
        // confirm empty, mismatch, policy, same as old. For example new "abc1" and confirm "abc2"
        // stop at the mismatch, and no request is sent.
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.showToast(getString(R.string.please_input_new_password));
            return;
        }

        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtil.showToast(getString(R.string.please_input_confirm_password));
            return;
        }

        if (!confirmPassword.equals(newPassword)) {
            ToastUtil.showToast(getString(R.string.new_not_equal_confirm));
            return;
        }

        // Only the confirm value is checked against the policy, which is enough because it equals
        // the new password at this point.
        if (!isPasswordValid(confirmPassword)) {
            ToastUtil.showToast(getString(getPwdStrengthTipRes()));
            return;
        }

        // Rejects a new password identical to the old one; when the old password is null, equals
        // returns false and the check passes.
        if (confirmPassword.equals(oldPassword)) {
            ToastUtil.showToast(getString(R.string.new_pwd_and_old_pwd_are_not_the_same));
            return;
        }

        // Shown before the request starts and dismissed in both callback paths.
        loadingDialog = new LoadingDialog2(mActivity);
        loadingDialog.show(R.string.changing_password);

        changePassword(oldPassword, newPassword);
    }

    /**
     * Passes when the password fully matches at least one domain regex, since String.matches
     * anchors the whole string, so the patterns act as alternatives: failing the first pattern but
     * matching the second still counts as valid. An empty array always yields false.
     */
    private boolean isPasswordValid(String confirmPassword) {
        String[] passwordPolicies = DomainSettingsManager.getInstance().getPasswordRegexes();
        for (String pattern : passwordPolicies) {
            if (confirmPassword.matches(pattern)) {
                return true;
            }
        }

        return false;
    }


    private void changePassword(String oldPassword, final String newPassword) {
        // The user id is read from LoginUserInfo at call time, and onSuccess casts the response to
        // ModifyPasswordResponse.
        UserManager.getInstance().modifyPassword(getActivity(), LoginUserInfo.getInstance().getLoginUserId(getActivity()), oldPassword, newPassword, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                handleSuccess((ModifyPasswordResponse) data);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                // Drops the dialog before ErrorHandleUtil reports the error under the ChangePwd
                // module.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.ChangePwd, errorCode, errorMsg);
            }

            public void handleSuccess(ModifyPasswordResponse data) {
                loadingDialog.dismiss();
                // When AppConfig2.logoutAfterChangePwd is empty, the outcome depends on the
                // response: no login token means logout, otherwise the token is saved and the flow
                // continues. When it holds any text, the user is logged out after the success
                // toast.
                if (StringUtils.isEmpty(AppConfig2.logoutAfterChangePwd)) {
                    // With no token returned, logout clears data and reopens account login;
                    // control then falls through to the success toast below.
                    if(null == data.mLoginToken) {
                        logout();
                    } else {

                        saveNewPassword(data, newPassword);
                        // DEFAULT returns to settings through finish(); first-login modes reset
                        // the first-login state and hand off to LoginNavigator with
                        // userLoginBefore.
                        if (ChangePasswordActivity.Mode.DEFAULT == mode) {
                            finish();
                        } else {
                            resetLoginStatus();
                            LoginNavigator.navigateFirstLogin((BaseActivity) mActivity, userLoginBefore);
                            finish(false);
                        }
                    }
                } else {
                    // Here the toast comes before logout, and the return skips the shared toast at
                    // the end, so each path shows exactly one toast.
                    toast(R.string.chang_password_success);
                    logout();
                    return;
                }

                // Reached by both branches of the empty-config path, including the no-token
                // logout.
                toast(R.string.chang_password_success);
            }
        });
    }


    /**
     * Writes -1 as the first-login state in AppSettings; both the skip path and the first-login
     * success path call this right before LoginNavigator.navigateFirstLogin.
     */
    private void resetLoginStatus() {
        AppSettings.getInstance().setFirstLoginState(mActivity, -1);
    }


    /**
     * Both writes go through AtworkApplication.baseContext rather than the fragment's activity.
     */
    public void saveNewPassword(ModifyPasswordResponse data, String newPassword) {
        // The token is always stored. The plain password is kept only when SAVE_LOGIN_PASSWORD is on.
        data.saveLoginToken(AtworkApplication.baseContext);

        if (AppConfig2.SAVE_LOGIN_PASSWORD) {
            LoginUserInfo.getInstance().setLoginUserPw(AtworkApplication.baseContext, newPassword);
        }
    }

    /**
     * Maps the domain's password strength to its hint: WEAK and STRONG get their own strings, and
     * any other value, null included, falls back to the middle-level hint.
     */
    private int getPwdStrengthTipRes() {
        if (PasswordStrength.WEAK == DomainSettingsManager.getInstance().getPasswordStrength()) {
            return R.string.pwd_weak_level_tip;

        } else if (PasswordStrength.STRONG == DomainSettingsManager.getInstance().getPasswordStrength()) {
            return R.string.pwd_strong_level_tip;

        }
        return R.string.pwd_middle_level_tip;
    }

    /**
     * Clears application data, opens LoginWithAccountActivity and finishes the host activity; used
     * on both logout paths after a change and when back is confirmed in a first-login mode.
     */
    private void logout() {
        AtworkApplication.clearData();
        mActivity.startActivity(LoginWithAccountActivity.getIntent(mActivity));
        mActivity.finish();
    }

    private void registerListener() {
        backButton.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        commitButton.setOnClickListener(this);


        // Each watcher mirrors its field and turns the save text gray as soon as that field is
        // emptied; updateSaveButtonColor turns it black only once all three mirrored values are
        // non-empty.
        oldPwdEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                oldPassword = s.toString();
                if (StringUtils.isEmpty(s.toString())) {
                    rightTextView.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                }

                updateSaveButtonColor();
            }
        });

        newPwdEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newPassword = s.toString();
                if (StringUtils.isEmpty(s.toString())) {
                    rightTextView.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                }

                updateSaveButtonColor();
            }
        });

        confirmPwdEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmPassword = s.toString();
                if (StringUtils.isEmpty(s.toString())) {
                    rightTextView.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                }

                updateSaveButtonColor();
            }
        });

    }

    /**
     * Never grays the text itself; the watchers and refreshViews do that. In non-DEFAULT modes the
     * old value comes only from the arguments, so an empty argument value stops this from turning
     * the text black.
     */
    private void updateSaveButtonColor() {
        if (StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(newPassword) || StringUtils.isEmpty(confirmPassword)) {
            return;
        }
        rightTextView.setTextColor(getResources().getColor(R.color.common_item_black));
    }


    @Override
    protected boolean onBackPressed() {
        // DEFAULT just closes the screen; other modes show a confirmation dialog whose confirm
        // action logs out.
        if (ChangePasswordActivity.Mode.DEFAULT == mode) {
            finish();
        } else {
            AtworkAlertDialog atworkAlertDialog = new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE);
            atworkAlertDialog.setContent(R.string.ask_sure_to_log_out).setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) dialog -> logout()).show();
        }
        return false;
    }


    @Override
    public void onDomainSettingChange() {
        refreshViews();
    }
}
