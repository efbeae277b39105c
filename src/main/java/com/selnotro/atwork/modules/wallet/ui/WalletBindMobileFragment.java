/*
 * Lets the user bind a mobile number to the wallet or change the bound one, depending on an int
 * mode read from the fragment arguments. The user types a mobile, taps send to request a secure
 * code, and types that code. The send request starts a 60-second countdown on a single-thread
 * scheduler, and Done is enabled only when both fields have text. In INIT mode, Done verifies the
 * code and passes the returned captchaKey to WalletForcedSetPayPasswordActivity. In MODIFY mode,
 * Done first asks for the pay password in a PayPasswordDialog and then submits the password,
 * mobile and code together; the countdown fields are shared by the scheduler ticks and the
 * send-click guard, and onDestroy shuts the scheduler down.
 */
package com.selnotro.atwork.modules.wallet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiSuccessCallback;
import com.selnotro.atwork.api.sdk.ResponseCallback;
import com.selnotro.atwork.api.sdk.wallet.requestJson.SecureCodeRequest;
import com.selnotro.atwork.api.sdk.wallet.responseJson.VerifyWalletMobileSecureCodeResponseJson;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.atwork.infrastructure.model.wallet.WalletAccount;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.modules.chat.helper.ChatTextManager;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.notify.WalletRequestHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.LineUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WalletBindMobileFragment extends BaseFragment {

    /**
     * Holds BindMobileAction.INIT or BindMobileAction.MODIFY from the arguments; any other value
     * sets no title and makes the Done click do nothing.
     */
    private int mode;

    private ImageView ivBack;
    private TextView mTvTitle;
    private TextView tvDone;
    private InputInfoEditText etInputMobile;
    private EditText etInputSecureCode;
    private TextView tvSendSecureCode;
    private TextView tvOriginalLabel;
    private TextView tvOriginalMobile;

    private View vBottomLineSecureCode;

    private LoadingDialog2 loadingDialog;

    /**
     * Seconds left before the send view is re-enabled; set to 60 when a countdown starts and
     * decremented by each tick posted to the send view.
     */
    private int countdownSeconds;
    /**
     * Non-null exactly while a countdown runs; isCountingDown uses it as the flag and the last
     * tick clears it.
     */
    private ScheduledFuture countdownFuture;
    /**
     * One thread runs the one-second ticks; it lives as long as the fragment and is shut down in
     * onDestroy.
     */
    private ScheduledExecutorService countdownExecutor = Executors.newScheduledThreadPool(1);

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_mobile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners can be registered before mode is read because each listener reads mode only
        // when it fires.
        registerListener();
        initData();
        updateUiByMode();
    }

    @Override
    protected void initViews(View view) {
        ivBack = view.findViewById(R.id.title_bar_common_back);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        tvDone = view.findViewById(R.id.title_bar_common_right_text);
        etInputMobile = view.findViewById(R.id.et_input_mobile);
        etInputSecureCode  = view.findViewById(R.id.et_input_secure_code);
        tvSendSecureCode = view.findViewById(R.id.tv_send_secure_code);
        tvOriginalLabel = view.findViewById(R.id.tv_mobile_original_label);
        tvOriginalMobile = view.findViewById(R.id.tv_mobile_original);

        vBottomLineSecureCode = view.findViewById(R.id.v_bottom_line_secure_code);

        // Shown before each request and dismissed in that request's callbacks.
        loadingDialog = new LoadingDialog2(getActivity());
    }


    private void registerListener() {
        ivBack.setOnClickListener(v -> onBackPressed());

        etInputSecureCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDoneButtonState();
            }
        });


        etInputSecureCode.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            LineUtils.updateInputLine(vBottomLineSecureCode, hasFocus);
        });

        // Typing in the mobile field re-enables this view through updateSendCodeState even during
        // a countdown, so this check is what blocks a second request within the 60 seconds.
        tvSendSecureCode.setOnClickListener(v -> {
            if (isCountingDown()) {
                return;
            }

            String mobile = etInputMobile.getText();

            // The format is checked only here, because the view is enabled for any non-empty text;
            // a malformed number gets a toast and no request.
            if (!ChatTextManager.getDefaultInstance().isMobileNumber(mobile)) {
                toast(R.string.input_mobile_format_warn);
                return;
            }

            loadingDialog.show();
            // Calls WalletRequestHelper.unbindWalletAccount with the typed mobile; only its
            // success starts the countdown, so after a failure the view can be tapped again at
            // once.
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

        etInputMobile.setInputTextWatcher(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDoneButtonState();
                updateSendCodeState();
            }
        });

        // updateDoneButtonState enables Done only when both fields have text, so both branches
        // below always send a non-empty mobile and code.
        tvDone.setOnClickListener(v -> {

            if (WalletBindMobileActivity.BindMobileAction.INIT == mode) {
                verifySecureCodeForBind();
            } else if (WalletBindMobileActivity.BindMobileAction.MODIFY == mode) {
                // MODIFY also needs the current pay password; the dialog is dismissed before
                // requestChangeMobile shows the loading dialog.
                PayPasswordDialog payPasswordDialog = new PayPasswordDialog();
                payPasswordDialog.setData(PayPasswordDialog.PayPasswordMode.MODE_CHANGE_MOBILE, "", "");
                payPasswordDialog.setOnPasswordInputDoneListener(pwd -> {
                    payPasswordDialog.dismiss();
                    requestChangeMobile(pwd);
                });
                payPasswordDialog.show(getChildFragmentManager(), "inputPayPassword");
            }
        });

    }

    /**
     * 使用支付密码和验证码修改绑定手机
     *
     * @param payPwd
     */
    private void requestChangeMobile(String payPwd) {
        // Sends the pay password with the typed mobile and code through bindWalletSecureCode;
        // success finishes the screen, and failure keeps the inputs so the user can retry.
        loadingDialog.show();

        SecureCodeRequest secureCodeRequest = SecureCodeRequest.newInstance().setMobile(etInputMobile.getText()).setSecureCode(etInputSecureCode.getText().toString());

        WalletRequestHelper.bindWalletSecureCode(payPwd, secureCodeRequest, new ApiSuccessCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                toast(R.string.change_mobile_successfully);

                finish();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {

                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.WalletSetInfo, errorCode, errorMsg);
                loadingDialog.dismiss();
            }
        });
    }

    private void verifySecureCodeForBind() {
        loadingDialog.show();
        SecureCodeRequest secureCodeRequest = SecureCodeRequest.newInstance().setMobile(etInputMobile.getText()).setSecureCode(etInputSecureCode.getText().toString());
        // The success data is cast to VerifyWalletMobileSecureCodeResponseJson, so the helper must
        // deliver that type to this callback.
        WalletRequestHelper.verifyWalletMobileSecureCode(secureCodeRequest, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                handleVerifyResponse((VerifyWalletMobileSecureCodeResponseJson) data);
            }

            public void handleVerifyResponse(VerifyWalletMobileSecureCodeResponseJson data) {
                // Skips all UI work if the fragment was detached while the request ran, since
                // getActivity and startActivity need an attached fragment.
                if (!isAdded()) {
                    return;
                }

                loadingDialog.dismiss();

                // The captchaKey from the verify reply goes to the next screen with the INIT
                // action; finishing removes this screen, so going back from the next screen does
                // not land here.
                Intent intent = WalletForcedSetPayPasswordActivity.newIntentWithCode(getActivity(), WalletForcedSetPayPasswordActivity.ForcedSetPayPasswordAction.INIT, data.result.captchaKey);
                startActivity(intent);
                finish();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {

                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.WalletSetInfo, errorCode, errorMsg);

                loadingDialog.dismiss();
            }
        });
    }

    private void startSecureCodeCountdown() {
        // The fragment is gone when the send reply comes after leaving; nothing is counted then.
        if (countdownExecutor.isShutdown()) {
            return;
        }
        // Trace: the text shows 60s at once, and the first tick fires after 1000 ms and shows 59s.
        // The sixtieth tick, about 60 s in, reaches 0, restores the resend label and enables the
        // view.
        countdownSeconds = 60;
        tvSendSecureCode.setText(countdownSeconds + "s");
        tvSendSecureCode.setAlpha(0.5f);
        tvSendSecureCode.setEnabled(false);

        countdownFuture = countdownExecutor.scheduleAtFixedRate(() -> {
            // The scheduler thread must not touch views, so each tick posts its decrement and text
            // update to the send view's UI thread.
            tvSendSecureCode.post(() -> {
                countdownSeconds--;
                tvSendSecureCode.setText(countdownSeconds + "s");

                if (countdownSeconds == 0) {
                    tvSendSecureCode.setText(R.string.re_send_secure_code);
                    tvSendSecureCode.setAlpha(1f);
                    tvSendSecureCode.setEnabled(true);

                    // Cancelling stops further ticks, and clearing the field ends isCountingDown
                    // so the next tap can send again.
                    countdownFuture.cancel(true);
                    countdownFuture = null;
                }
            });
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    private boolean isCountingDown() {
        return countdownFuture != null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks and marks the executor as shut down.
        countdownExecutor.shutdownNow();
    }

    private void initData() {
        Bundle data = getArguments();
        if (data != null) {
            // With no arguments, mode keeps its field default; with arguments but no EXTRA_ACTION
            // entry, it becomes INIT.
            mode = data.getInt(WalletBindMobileActivity.EXTRA_ACTION, WalletBindMobileActivity.BindMobileAction.INIT);
        }
    }

    private void updateUiByMode() {
        if (WalletBindMobileActivity.BindMobileAction.INIT == mode) {
            // 绑定手机
            mTvTitle.setText(R.string.bind_mobile);

            // 隐藏原手机号部分
            tvOriginalLabel.setVisibility(View.GONE);
            tvOriginalMobile.setVisibility(View.GONE);

        } else if (WalletBindMobileActivity.BindMobileAction.MODIFY == mode) {
            // 修改手机
            mTvTitle.setText(R.string.change_mobile);
            // The mobile shown comes from the locally stored wallet account; if none is stored,
            // the label and an empty value are still made visible.
            WalletAccount walletAccount = AppSettings.getInstance().getWalletAccount(getActivity());
            if (walletAccount != null) {
                // 显示原手机号
                tvOriginalMobile.setText(walletAccount.mobile);
            }
            tvOriginalLabel.setVisibility(View.VISIBLE);
            tvOriginalMobile.setVisibility(View.VISIBLE);
        }

        // Done starts disabled at half alpha in both modes; only updateDoneButtonState enables it
        // later.
        tvDone.setText(R.string.done);
        tvDone.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.common_blue_bg));
        tvDone.setAlpha(0.5f);
        tvDone.setVisibility(View.VISIBLE);
        tvDone.setEnabled(false);
        etInputMobile.setHint(R.string.please_input_mobile);
        etInputMobile.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    private void updateDoneButtonState() {
        // Both fields must be non-empty, and no format or length check is made here; for example,
        // a filled mobile with an empty code keeps Done disabled.
        if (StringUtils.isEmpty(etInputMobile.getText()) || StringUtils.isEmpty(etInputSecureCode.getText().toString())) {
            tvDone.setAlpha(.5f);
            tvDone.setEnabled(false);
        } else {
            tvDone.setAlpha(1f);
            tvDone.setEnabled(true);
        }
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

    /**
     * Text in either field counts as unsaved input.
     */
    private boolean hasUnsavedInput() {
        if (!StringUtils.isEmpty(etInputMobile.getText().toString())) {
            return true;
        }

        if(!StringUtils.isEmpty(etInputSecureCode.getText().toString())) {
            return true;
        }

        return false;
    }

    @Override
    protected boolean onBackPressed() {
        // With input present, finish runs only from the alert's confirm listener.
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
