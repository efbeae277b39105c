/*
 * Runs the login screen for a remembered account. It shows the stored user's avatar and name,
 * takes a password and, when the captcha layout is visible, a secure code, and hands them with the
 * affected views to LoginNavigator.performLogin. Each onResume reloads the user and re-checks the
 * forget-password link after a short delay. When AppConfig2.iesLoginEnabled is set, it also tries
 * IES auto-login, which fills the password and calls login itself. Keyboard show and hide events
 * from the root layout, and focus or clicks on the inputs, share keyboardShown, inputFocusScrolled
 * and scrollCount to limit how often the scroll view is pushed up.
 */
package com.selnotro.atwork.modules.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.cache.MemoryCache;
import com.selnotro.atwork.infrastructure.model.IES;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.shared.ScreenLockSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.infrastructure.utils.DeviceUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.layout.KeyboardRelativeLayout;
import com.selnotro.atwork.manager.ChatNotificationManager;
import com.selnotro.atwork.manager.IesManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.SyncMessagesSettingActivity;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.view.LoginParams;
import com.selnotro.atwork.modules.login.view.LoginViews;
import com.selnotro.atwork.modules.login.flow.LoginNavigator;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ImageLoaderHelper;
import com.selnotro.atwork.utils.ImageLoaderHelper.ImageLoadListener;
import com.selnotro.atwork.utils.LayoutUtils;
import com.selnotro.atwork.utils.LineUtils;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.MessageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.ref.WeakReference;

public class LoginWithAccountFragment extends BaseFragment implements View.OnClickListener {


    private static final String TAG = "ah";

    private TextView switchAccountView;
    private ImageView headerBgView;
    private RelativeLayout bottomAreaLayout;

    private ImageView avatarView;
    private ImageView cancelPwdView;
    private ImageView pwdShowHideView;
    private TextView userNameView;
    private EditText passwordEditText;
    private View passwordLayout;

    private View pwdLine;
    private Button loginButton;

    private KeyboardRelativeLayout rootLayout;
    /**
     * Host activity captured in onAttach. It is used for dialogs, intents and finishing, and is
     * cast to BaseActivity in login.
     */
    private Activity mActivity;

    private View fakeStatusBarView;
    private ImageView syncSettingIcon;
    private TextView syncSettingTextView;

    private LoadingDialog2 loadingDialog;

    private TextView forgetPasswordView;
    private TextView registerButton;
    private TextView smsCodeView;

    private View copyrightLayout;
    private ScrollView scrollView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDefaultStatusBar = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_login_with_account, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shouldShowSyncSetting();

        // Chooses between the icon and the text label for the sync setting before listeners are
        // attached.
        updateSyncMessagesSetting();

        registerListener();

    }

    @Override
    public void onResume() {
        super.onResume();

        // initData runs on every resume, so the stored user is re-read and a new loading dialog is
        // created each time.
        initData();

        refreshForgetPasswordVisibility();


        // Auto-login is attempted on each resume while the flag is set, not only on first display.
        if(AppConfig2.iesLoginEnabled) {
            autoLoginIes();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the shared in-memory cache whenever this screen is paused.
        MemoryCache.getInstance().clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDomainSettingChange() {
        // Re-runs the delayed forget-password check when the domain setting changes.
        refreshForgetPasswordVisibility();
    }


    private void openSyncMessagesSetting() {
        FragmentActivity activity = getActivity();
        // Returns quietly when the fragment has no activity, instead of building an intent with a
        // null context.
        if(null == activity) {
            return;
        }

        startActivity(SyncMessagesSettingActivity.Companion.getIntent(activity));

    }

    private void registerListener() {


        syncSettingIcon.setOnClickListener(v -> {
            openSyncMessagesSetting();
        });

        if(null != syncSettingTextView) {
            syncSettingTextView.setOnClickListener(v -> {
                openSyncMessagesSetting();
            });
        }


        if(null != smsCodeView) {
            smsCodeView.setOnClickListener(v -> {
                // A customized SMS agreement URL takes priority; otherwise the endpoint's
                // agreement URL pattern is formatted with the integer 1.
                String url = AppConfig2.isSmsCodeAgreementUrlCustomized() ? AppConfig2.URL_SMS_CODE_AGREEMENT
                        : String.format(ApiEndpoints.getInstance().getAgreementUrlPattern(), Integer.valueOf(1));

                WebViewControlAction action = WebViewControlAction
                        .newAction()
                        .setUrl(url)
                        .setTitle(getString(R.string.valid_info))
                        .setNeedShare(false);

                startActivity(WebViewActivity.getIntent(mActivity, action));
            });
        }


        forgetPasswordView.setOnClickListener(v -> {
            // The tap is ignored when forget-password is disabled, even if the view is showing.
            if(!AppConfig2.isForgetPasswordEnabled()) {
                return;
            }

            WebViewControlAction action = WebViewControlAction
                    .newAction()
                    .setUrl(AppConfig2.forgetPwdUrl)
                    .setNeedShare(false);

            Intent intent = WebViewActivity.getIntent(mActivity, action);
            startActivity(intent);
        });



        rootLayout.setOnKeyboardChangeListener(state -> {
            // State -3 is handled as the keyboard being shown and -2 as hidden. On show, only the
            // first event scrolls; repeats are ignored until a hide event clears keyboardShown and
            // resets scrollCount to 1 and inputFocusScrolled to false for the next showing.
            if (state == -3) {
                LogUtil.e("KeyboardRelativeLayout.KEYBOARD_STATE_SHOW");
                // 键盘弹出的事件处理
                if (!keyboardShown) {
                    keyboardShown = true; // 设置标志位为已显示
                    scrollByKeyboardHeight();
                }
            } else if (state == -2) {
                LogUtil.e("KeyboardRelativeLayout.KEYBOARD_STATE_HIDE");
                // 键盘隐藏的事件处理
                if (keyboardShown) {
                    keyboardShown = false; // 重置标志位
                    scrollCount = 1;
                    inputFocusScrolled = false;
                }
            }
        });

        // Tapping anywhere on the root layout hides the keyboard.
        rootLayout.setOnClickListener(v -> hideKeyboard());

        // Stores each reported keyboard height in ScreenLockSettings.
        rootLayout.setOnKeyBoardHeightListener(keyboardHeight ->
                ScreenLockSettings.setKeyboardHeight(mActivity, keyboardHeight));

        switchAccountView.setOnClickListener(this);
        cancelPwdView.setOnClickListener(this);
        pwdShowHideView.setOnClickListener(this);
        // These four views share onClick, which switches on the view id.
        loginButton.setOnClickListener(this);

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty password, even a single space, shows the clear and show/hide icons
                // and the active button background.
                boolean shouldOpenLoginBtn = !TextUtils.isEmpty(s);
                updateLoginButtonState(shouldOpenLoginBtn);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Password focus scrolls only while the captcha layout is hidden; the captcha field
        // scrolls on focus in every case. inputFocusScrolled is set even when
        // scrollToInputIfNeeded did nothing, for example when focus arrives before the keyboard is
        // reported shown, and then later focus scrolls are skipped until the next hide event.
        passwordEditText.setOnFocusChangeListener((v, hasFocus) -> {
            LineUtils.updateInputLine(pwdLine, hasFocus);

            // Scroll when the keyboard is visible and the input is focused
            if (hasFocus && !secureCodeLayout.isShown()) {
                scrollToInputIfNeeded();
                inputFocusScrolled = true;
            }
        });

        secureCodeEditText.setOnFocusChangeListener((v, hasFocus) -> {
            LineUtils.updateInputLine(secureCodeLine, hasFocus);
            if (hasFocus) {
                scrollToInputIfNeeded();
                inputFocusScrolled = true;
            }
        });


        // Reloads the captcha image into secureCodeImage.
        secureCodeRefreshView.setOnClickListener(v -> LoginNavigator.loadCaptcha(secureCodeImage));

        // Scroll once when the input field is clicked
        passwordEditText.setOnClickListener(v -> {
            if (!secureCodeLayout.isShown()){
                scrollToInputIfNeeded();
                inputFocusScrolled = true;
            }
        });
        secureCodeEditText.setOnClickListener(v -> {
            scrollToInputIfNeeded();
            inputFocusScrolled = true;
        });
    }
    /**
     * Scroll state shared by the keyboard listener and the input listeners. Trace: the keyboard
     * shows, so keyboardShown becomes true and one scroll runs. The first focus or click then sees
     * scrollCount 1 and inputFocusScrolled false, so it scrolls again and drops scrollCount to 0.
     * Later focus changes do nothing until the keyboard hides and the values reset.
     */
    private boolean keyboardShown = false; // 追踪键盘是否已经显示过
    // 标记是否已在输入框获得焦点时滚动过
    private boolean inputFocusScrolled = false;

    // 滚动次数计数器
    private int scrollCount = 1;

    private void scrollToInputIfNeeded() {
        if (scrollCount > 0 && keyboardShown && !inputFocusScrolled) {
            scrollCount--;
            scrollByKeyboardHeight();
        }
    }

    private void scrollByKeyboardHeight() {
        // The scroll is posted with zero delay instead of run inline, so it happens on a later
        // pass of the message queue, after the current event finishes.
        scrollView.postDelayed(() -> {
            // 计算需要滚动的距离
            int scrollOffset = getScrollOffset();

            // 执行向上滚动
            scrollView.smoothScrollBy(0, scrollOffset);
        }, 0);
    }

    /** 获取键盘弹出时的滚动距离 **/
    private int getScrollOffset(){
        // The offset is 29 dp plus the login button's current height. If 29 dp converts to 58 px
        // and the button is 96 px tall, the view scrolls up by 154 px.
        return DensityUtil.dip2px(AtworkApplication.baseContext, 29) + loginButton.getHeight();
    }

    @Override
    protected View getFakeStatusBar() {
        // Returns the placeholder view found in findViews; it is null before findViews has run.
        return fakeStatusBarView;
    }

    @Override
    protected void findViews(View rootView) {

        fakeStatusBarView = rootView.findViewById(R.id.v_fake_statusbar);
        scrollView = rootView.findViewById(R.id.sv_root);
        rootLayout = rootView.findViewById(R.id.login_with_account_layout);
        switchAccountView = rootView.findViewById(R.id.switch_account);
        avatarView = rootView.findViewById(R.id.iv_user_avatar);
        cancelPwdView = rootView.findViewById(R.id.iv_cancel_pwd_input);
        pwdShowHideView = rootView.findViewById(R.id.iv_pwd_input_show_or_hide);
        userNameView = rootView.findViewById(R.id.tv_user_name);
        passwordEditText = rootView.findViewById(R.id.et_password_input);
        loginButton = rootView.findViewById(R.id.login_button);
        headerBgView = rootView.findViewById(R.id.iv_fake_header_bg);
        passwordLayout = rootView.findViewById(R.id.password_input_layout);

        pwdLine = rootView.findViewById(R.id.v_line_pwd_input);
        secureCodeLine = rootView.findViewById(R.id.v_line_secure_code_input);

        registerButton = rootView.findViewById(R.id.tv_login_register_button);


        smsCodeView = rootView.findViewById(R.id.tv_login_with_sms_code);

        secureCodeLayout = rootView.findViewById(R.id.secure_code_layout);
        // The captcha views are looked up inside secureCodeLayout rather than the whole root.
        secureCodeImage = secureCodeLayout.findViewById(R.id.iv_login_secure_code);
        secureCodeRefreshView = secureCodeLayout.findViewById(R.id.iv_login_secure_code_refresh);
        secureCodeEditText = secureCodeLayout.findViewById(R.id.et_login_secure_code);

        copyrightLayout = getView().findViewById(R.id.copyright_layout);
        copyrightLayout.setVisibility(!DeviceUtils.shouldShowCopyright(mActivity) ? View.GONE : View.VISIBLE);
        bottomAreaLayout = rootView.findViewById(R.id.rl_bottom_area);
        forgetPasswordView = rootView.findViewById(R.id.tv_login_forget_password);


        syncSettingIcon = rootView.findViewById(R.id.iv_sync_messages_setting);
        syncSettingTextView = rootView.findViewById(R.id.tv_sync_messages_setting);

        // The header background takes 45% of the screen height, for example 900 px on a 2000 px
        // screen, and the int cast drops any fraction.
        int layoutHeight = (int)(com.melletix.k9.activity.setup.DisplayUtil.getScreenHeight(AtworkApplication.baseContext) * 0.45);
        LayoutUtils.setHeight(headerBgView, layoutHeight);

    }

    private void updateSyncMessagesSetting() {
        // Does nothing when the icon view was not found. In text mode the label replaces the icon;
        // otherwise the icon shows and the label is hidden.
        if(null == syncSettingIcon) {
            return;
        }

        if(DeviceUtils.isTextMode(mActivity)){
            syncSettingIcon.setVisibility(View.GONE);
            syncSettingTextView.setVisibility(View.VISIBLE);
        } else {
            syncSettingIcon.setVisibility(View.VISIBLE);
            syncSettingTextView.setVisibility(View.GONE);
        }

    }

    private void initData() {
        String userId = LoginUserInfo.getInstance().getLoginUserId(getActivity());

        User user = UserManager.getInstance().getLocalUser(userId);

        // With no locally stored user for the saved login id, the method returns early and leaves
        // the avatar, name and loadingDialog untouched. login creates the dialog later if it is
        // still null.
        if(user == null) {
            return;
        }

        setAvatar(user);

        userNameView.setText(user.getShowName());

        loadingDialog = new LoadingDialog2(mActivity);

    }

    private void setAvatar(User user) {

        // The avatar starts at the configured size while loading, grows to 100 dp once an image
        // loads, and returns to the configured size if loading fails. For example, with a
        // configured 80 it shows at 80 dp, then 100 dp on success.
        setAvatarSize(AppConfig2.loginSettings.getAvatarSize());

        ImageLoaderHelper.displayMedia(user.mAvatar, avatarView, buildAvatarOptions(), new ImageLoadListener() {
            @Override
            public void onLoadingComplete(Bitmap loadedImage) {
                setAvatarSize(100);
            }

            @Override
            public void onLoadingFailed() {
                setAvatarSize(AppConfig2.loginSettings.getAvatarSize());
            }
        });
    }

    private void setAvatarSize(int size) {
        // Sets width and height to the same dp value converted to pixels, keeping the avatar
        // square.
        ViewGroup.LayoutParams layoutParams = avatarView.getLayoutParams();
        layoutParams.height = DensityUtil.dip2px(AtworkApplication.baseContext, size);
        layoutParams.width = DensityUtil.dip2px(AtworkApplication.baseContext, size);
        avatarView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_cancel_pwd_input:
                passwordEditText.setText("");
                break;
            case R.id.iv_pwd_input_show_or_hide:
                // An input type of exactly 129 switches the field to plain text with the show
                // icon; any other type switches it to the password variation with the hide icon.
                // In both cases the cursor is moved back to the end of the text.
                if(129 == passwordEditText.getInputType()) {
                    pwdShowHideView.setImageResource(R.mipmap.icon_show_pwd);
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordEditText.setSelection(passwordEditText.getText().length());
                }else {
                    pwdShowHideView.setImageResource(R.mipmap.icon_hide_pwd);
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEditText.setSelection(passwordEditText.getText().length());
                }
                break;
            case R.id.login_button:
                hideKeyboard();
                login();
                break;
            case R.id.switch_account:
                switchToLogin();
                break;
            default:
                break;
        }
    }

    /**
     * describe:更新登陆按钮的状态
     *
     */
    private void updateLoginButtonState(boolean shouldOpenLoginBtn) {

        // INVISIBLE rather than GONE keeps the icons' space, so the row does not shift. The login
        // button stays clickable either way, and login() rejects an empty password itself.
        if (shouldOpenLoginBtn) {
            cancelPwdView.setVisibility(View.VISIBLE);
            pwdShowHideView.setVisibility(View.VISIBLE);
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_something);
        } else {
            cancelPwdView.setVisibility(View.INVISIBLE);
            pwdShowHideView.setVisibility(View.INVISIBLE);
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_nothing);
        }

    }

    private void login() {

        String pwd = passwordEditText.getText().toString();
        String code = secureCodeEditText.getText().toString();
        // Nothing happens on an empty password, or on an empty code while the captcha layout is
        // visible. The code is still read and passed even when the layout is hidden.
        if (TextUtils.isEmpty(pwd) || (secureCodeLayout.isShown() && TextUtils.isEmpty(code))) {
            return;
        }
        // The username is read from saved login info; this screen has no username input.
        String userName = LoginUserInfo.getInstance().getLoginUserRealUserName(mActivity);

        if(null == loadingDialog) {
            loadingDialog = new LoadingDialog2(mActivity);
        }
        loadingDialog.setLoadingMessage(getResources().getString(R.string.login_message));


        // Pending chat notifications are cleared before the login starts.
        ChatNotificationManager.getInstance().clear();


        // The dialog, captcha views, header, forget-password link and password input are handed to
        // LoginNavigator together with the credentials.
        LoginViews loginViews = LoginViews.builder()
                .loadingDialog(loadingDialog)
                .secureCodeLayout(secureCodeLayout)
                .secureCodeImage(secureCodeImage)
                .headerBackground(headerBgView)
                .forgetPasswordView(forgetPasswordView)
                .passwordInput(passwordEditText)
                .build();

        LoginParams loginParams = new LoginParams();
        loginParams.setUsername(userName);
        loginParams.setPassword(pwd);
        loginParams.setSecureCode(code);
        loginParams.setLoginViews(loginViews);
        // Whether a code is required follows the captcha layout's visibility at the moment of the
        // tap.
        loginParams.setNeedSecureCode(secureCodeLayout.isShown());

        // The cast requires a BaseActivity host; any other activity throws ClassCastException
        // here.
        LoginNavigator.performLogin((BaseActivity) mActivity, loginParams);

    }
    public void switchToLogin() {
        // Opens LoginActivity with the true flag, applies the slide animation after startActivity,
        // and finishes this screen.
        Intent intent = LoginActivity.getLoginIntent(mActivity, true);
        getActivity().startActivity(intent);
        mActivity.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
        mActivity.finish();
    }

    /**
     * Captcha views found in findViews inside secureCodeLayout. Whether that layout is shown
     * decides if login sends a required code and whether the password field scrolls.
     */
    private EditText secureCodeEditText;
    private ImageView secureCodeRefreshView;
    private ImageView secureCodeImage;
    private View secureCodeLayout;

    private View secureCodeLine;

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(mActivity);
    }


    @Override
    protected boolean onBackPressed() {

        // Back finishes the host activity directly, with no confirmation, and returns false.
        mActivity.finish();

        return false;
    }

    /**
     * Display options for the avatar loaded in setAvatar. default_login_avatar is passed to jA, jB
     * and jC, a b.b built with 180 is passed to a, and awR builds the result.
     */
    public DisplayImageOptions buildAvatarOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.fm(true);
        builder.fl(true);
        builder.jA(R.mipmap.default_login_avatar);
        builder.jB(R.mipmap.default_login_avatar);
        builder.jC(R.mipmap.default_login_avatar);
        builder.a(new com.nostra13.universalimageloader.core.b.b(180));

        return builder.awR();
    }

    private void autoLoginIes() {
        boolean initResult = IesManager.getInstance().initIes(mActivity);
        // An init failure is logged and shown but does not stop the attempt; requestIesLogin still
        // runs.
        if (!initResult) {
            Logger.error("IES", "init ies result = " + initResult);
            MessageUtil.showMessage(mActivity, "mainActivity, init ies result = " + initResult);
        }

        int errorCode = IesManager.getInstance().requestIesLogin(mActivity);
        // Any non-zero code from requestIesLogin is logged and shown, and the attempt ends.
        if (0 != errorCode) {
            Logger.error("IES", "requestIesLogin result = " + errorCode);

            MessageUtil.showMessage(mActivity, "requestIesLogin result = " + errorCode);
            return;
        }

        //获取是否有ies登录信息
        IES ies = IesManager.getInstance().getIes(mActivity);
        // Without stored IES data there is no auto-login.
        if (null == ies) {
            return;
        }

        // After 100 ms, a non-empty stored password is put into the field, which also updates the
        // button state through the text watcher, and login is called directly. An empty stored
        // password does nothing.
        new Handler().postDelayed(() -> {
            String iesPassword = ies.iesPassword;
            if (TextUtils.isEmpty(iesPassword)) {
                return;
            }

            passwordEditText.setText(iesPassword);
            login();
        },100);

    }

    private void refreshForgetPasswordVisibility() {
        // The check runs 20 ms later on a Handler for the calling thread, then through
        // runOnUiThread. It shows the forget-password link only when enabled and never hides it,
        // while the SMS-code entry is hidden on every run.
        new Handler()
                .postDelayed(() -> mActivity.runOnUiThread(() -> {

                    if (AppConfig2.isForgetPasswordEnabled()) {
                        forgetPasswordView.setText(R.string.forget_pwd);
                        forgetPasswordView.setVisibility(View.VISIBLE);
                    }


                    if (null != smsCodeView) {
                        ViewUtils.setVisible(smsCodeView, false);
                    }
                }), 20L);

    }

    private boolean shouldShowSyncSetting() {
        // True when forget-password is enabled or the device is in text mode.
        return AppConfig2.isForgetPasswordEnabled()
                || DeviceUtils.isTextMode(AtworkApplication.baseContext);
    }
}
