/*
 * Lets the user set a new six-digit pay password in one of two modes read from the arguments. INIT
 * shows only the two password fields and submits the password with a capture code from the
 * arguments through submitWalletOperation. MODIFY also shows a mobile field, prefilled and locked
 * when a stored wallet account has one, plus a secure-code row with a send view and a 60-second
 * countdown; it submits through resetWalletPassword. Every field watcher calls
 * updateDoneButtonState, which requires the fields shown in the current mode to be non-empty, and
 * the Done click then checks that both passwords match and are six characters long.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiSuccessCallback;
import com.selnotro.atwork.api.sdk.wallet.requestJson.BindAccountRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.SecureCodeRequest;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.atwork.infrastructure.model.wallet.WalletAccount;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.modules.chat.helper.ChatTextManager;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.notify.WalletRequestHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.LineUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 钱包密码设置
 */
public class WalletSetPayPasswordFragment extends BaseFragment {

    /**
     * Holds ForcedSetPayPasswordAction.INIT or MODIFY, which decides the fields shown, the fields
     * Done requires and the request Done sends.
     */
    private int mode;

    private ImageView ivBack;
    private TextView mTvTitle;
    private TextView tvDone;
    private InputInfoEditText etPassword;
    private InputInfoEditText etPasswordAgain;
    private InputInfoEditText etInputMobile;
    private RelativeLayout rlInputSecureCode;
    private EditText etInputSecureCode;
    private TextView tvSendSecureCode;

    private View vLineBottomSecureCode;

    /**
     * Capture code read from EXTRA_CAPTURE_CODE; it is sent only in INIT, as the capture code of
     * the BindAccountRequest, and is null when the arguments lack it.
     */
    private String verifyToken;

    private LoadingDialog2 loadingDialog;

    /**
     * Seconds left in the send countdown, set to 60 at start and decremented by each posted tick.
     */
    private int countdownSeconds;

    /**
     * Non-null exactly while a countdown runs; isCountingDown reads it and the last tick clears
     * it.
     */
    private ScheduledFuture countdownFuture;
    /**
     * Single thread for the one-second ticks, shut down in onDestroy.
     */
    private ScheduledExecutorService countdownExecutor = Executors.newScheduledThreadPool(1);


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forced_set_pay_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();
        // initData must run before updateUiByMode, because updateUiByMode and its final
        // updateDoneButtonState call both read mode.
        initData();
        updateUiByMode();
    }

    @Override
    protected void initViews(View view) {
        ivBack = view.findViewById(R.id.title_bar_common_back);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        tvDone = view.findViewById(R.id.title_bar_common_right_text);
        etPassword = view.findViewById(R.id.et_input_password);
        etPasswordAgain = view.findViewById(R.id.et_input_password_again);

        etInputMobile = view.findViewById(R.id.et_input_mobile);
        rlInputSecureCode = view.findViewById(R.id.rl_input_secure_code);
        etInputSecureCode = view.findViewById(R.id.et_input_secure_code);
        vLineBottomSecureCode = view.findViewById(R.id.v_line_bottom_secure_code);
        tvSendSecureCode = view.findViewById(R.id.tv_send_secure_code);

        loadingDialog = new LoadingDialog2(getActivity());
    }


    private void registerListener() {
        ivBack.setOnClickListener(v -> onBackPressed());
        tvDone.setOnClickListener(v -> {

            // The match check comes first, so two different entries get the mismatch toast
            // whatever their length; equalsIgnoreCase ignores letter case.
            if (!etPassword.getText().equalsIgnoreCase(etPasswordAgain.getText())) {
                toast(R.string.new_pwd_input_different);
                return;
            }

            // Only the second entry's length is checked, which is enough because it now equals the
            // first; for example, 12345 typed twice passes the match check and fails here.
            if (6 != etPasswordAgain.getText().length()) {
                toast(R.string.please_set_6_digit_password_tip);
                return;
            }


            if (WalletForcedSetPayPasswordActivity.ForcedSetPayPasswordAction.INIT == mode) {
                resetPayPasswordWithToken();

            } else if (WalletForcedSetPayPasswordActivity.ForcedSetPayPasswordAction.MODIFY == mode) {
                resetPayPasswordWithSecureCode();
            }

        });

        // All three InputInfoEditText watchers and the code watcher recompute Done's state, so
        // Done follows every edit in every field.
        etPassword.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDoneButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPasswordAgain.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDoneButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etInputMobile.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mobile edits also drive the send view, which is enabled for any non-empty text.
                updateDoneButtonState();
                updateSendCodeState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etInputSecureCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDoneButtonState();
            }
        });


        etInputSecureCode.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            LineUtils.updateInputLine(vLineBottomSecureCode, hasFocus);
        });

        // Typing in the mobile field re-enables this view through updateSendCodeState even during
        // a countdown, so this check is what blocks a second send within the 60 seconds.
        tvSendSecureCode.setOnClickListener(v -> {
            if (isCountingDown()) {
                return;
            }

            String mobile = etInputMobile.getText();

            // A malformed number gets a toast and no request.
            if (!ChatTextManager.getDefaultInstance().isMobileNumber(mobile)) {
                toast(R.string.input_mobile_format_warn);
                return;
            }

            loadingDialog.show();
            // Calls WalletRequestHelper.unbindWalletAccount with the mobile; success starts the
            // countdown, and failure leaves the view ready to tap again.
            WalletRequestHelper.unbindWalletAccount(mobile, new ApiSuccessCallback() {
                @Override
                public void onSuccess() {
                    loadingDialog.dismiss();
                    toast(R.string.secure_code_sent_successfully);
                    startSecureCodeCountdown();
                }

                @Override
                public void fail(int errCode, String errMsg) {
                    ErrorHandleUtil.handleError(errCode, errMsg);
                    loadingDialog.dismiss();
                }
            });
        });
    }

    private boolean isCountingDown() {
        return countdownFuture != null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        countdownExecutor.shutdownNow();
    }


    private void startSecureCodeCountdown() {
        // The fragment is gone when the send reply comes after leaving; nothing is counted then.
        if (countdownExecutor.isShutdown()) {
            return;
        }
        // Same timing as the bind screen: 60s shows at once and 59s after one second. At the
        // sixtieth tick, the resend label returns and the future is cleared.
        countdownSeconds = 60;
        tvSendSecureCode.setText(countdownSeconds + "s");
        tvSendSecureCode.setAlpha(0.5f);
        tvSendSecureCode.setEnabled(false);

        countdownFuture = countdownExecutor.scheduleAtFixedRate(() -> {
            // Ticks run on the scheduler thread, so the decrement and view updates are posted to
            // the UI thread.
            tvSendSecureCode.post(() -> {
                countdownSeconds--;
                tvSendSecureCode.setText(countdownSeconds + "s");

                if (countdownSeconds == 0) {
                    tvSendSecureCode.setText(R.string.re_send_secure_code);
                    tvSendSecureCode.setAlpha(1f);
                    tvSendSecureCode.setEnabled(true);

                    // Clearing the future ends isCountingDown, so the next tap can send again.
                    countdownFuture.cancel(true);
                    countdownFuture = null;
                }
            });
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }


    private void resetPayPasswordWithToken() {
        loadingDialog.show();
        // Uses etPasswordAgain, which equals etPassword after the Done checks; verifyToken is null
        // if the arguments lacked it.
        BindAccountRequest bindAccountRequest = BindAccountRequest.newInstance().setCaptureCode(verifyToken).setPayPassword(etPasswordAgain.getText());
        WalletRequestHelper.submitWalletOperation(bindAccountRequest, new ApiSuccessCallback() {

            @Override
            public void onSuccess() {
                //无数据返回
                loadingDialog.dismiss();
                toast(R.string.setting_success);
                finish();
            }

            @Override
            public void fail(int errCode, String errMsg) {
                loadingDialog.dismiss();
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.WalletSetInfo, errCode, errMsg);
            }
        });
    }


    private void resetPayPasswordWithSecureCode() {
        loadingDialog.show();

        // The new password is passed beside the request that carries the mobile and the secure
        // code.
        SecureCodeRequest secureCodeRequest = SecureCodeRequest.newInstance().setMobile(etInputMobile.getText()).setSecureCode(etInputSecureCode.getText().toString());
        WalletRequestHelper.resetWalletPassword(etPasswordAgain.getText(), secureCodeRequest, new ApiSuccessCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                toast(R.string.setting_success);
                finish();
            }

            @Override
            public void fail(int errCode, String errMsg) {
                loadingDialog.dismiss();
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.WalletSetInfo, errCode, errMsg);
            }
        });
    }

    private void initData() {
        Bundle data = getArguments();
        if (data != null) {
            // Missing arguments leave mode at its field default and verifyToken null; a missing
            // EXTRA_ACTION gives INIT.
            mode = data.getInt(WalletForcedSetPayPasswordActivity.EXTRA_ACTION, WalletForcedSetPayPasswordActivity.ForcedSetPayPasswordAction.INIT);
            verifyToken = data.getString(WalletForcedSetPayPasswordActivity.EXTRA_CAPTURE_CODE);
        }
    }

    private void updateUiByMode() {
        if (WalletForcedSetPayPasswordActivity.ForcedSetPayPasswordAction.INIT == mode) {
            mTvTitle.setText(R.string.set_pay_password);

            // INIT hides the mobile and code rows, and updateDoneButtonState skips them in this
            // mode, so these hidden empty fields never keep Done disabled.
            etInputMobile.setVisibility(View.GONE);
            rlInputSecureCode.setVisibility(View.GONE);

        } else if (WalletForcedSetPayPasswordActivity.ForcedSetPayPasswordAction.MODIFY == mode) {
            mTvTitle.setText(R.string.find_pay_password);
            WalletAccount walletAccount = AppSettings.getInstance().getWalletAccount(getActivity());

            //预填充绑定手机
            if (walletAccount != null && !StringUtils.isEmpty(walletAccount.mobile)) {
                etInputMobile.getEtInput().setText(walletAccount.mobile);
                etInputMobile.getEtInput().setEnabled(false);
                etInputMobile.getIvCancel().setVisibility(View.GONE);

                etInputSecureCode.requestFocus();
            }

            etInputMobile.setVisibility(View.VISIBLE);
            rlInputSecureCode.setVisibility(View.VISIBLE);
        }

        tvDone.setText(R.string.done);
        tvDone.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.common_blue_bg));
        tvDone.setVisibility(View.VISIBLE);
        // Both password fields accept only digits and mask them, matching the six-digit check on
        // Done.
        etPassword.setPasswordInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        etPasswordAgain.setPasswordInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        etInputMobile.setInputType(InputType.TYPE_CLASS_PHONE);

        // Sets Done's initial state from the fields; since both password fields start empty, Done
        // starts disabled.
        updateDoneButtonState();
    }


    private void updateSendCodeState() {
        if (!StringUtils.isEmpty(etInputMobile.getText())) {
            tvSendSecureCode.setAlpha(1f);
            tvSendSecureCode.setEnabled(true);
        } else {
            tvSendSecureCode.setAlpha(.5f);
            tvSendSecureCode.setEnabled(false);
        }
    }

    private void updateDoneButtonState() {
        // Checks stop at the first empty required field; for example, in MODIFY with both
        // passwords typed and the mobile prefilled, Done stays disabled until a code is typed.
        if (StringUtils.isEmpty(etPassword.getText())) {
            tvDone.setAlpha(.5f);
            tvDone.setEnabled(false);
            return;
        }

        if (StringUtils.isEmpty(etPasswordAgain.getText())) {
            tvDone.setAlpha(.5f);
            tvDone.setEnabled(false);
            return;
        }

        if (WalletForcedSetPayPasswordActivity.ForcedSetPayPasswordAction.MODIFY == mode) {
            if (StringUtils.isEmpty(etInputMobile.getText())) {
                tvDone.setAlpha(.5f);
                tvDone.setEnabled(false);
                return;

            } else if (StringUtils.isEmpty(etInputSecureCode.getText().toString())) {
                tvDone.setAlpha(.5f);
                tvDone.setEnabled(false);
                return;
            }
        }

        tvDone.setAlpha(1f);
        tvDone.setEnabled(true);
    }

    /**
     * The mobile field is not checked, so a prefilled mobile alone does not trigger the confirm
     * dialog.
     */
    private boolean hasUnsavedInput() {
        if (!StringUtils.isEmpty(etInputSecureCode.getText().toString())) {
            return true;
        }

        if (!StringUtils.isEmpty(etPassword.getText())) {
            return true;
        }

        if (!StringUtils.isEmpty(etPasswordAgain.getText())) {
            return true;
        }

        return false;
    }

    @Override
    protected boolean onBackPressed() {
        // When the code or either password field has text, finish runs only from the alert's
        // confirm listener.
        if (hasUnsavedInput()) {
            new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                    .setContent(R.string.ask_sure_to_back)
                    .setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) dialog -> finish())
                    .show();

        } else {
            finish();
        }
        return false;
    }
}
