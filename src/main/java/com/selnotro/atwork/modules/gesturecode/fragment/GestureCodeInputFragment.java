/*
 * Lets the user set a new gesture code by drawing the same pattern twice, with the flow chosen by
 * the integer "DATA_MODE" argument. onViewCreated reads the mode, wires the listeners, and then
 * sets up the title bar's right-hand skip text. In modes 0 and 2, the lock view callback keeps the
 * first pattern in firstCode and compares the second one against it. A match saves the code
 * through AppSettings and updates LoginUserInfo, while a mismatch restarts from the first step.
 * Mode 0 then finishes the host activity with RESULT_OK; mode 2 enables the code lock, clears the
 * first-login state and navigates to main, and in mode 2 back offers logout instead.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.domain.FirstLoginSetting;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.login.flow.LoginNavigator;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;
import com.takwolf.android.lock9.Lock9View;

public class GestureCodeInputFragment extends BaseFragment {


    /** 输入完一次 */
    private boolean firstInputDone = false;

    private Animation mAnimation;
    private TextView mTvTitle;
    private ImageView backButton;
    private Lock9View lockView;
    private TextView resultTip;
    private TextView tipInputText;
    private TextView rightText;

    /**
     * Holds the first drawn pattern until it is confirmed; it is the empty string while no first
     * input exists.
     */
    private String firstCode = "";

    /**
     * Copied from "DATA_MODE" in initData. Only 0 and 2 are handled; with any other value, drawn
     * patterns are ignored and back does nothing.
     */
    private int mMode = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_code_input, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run before updateRightButton, because that method reads mMode.
        initData();
        registerListener();
        updateRightButton();

    }

    private void updateRightButton() {
        mTvTitle.setText(R.string.gesture_code);
        // The skip text is shown only when the mode is 2 and the domain's initial gesture setting
        // is ENABLED; mode 0, for example, hides it whatever the setting is.
        if(2 != mMode || FirstLoginSetting.ENABLED != DomainSettingsManager.getInstance().getInitGestureSetting()) {
            rightText.setVisibility(View.GONE);
        } else {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(getString(R.string.over_jump));
            rightText.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));
        }

    }




    @Override
    protected void initViews(View view) {

        // The shake animation is loaded once here and reused by every shakeResultTip call.
        mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.text_shake);

        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        rightText = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        lockView = (Lock9View) view.findViewById(R.id.lock_9_view);
        tipInputText = (TextView) view.findViewById(R.id.tv_tip_input_sth);
        resultTip = (TextView) view.findViewById(R.id.tv_result_tip);

        initLock9View(lockView);
    }


    private void registerListener() {
        backButton.setOnClickListener((v) -> onBackPressed());
        rightText.setOnClickListener((v) -> {
            // The setting is checked again at click time, so a click does nothing unless it is
            // ENABLED. Skipping clears the first-login state and goes to main without saving any
            // gesture code.
            if(FirstLoginSetting.ENABLED == DomainSettingsManager.getInstance().getInitGestureSetting()) {
                clearGestureCode();
                LoginNavigator.toMain((BaseActivity) getActivity());
                finish(false);
            }
        });

        lockView.setCallBack(new Lock9View.a_2() {

            @Override
            public void eF(String str) {

                //设置手势密码
                if (mMode == 0 || 2 == mMode) {
                    if (!firstInputDone) {
                        firstInputDone = true;
                        firstCode = str;
                        // The grid is cleared so the confirming pattern is drawn from scratch.
                        lockView.clear();
                        resultTip.setText(R.string.please_input_gesture_code_again);
                    } else {

                        // The comparison is an exact string match between the two drawn patterns.
                        if (firstCode.equals(str)) {
                            AppSettings.getInstance().saveGestureCode(mActivity, str);
                            LoginUserInfo.getInstance().mIsInitOpenCodeLock = true;
                            LoginUserInfo.getInstance().mLastCodeLockTime = -1;

                            resultTip.setText("");
                            ToastUtil.showToastById(R.string.input_gesture_code_success);

                            if (mMode == 0) {
                                // Returns RESULT_OK to the caller that started this screen in mode
                                // 0.
                                mActivity.setResult(Activity.RESULT_OK);
                                mActivity.finish();
                            } else if (2 == mMode) { //登录界面
                                // clearGestureCode only resets the first-login state to -1; the
                                // code saved just above is kept.
                                clearGestureCode();

                                AppSettings.getInstance().setCodeLockEnabled(mActivity, true);
                                LoginUserInfo.getInstance().mIsInitOpenCodeLock = true;

                                LoginNavigator.toMain((BaseActivity) mActivity);
                                mActivity.finish();
                            }


                        }else{
                            // A mismatch discards the first pattern as well, so the user must draw
                            // both patterns again.
                            clearFirstInput();
                            resultTip.setText(R.string.please_input_gesture_code_right);
                            shakeResultTip();
                            lockView.ayJ();
                        }
                    }
                }

            }

            @Override
            public void kJ(String str) {
                // This leaves firstInputDone unchanged, so a rejected attempt during confirmation
                // keeps the first pattern.
                resultTip.setText(R.string.at_least_4_points_wrong);
                shakeResultTip();
                lockView.ayJ();
            }

        });

    }

    private void clearFirstInput() {
        firstCode = "";
        firstInputDone = false;
    }

    private void clearGestureCode() {
        AppSettings.getInstance().setFirstLoginState(mActivity, -1);
    }

    private void initData() {
        // getInt falls back to 0 when the key is absent, which selects the plain set mode;
        // getArguments must not be null.
        mMode = getArguments().getInt("DATA_MODE");
    }


    private void shakeResultTip() {
        resultTip.startAnimation(mAnimation);
    }

    private void logout() {
        // Clears the application data before opening the account login screen, then closes this
        // activity.
        AtworkApplication.clearData();
        mActivity.startActivity(LoginWithAccountActivity.getIntent(mActivity));
        mActivity.finish();
    }

    @Override
    protected boolean onBackPressed() {
        // In mode 0 the activity finishes without setting a result. In mode 2 a confirmation
        // dialog calls logout only when confirmed. False is returned in every case.
        if(mMode == 0) {
            mActivity.finish();
        } else if(2 == mMode) {
            new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                    .setContent(R.string.ask_sure_to_log_out).setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) dialog ->
                            logout()).show();
        }
        return false;
    }
}
