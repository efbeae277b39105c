/*
 * Screen for changing the wallet pay password from an old password, a new one and a confirmation,
 * with the title bar's right text acting as the save button. Each of the three text watchers
 * re-runs updateSaveButtonState, so save is enabled only while every field is non-empty. On save,
 * the click handler checks that the new password and its confirmation match, that the confirmation
 * is six characters long and that it differs from the old password, and only then calls
 * submitPasswordChange. That call sends the request behind a loading dialog. Back closes the
 * screen at once when nothing was typed, and otherwise asks before discarding.
 */
package com.selnotro.atwork.modules.wallet.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiSuccessCallback;
import com.selnotro.atwork.api.sdk.wallet.requestJson.ModifyPayPasswordRequest;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.wallet.notify.WalletRequestHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ToastUtil;

/**
 * 修改支付密码界面
 */
public class ChangePayPasswordFragment extends BaseFragment {

    private InputInfoEditText originalPasswordInput; // 原密码输入框
    private InputInfoEditText passwordInput;         // 密码输入框
    private InputInfoEditText passwordConfirmInput;  // 确认密码输入框
    private ImageView backButton;  // 返回按钮
    private TextView saveButton;   // 保存按钮
    private TextView mTvTitle;  // 标题

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_pay_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // registerListener and setupViews both dereference the views assigned in findViews, so
        // those fields must already be set when this method runs.
        super.onViewCreated(view, savedInstanceState);
        registerListener();
        // setupViews ends with updateSaveButtonState, which gives the button its starting state
        // before any typing.
        setupViews();
    }

    @Override
    protected void findViews(View view) {
        backButton = view.findViewById(R.id.title_bar_common_back);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        saveButton = view.findViewById(R.id.title_bar_common_right_text);
        originalPasswordInput = view.findViewById(R.id.et_input_original_password);
        passwordInput = view.findViewById(R.id.et_input_password);
        passwordConfirmInput = view.findViewById(R.id.et_input_password_again);
    }

    /**
     * Wires the back button, one watcher per input field, and the save-button validation.
     */
    private void registerListener() {
        //返回按钮点击
        backButton.setOnClickListener(v -> onBackPressed());

        // 设置原密码输入监听
        originalPasswordInput.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged fires after the text has changed, so the state check sees the new
                // content of the field.
                updateSaveButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 设置密码输入监听
        passwordInput.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 设置确认密码输入监听
        passwordConfirmInput.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //保存按钮点击
        saveButton.setOnClickListener(v -> {
            // The checks run in order and stop at the first failure, so a mismatch wins over a bad
            // length. For example, a new password of "123456" with a confirmation of "12345" shows
            // the mismatch toast, not the length toast.
            if (!passwordInput.getText().equalsIgnoreCase(passwordConfirmInput.getText())) {
                toast(R.string.new_pwd_input_different);
                return;
            }
            // Only the confirmation's length is tested, because it has already matched the new
            // password. A five-digit value such as "12345" stops here.
            if (6 != passwordConfirmInput.getText().length()) {
                toast(R.string.please_set_6_digit_password_tip);
                return;
            }

            // Reusing the old password is rejected, using an exact equals comparison.
            if (passwordConfirmInput.getText().equals(originalPasswordInput.getText())) {
                ToastUtil.showToast(getString(R.string.new_pwd_and_old_pwd_are_not_the_same));
                return;
            }
            // The request is sent only after all three checks have passed.
            submitPasswordChange();
        });
    }

    private void setupViews() {
        // 设置标题
        mTvTitle.setText(R.string.modify_pay_password);

        // The shared title-bar right text is recoloured, shown and relabelled so that it serves as
        // the save button.
        saveButton.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.common_blue_bg));
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(getString(R.string.save));

        // All three fields get the same numeric password type, so the keyboard offers digits and
        // the entered text is masked.
        originalPasswordInput.setPasswordInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordInput.setPasswordInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordConfirmInput.setPasswordInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        // The fields are empty at this point, so the button starts at half opacity and disabled.
        updateSaveButtonState();
    }
    /**
     * 提交密码修改请求
     */
    private void submitPasswordChange() {
        // 加载对话框
        LoadingDialog2 loadingDialog = new LoadingDialog2(getActivity());
        // The dialog is created per submission and dismissed in both the success and the failure
        // callback.
        loadingDialog.show();

        // 调用修改支付密码API
        WalletRequestHelper.submitWalletRequest(
                ModifyPayPasswordRequest.newInstance()
                        .setOldPassword(originalPasswordInput.getText())
                        .setNewPassword(passwordConfirmInput.getText()),
                new ApiSuccessCallback() {
                    @Override
                    public void onSuccess() {
                        loadingDialog.dismiss();
                        toast(R.string.modify_pay_pwd_successfully);
                        // The screen closes only on success; on failure the typed values stay so
                        // the user can retry.
                        finish();
                    }

                    @Override
                    public void fail(int code, String errMsg) {
                        loadingDialog.dismiss();
                        // Failures are reported under the WalletModifyPwd module, with the
                        // server's code and message passed through.
                        ErrorHandleUtil.handleError(ErrorHandleUtil.Module.WalletModifyPwd, code, errMsg);
                    }
                }
        );
    }

    /**
     * 更新保存按钮状态
     */
    private void updateSaveButtonState() {
        // 如果任何一个输入框为空，禁用保存按钮
        if (StringUtils.isEmpty(originalPasswordInput.getText())) {
            // All three empty branches have the same effect; only the else branch, reached when no
            // field is empty, enables the button.
            saveButton.setAlpha(0.5f);
            saveButton.setEnabled(false);
        } else if (StringUtils.isEmpty(passwordInput.getText())) {
            saveButton.setAlpha(0.5f);
            saveButton.setEnabled(false);
        } else if (StringUtils.isEmpty(passwordConfirmInput.getText())) {
            saveButton.setAlpha(0.5f);
            saveButton.setEnabled(false);
        } else {
            //所有输入框都不为空，启用保存按钮
            saveButton.setAlpha(1.0f);
            // Enabling the button only requires non-empty fields; length and match rules are
            // checked on click.
            saveButton.setEnabled(true);
        }
    }

    @Override
    protected boolean onBackPressed() {
        // 如果所有输入框都为空，直接关闭页面
        if (isAllEmpty()) {
            // Nothing typed means nothing to lose, so no confirmation is shown.
            finish();
        } else {
            // 否则显示确认对话框
            AtworkAlertDialog askDialog = new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE);
            // Only confirming the dialog closes the page; dismissing it keeps what was typed.
            askDialog.setContent(R.string.ask_giveup_modify_pwd)
                    .setOnConfirmListener(alertDialog -> finish())
                    .show();
        }

        // Both paths return false and close the page themselves, through finish or the dialog's
        // confirm listener.
        return false;
    }

    private boolean isAllEmpty() {
        // This is stricter than the save-button rule: a single empty field disables save, but all
        // three must be empty to skip the discard dialog.
        return StringUtils.isEmpty(originalPasswordInput.getText()) &&
                StringUtils.isEmpty(passwordInput.getText()) &&
                StringUtils.isEmpty(passwordConfirmInput.getText());
    }
}
