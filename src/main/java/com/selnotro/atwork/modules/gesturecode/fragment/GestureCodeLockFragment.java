/*
 * Unlocks the app either by drawing the saved gesture code or by checking the account password
 * through AuthService, with mMode choosing which panel is shown. initData reads an optional route
 * class and close switch from the arguments. From those it derives hasTarget, which controls the
 * title bar and whether back may leave. Every successful unlock goes through navigateAfterUnlock,
 * which resets CodeLockUtil.codeLockChecked and the screen lock state. It then either opens the
 * route activity or finishes with RESULT_OK. The lock state is also cleared in onStart and
 * onDestroy.
 */
package com.selnotro.atwork.modules.gesturecode.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.auth.AuthService;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.ScreenLockSettings;
import com.selnotro.atwork.infrastructure.utils.CodeLockUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.takwolf.android.lock9.Lock9View;

public class GestureCodeLockFragment extends BaseFragment {
    private Lock9View lockView;
    private TextView resultTip;
    private RelativeLayout loginLayout;
    private EditText accountInput;
    private TextView loginSwitchText;
    private TextView loginButton;
    private TextView tipText;
    private RelativeLayout mRlRoot;

    /** 0:手势锁 1: 账号密码登陆 */
    private int mMode = 0;
    /**
     * Read from "action_close_switch". A value of 1 counts as having a target and keeps the plain
     * gesture prompt instead of the old-code prompt. getInt yields 0 when the key is missing, so
     * -1 is always overwritten.
     */
    private int closeSwitch = -1;

    /**
     * True when a route class was given or closeSwitch is 1. It shows the title bar and lets back
     * finish the activity.
     */
    private boolean hasTarget;
    /**
     * The activity to open after unlocking; null means the screen finishes with RESULT_OK instead.
     */
    private Class routeClass;
    private Animation mAnimation;

    private TextView mTvTitle;
    private ImageView backButton;
    private RelativeLayout titleBar;

    private LoadingDialog2 loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_code_lock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();
        initData();
        // switchMode sets the title and prompt for the current mode, and the block below may
        // override them. With a route class and closeSwitch 0, the prompt becomes
        // please_input_old_gesture_code. With closeSwitch 1 it stays please_input_gesture_code.
        switchMode(mMode);

        if(hasTarget) {
            titleBar.setVisibility(View.VISIBLE);
            mTvTitle.setText(R.string.gesture_code);
            if (1 != closeSwitch) {
                tipText.setText(R.string.please_input_old_gesture_code);
            }


        } else {
            titleBar.setVisibility(View.GONE);

        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The lock state is reset each time the fragment starts and again in onDestroy.
        ScreenLockSettings.setLockState(mActivity, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScreenLockSettings.setLockState(mActivity, false);

    }

    @Override
    protected void initViews(View view) {

        mRlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
        mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.text_shake);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        lockView = (Lock9View) view.findViewById(R.id.lock_9_view);
        loginSwitchText = (TextView) view.findViewById(R.id.tv_login);
        resultTip = (TextView) view.findViewById(R.id.tv_result_tip);
        loginLayout = (RelativeLayout) view.findViewById(R.id.rl_login);
        accountInput = (EditText) view.findViewById(R.id.et_login_input);
        loginButton = (TextView) view.findViewById(R.id.tv_login_click);
        tipText = (TextView) view.findViewById(R.id.tv_tip_input_sth);
        titleBar= (RelativeLayout) view.findViewById(R.id.title_bar_common);


        // Created once and reused; it is shown while a password check is running and dismissed in
        // both callback paths.
        loadingDialog = new LoadingDialog2(mActivity);

        initLock9View(lockView);
    }



    private void registerListener() {
        backButton.setOnClickListener((v)-> onBackPressed());
        // Toggles between 0 and 1. switchMode applies the views but does not update mMode itself,
        // so mMode is set here first.
        loginSwitchText.setOnClickListener((v)-> {
            if(mMode == 0) {
                mMode = 1;
            } else if(1 == mMode) {
                mMode = 0;
            }
            switchMode(mMode);

        });

        loginButton.setOnClickListener((v)-> {
            // The text of accountInput is sent as the password to checkAuthorization.
            String password = accountInput.getText().toString();
            AuthService authService = new AuthService(mActivity);
            loadingDialog.show();
            authService.checkAuthorization(mActivity, password, new AuthService.BooleanCallback() {
                @Override
                public void onChecked(boolean changed) {
                    loadingDialog.dismiss();
                    // A true result hides the keyboard and unlocks. False shows the wrong-password
                    // tip and leaves the panel open for another try.
                    if(changed) {
                        KeyboardUtil.hideKeyboard(mActivity, accountInput);
                        navigateAfterUnlock();
                    } else {
                        resultTip.setText(R.string.input_login_pw_wrong);
                        shakeResultTip();
                    }
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    // Failures are handed to ErrorHandleUtil and do not touch resultTip.
                    loadingDialog.dismiss();
                    ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Login, errorCode, errorMsg);
                }
            });

        });

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The login button is visible only while the input is non-empty, and typing clears
                // any earlier error tip.
                if(StringUtils.isEmpty(s.toString())) {
                    loginButton.setVisibility(View.GONE);
                } else {
                    loginButton.setVisibility(View.VISIBLE);
                    resultTip.setText("");

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lockView.setCallBack(new Lock9View.a_2() {

            @Override
            public void eF(String str) {
                //检测手势密码是否正确

                if(str.equals(AppSettings.getInstance().getGestureCode(mActivity))){
                    lockView.ayI();
                    navigateAfterUnlock();
                }else{
                    resultTip.setText(R.string.input_gesture_coed_wrong);
                    shakeResultTip();
                    lockView.ayJ();
                }

            }

            @Override
            public void kJ(String str) {
                // Rejects patterns that are too short, with the same tip and shake as a wrong
                // code.
                resultTip.setText(R.string.at_least_4_points_wrong);
                shakeResultTip();
                lockView.ayJ();
            }

        });

        // Tapping the background hides the keyboard opened in password mode.
        mRlRoot.setOnClickListener((v)->KeyboardUtil.hideKeyboard(mActivity, accountInput));
    }



    private void navigateAfterUnlock() {
        // Both the shared flag and the lock state are reset before leaving, on either path.
        CodeLockUtil.codeLockChecked = false;
        ScreenLockSettings.setLockState(mActivity, false);
        resultTip.setText("");

        if(routeClass != null) {
            Intent intent = new Intent(mActivity, routeClass);
            // When routing to GestureCodeInputActivity, DATA_MODE 0 is passed, so that screen runs
            // its plain set flow and finishes with RESULT_OK.
            if(GestureCodeInputActivity.class == routeClass) {
                intent.putExtra("DATA_MODE", 0);
            }
            startActivity(intent);
            // The slide transition is applied right after startActivity and before this activity
            // finishes.
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            mActivity.finish();

        } else {
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();

        }

    }

    /**
     * Mode 0 shows the lock grid and hides the login panel with INVISIBLE, so the layout keeps its
     * space. Mode 1 does the reverse and opens the keyboard. Both modes clear the result tip.
     */
    private void switchMode(int mode) {
        if(mode == 0) {
            tipText.setText(R.string.please_input_gesture_code);
            lockView.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.INVISIBLE);
            loginSwitchText.setText(R.string.login_with_id_and_pw);
            mTvTitle.setText(R.string.gesture_code);
        } else if(1 == mode) {
            mTvTitle.setText(R.string.valid_password);
            tipText.setText(R.string.please_input_id_and_pw);
            lockView.setVisibility(View.INVISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
            loginSwitchText.setText(R.string.login_with_gesture_lock);
            KeyboardUtil.showKeyboard(mActivity, accountInput);
        }
        resultTip.setText("");
    }

    private void shakeResultTip() {
        resultTip.startAnimation(mAnimation);
    }

    private void initData() {
        routeClass = (Class) getArguments().getSerializable("action_route_class");
        closeSwitch = getArguments().getInt("action_close_switch");
        // For example, closeSwitch 1 with no route class still counts as a target, while a missing
        // route class with closeSwitch 0 does not.
        hasTarget = routeClass != null || 1 == closeSwitch;
    }

    @Override
    public boolean onBackPressed() {
        if(mMode == 1) {
            switchMode(0);
            mMode = 0;
            return true;

        } else  if(hasTarget){
            mActivity.finish();
            return true;
        }
        return false;
    }

}
