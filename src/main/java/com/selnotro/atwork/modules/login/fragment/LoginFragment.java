/*
 * Login screen that collects username, password and, when shown, a captcha code, and passes them
 * with the views it controls to LoginNavigator.performLogin. On creation it closes the IM socket,
 * keeps its instance across activity recreation and, if app data is not initialized yet, runs
 * initialization on a background executor behind a blocking dialog that onAttach and onDetach keep
 * tied to the current activity. onViewCreated expects the view fields already bound by initViews,
 * then applies configuration, reads the ACCOUNT_SWITCH argument and wires listeners. A keyboard
 * listener and focus handlers share flags that limit automatic scrolling to once per keyboard
 * appearance plus one focus-driven scroll. On resume, register and SMS links are refreshed and,
 * when IES login is enabled, stored IES credentials are submitted automatically.
 */
package com.selnotro.atwork.modules.login.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velbevan.executor.ExecutorProvider;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksManager;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.IES;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.shared.ScreenLockSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.DeviceUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.layout.KeyboardRelativeLayout;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.manager.ChatNotificationManager;
import com.selnotro.atwork.manager.IesManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.SyncMessagesSettingActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.login.flow.LoginNavigator;
import com.selnotro.atwork.modules.login.view.LoginParams;
import com.selnotro.atwork.modules.login.view.LoginViews;
import com.selnotro.atwork.modules.setting.activity.ApiSettingActivity;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.tab.image.ImageDisplayer;
import com.selnotro.atwork.utils.AppInitUtils;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.LayoutUtils;
import com.selnotro.atwork.utils.LineUtils;
import com.selnotro.atwork.utils.MessageUtil;

public class LoginFragment extends BaseFragment{


    private static final String TAG = "a";

    private KeyboardRelativeLayout keyboardLayout;
    private ScrollView scrollView;
    private EditText usernameEdit;
    private ImageView usernameClearButton;
    private EditText passwordEdit;
    private ImageView passwordClearButton;
    private ImageView passwordToggleButton;
    private Button loginButton;
    private ImageView headerBg;
    private TextView smsLoginText;
    private TextView forgetPwdText;
    private RelativeLayout bottomArea;
    private TextView registerText;
    private ImageView avatarImage;
    private View fakeStatusBar;
    private ImageView syncSettingsImage;
    /**
     * Set from the ACCOUNT_SWITCH argument; shows the back button and makes back return to the
     * account list instead of sending the task to the background.
     */
    private boolean accountSwitch;

    private View secureCodeLayout;
    private ImageView secureCodeImage;
    private ImageView secureCodeRefresh;
    private EditText secureCodeEdit;

    private LoadingDialog2 loadingDialog;

    /**
     * Separate from loadingDialog; covers only the background app-data initialization.
     */
    private LoadingDialog2 initLoadingDialog;

    /**
     * True while background initialization runs, so onAttach can show a new dialog on a recreated
     * activity.
     */
    private boolean appInitRunning = false;

    private View usernameLine;
    private View passwordLine;

    /**
     * Tracked from the keyboard layout's state callbacks; focus handlers auto-scroll only while it
     * is true.
     */
    private boolean keyboardShown = false;
    /**
     * Set once a focus or click on a lower field has had its chance to scroll; blocks further
     * auto-scrolls until the keyboard hides.
     */
    private boolean userTouched = false;
    private View secureCodeLine;
    private View copyrightLayout;

    private TextView apiSettingText;

    /**
     * Remaining focus-driven scrolls for the current keyboard appearance; reset to 1 when the
     * keyboard hides.
     */
    private int autoScrollCount = 1;

    private TextView syncSettingsText;

    private ImageView backButton;

    /**
     * 是否允许离线登录
     */
    private boolean isOfflineLoginAllowed() {
        return AppConfig2.isForgetPwdEnabled() || DeviceUtils.isCustomLoginUi(AtworkApplication.baseContext);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With the instance retained, a recreated activity attaches while initialization may still
        // run; the old dialog was dropped in onDetach, so a new one is shown on the new activity.
        if (appInitRunning && initLoadingDialog == null) {
            initLoadingDialog = new LoadingDialog2(activity);
            initLoadingDialog.show(false, -1);
        }
    }

    @Override
    public void onDetach() {
        // Dismissing here keeps the dialog from outliving the activity it was shown on.
        if (initLoadingDialog != null) {
            initLoadingDialog.dismiss();
            initLoadingDialog = null;
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needCheckLogin = false;
        // Keeps this instance, its flags and the running initialization task across configuration
        // changes.
        setRetainInstance(true);
        ImSocketService.closeConnection();
        // Runs once per retained instance because onCreate is not repeated on activity recreation.
        initAppDataIfNeeded(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        isOfflineLoginAllowed();

        updateSyncSettingVisibility();
        initData();
        initKeyboardListeners();
        registerListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        setUserVisibleHint(true);
    }

    @Override
    public void onResume() {
        super.onResume();


        updateRegisterVisibility(DomainSettingsManager.getInstance().isNeedNetwork());


        if (AppConfig2.iesLoginEnabled) {
            tryIesAutoLogin();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PermissionManager.getInstance().clear();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View getFakeStatusBar() {
        return fakeStatusBar;
    }

    @Override
    public void onDomainSettingChange() {
        updateRegisterVisibility(DomainSettingsManager.getInstance().isNeedNetwork());
    }


    private void updateRegisterVisibility(boolean isNeedNetwork) {
        // The new Handler posts to the calling thread's looper, and the 20 ms delay defers the
        // update until after the current pass. A forced hide always hides register; otherwise
        // register shows only when the network is not needed. SMS login shows whenever its URL is
        // customized. Forget-password is only ever made visible here, never hidden.
        new Handler().postDelayed(() -> this.mActivity.runOnUiThread(() -> {

            if (AppConfig2.loginSettings.getForcedHideRegisterBtn()) {
                ViewUtils.setVisible(registerText, false);
            } else {
                ViewUtils.setVisible(registerText, !isNeedNetwork);

            }

            if (AppConfig2.isSmsLoginUrlCustomized()) {
                ViewUtils.setVisible(smsLoginText, true);
            } else {
                ViewUtils.setVisible(smsLoginText, !isNeedNetwork);
            }

            if(AppConfig2.isForgetPwdEnabled()) {
                forgetPwdText.setText(R.string.forget_pwd);
                forgetPwdText.setVisibility(View.VISIBLE);
            }
        }), 20);

    }

    private void initData() {

        try {
            // A null anywhere in the beeWorks login chain throws NullPointerException, which is
            // caught so the default avatar stays.
            String avatarUrl = BeeWorksManager.getInstance().beeWorks.login.avatarUrl;
            if (!TextUtils.isEmpty(avatarUrl)) {
                setAvatarSize(100);
                ImageDisplayer.getInstance().displayImage(avatarImage, avatarUrl, 1);
            }


        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        this.loadingDialog = new LoadingDialog2(this.mActivity);

        Bundle data = getArguments();
        if (data == null) {
            accountSwitch = false;
        } else {
            accountSwitch = data.getBoolean("ACCOUNT_SWITCH", false);
        }
        if (accountSwitch) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }

        // Runs after the 100 dp size above, so the configured avatar size is the one that remains.
        setAvatarSize(AppConfig2.loginSettings.getAvatarSize());

    }


    private void registerListener() {

        keyboardLayout.setOnClickListener(v -> KeyboardUtil.hideKeyboard(mActivity));
        usernameEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonBackground();
                updateClearButtonVisibility(usernameClearButton, s);
            }

        });
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonBackground();
                updateClearButtonVisibility(passwordClearButton, s);
                updateClearButtonVisibility(passwordToggleButton, s);
            }
        });

        secureCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonBackground();
            }
        });

        usernameClearButton.setOnClickListener(v -> usernameEdit.setText(""));

        passwordClearButton.setOnClickListener(v -> passwordEdit.setText(""));
        passwordToggleButton.setOnClickListener(v -> {
            // 129 equals TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, the value the else branch
            // sets, so this tests whether the password is currently masked. Each branch moves the
            // cursor to the end because changing the input type can reset the selection.
            if (129 == passwordEdit.getInputType()) {
                passwordToggleButton.setImageResource(R.mipmap.icon_show_pwd);
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordEdit.setSelection(passwordEdit.getText().length());
            } else {
                passwordToggleButton.setImageResource(R.mipmap.icon_hide_pwd);
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEdit.setSelection(passwordEdit.getText().length());
            }

        });

        loginButton.setOnClickListener(v -> {
            if (canLogin()) {
                KeyboardUtil.hideKeyboard(mActivity);
                doLogin();
            }
        });

        smsLoginText.setOnClickListener(v -> {

            // A customized SMS URL is used as is; otherwise the register URL template is formatted
            // with 1.
            String destUrl = AppConfig2.isSmsLoginUrlCustomized() ? AppConfig2.smsLoginUrl : String.format(ApiEndpoints
                    .getInstance().getRegisterUrl(), 1);

            WebViewControlAction webViewControlAction = WebViewControlAction.newAction()
                    .setUrl(destUrl).setTitle(getString(R.string.valid_info)).setHideTitle(false);
            startActivity(WebViewActivity.getIntent(mActivity, webViewControlAction));
        });

        registerText.setOnClickListener(v -> {
            // The template is formatted with "h3c" when IES login is enabled, otherwise with 0.
            String register = String.format(ApiEndpoints
                    .getInstance().getRegisterUrl(), AppConfig2.iesLoginEnabled ? "h3c" : 0);

            WebViewControlAction webViewControlAction = WebViewControlAction.newAction()
                    .setUrl(register).setTitle(getString(R.string.new_register)).setHideTitle(false);
            startActivity(WebViewActivity.getIntent(mActivity, webViewControlAction));

        });

        forgetPwdText.setOnClickListener(v -> {
            if (AppConfig2.isForgetPwdEnabled()) {
                WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(AppConfig2.forgetPwdUrl).setHideTitle(false);
                startActivity(WebViewActivity.getIntent(mActivity, webViewControlAction));
            }

        });

        backButton.setOnClickListener(v -> onBackPressed());

        syncSettingsImage.setOnClickListener(v -> openSyncMessagesSetting());

        if (syncSettingsText != null) {
            syncSettingsText.setOnClickListener(v -> openSyncMessagesSetting());
        }


        secureCodeRefresh.setOnClickListener(v -> LoginNavigator.loadCaptcha(secureCodeImage));

        usernameEdit.setOnFocusChangeListener((v, hasFocus) -> {
            LineUtils.updateInputLine(usernameLine, hasFocus);

            if (hasFocus) {
                updateClearButtonVisibility(usernameClearButton, usernameEdit.getText());
            } else {
                usernameClearButton.setVisibility(View.INVISIBLE);
            }
        });

        passwordEdit.setOnFocusChangeListener((v, hasFocus) -> {
            LineUtils.updateInputLine(passwordLine, hasFocus);

            if (hasFocus) {
                updateClearButtonVisibility(passwordClearButton, passwordEdit.getText());
                updateClearButtonVisibility(passwordToggleButton, passwordEdit.getText());

                // A visible captcha row sits below the password field, so only the captcha field's
                // handlers scroll in that case.
                if (!secureCodeLayout.isShown()) {
                    scrollOnInputFocus();
                    userTouched = true;
                }
            } else {
                passwordClearButton.setVisibility(View.INVISIBLE);
                passwordToggleButton.setVisibility(View.INVISIBLE);
            }
        });

        passwordEdit.setOnClickListener(v -> {
            if (!secureCodeLayout.isShown()) {
                scrollOnInputFocus();
                userTouched = true;
            }
        });

        secureCodeEdit.setOnFocusChangeListener((v, hasFocus) -> {
            LineUtils.updateInputLine(secureCodeLine, hasFocus);

            if (hasFocus) {
                scrollOnInputFocus();
                userTouched = true;
            }
        });

        secureCodeEdit.setOnClickListener(v -> {
            scrollOnInputFocus();
            userTouched = true;
        });


        apiSettingText.setOnClickListener(v -> ApiSettingActivity.start(this.mActivity));
    }

    private void openSyncMessagesSetting() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            startActivity(SyncMessagesSettingActivity.Companion.getIntent(activity));
        }
    }


    private void scrollOnInputFocus() {
        // Scrolls only when the keyboard is already up, no field has used its scroll since it
        // appeared, and budget remains. Example: keyboard shows and scrolls, password focus then
        // scrolls once and sets the budget to 0, and later focuses do nothing until the keyboard
        // hides.
        if (autoScrollCount > 0) {
            if (keyboardShown && !userTouched) {
                autoScrollCount--;
                scrollLoginLayout();
            }
        }
    }

    private void updateClearButtonVisibility(ImageView button, Editable s) {
        if (s != null && s.length() > 0) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    private void updateLoginButtonBackground() {
        // Only username and password decide the button style; the captcha field is not checked
        // here.
        if (usernameEdit.getText().length() <= 0) {
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_nothing);
            return;
        }

        if (passwordEdit.getText().length() <= 0) {
            loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_nothing);
            return;
        }

        loginButton.setBackgroundResource(R.drawable.shape_login_rect_input_something);
    }

    private void doLogin() {
        // The dialog is passed on through LoginViews, so the login flow decides when it closes.
        this.loadingDialog.showWithText(getResources().getString(R.string.login_message));
        // The username is trimmed and lowercased and written back with the cursor at the end, e.g.
        // " Alice " becomes "alice" with the cursor at 5. The password is sent exactly as typed.
        String username = this.usernameEdit.getText().toString().trim().toLowerCase();
        String password = this.passwordEdit.getText().toString();
        String secureCode = this.secureCodeEdit.getText().toString();

        int index = username.length();
        this.usernameEdit.setText(username);
        this.usernameEdit.setSelection(index, index);

        setViewVisibility(passwordClearButton, View.INVISIBLE);
        setViewVisibility(passwordToggleButton, View.INVISIBLE);
        setViewVisibility(usernameClearButton, View.INVISIBLE);
        ChatNotificationManager.getInstance().clear();
        LoginViews loginViews = LoginViews.builder().loadingDialog(loadingDialog).secureCodeLayout(secureCodeLayout)
                .secureCodeImage(secureCodeImage).headerBackground(headerBg).forgetPasswordView(forgetPwdText).passwordInput(passwordEdit).build();

        LoginParams loginParams = new LoginParams();
        loginParams.setUsername(username);
        loginParams.setPassword(password);
        loginParams.setSecureCode(secureCode);
        loginParams.setLoginViews(loginViews);
        // The captcha is required only while its layout is visible, the same rule canLogin
        // applies.
        loginParams.setNeedSecureCode(secureCodeLayout.isShown());
        LoginNavigator.performLogin((BaseActivity) mActivity, loginParams);

    }

    private boolean canLogin() {
        // Both fields must be non-empty, and the captcha only while its row is visible.
        return !StringUtils.isEmpty(usernameEdit.getText().toString())
                && !StringUtils.isEmpty(passwordEdit.getText().toString())
                && (!secureCodeLayout.isShown() || !TextUtils.isEmpty(secureCodeEdit.getText().toString()));
    }

    private void initKeyboardListeners() {
        keyboardLayout.setOnKeyboardChangeListener(state -> {
            // -3: keyboard shown, -2: keyboard hidden
            if (state == -3) {
                LogUtil.e("KeyboardRelativeLayout.KEYBOARD_STATE_SHOW");
                // Only the transition to shown triggers a scroll, so repeated show callbacks do
                // not scroll again.
                if (!keyboardShown) {
                    keyboardShown = true;
                    scrollLoginLayout();
                }
            } else if (state == -2) {
                LogUtil.e("KeyboardRelativeLayout.KEYBOARD_STATE_HIDE");

                if (keyboardShown) {
                    keyboardShown = false;
                    autoScrollCount = 1;
                    userTouched = false;
                }
            }
        });

        // The measured keyboard height is stored through ScreenLockSettings for use outside this
        // screen.
        keyboardLayout.setOnKeyBoardHeightListener(height -> ScreenLockSettings.saveKeyboardHeight(mActivity, height));
    }

    private void scrollLoginLayout() {
        // Posting defers the scroll to the view's message queue, after pending layout work, so the
        // button's measured height is used.
        scrollView.postDelayed(() -> {
            int scrollDistance = getScrollDistance();
            scrollView.smoothScrollBy(0, scrollDistance);
        }, 0L);
    }

    @Override
    protected void initViews(View rootView) {
        fakeStatusBar = rootView.findViewById(R.id.v_fake_statusbar);
        keyboardLayout = (KeyboardRelativeLayout) rootView.findViewById(R.id.login_layout);
        scrollView = (ScrollView) rootView.findViewById(R.id.login_scroll);
        usernameEdit = (EditText) rootView.findViewById(R.id.et_login_username_EditText);
        usernameClearButton = (ImageView) rootView.findViewById(R.id.iv_login_username_cancel_btn);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_login_password);
        passwordClearButton = (ImageView) rootView.findViewById(R.id.iv_login_password_cancel_btn);
        passwordToggleButton = (ImageView) rootView.findViewById(R.id.iv_pwd_input_show_or_hide);
        loginButton = (Button) rootView.findViewById(R.id.login_login_button);
        registerText = (TextView) rootView.findViewById(R.id.tv_login_register_button);
        smsLoginText = (TextView) rootView.findViewById(R.id.tv_login_with_sms_code);
        bottomArea = (RelativeLayout) rootView.findViewById(R.id.rl_bottom_area);
        forgetPwdText = (TextView) rootView.findViewById(R.id.tv_forget_pwd);
        headerBg = (ImageView) rootView.findViewById(R.id.iv_fake_header_bg);
        avatarImage = (ImageView) rootView.findViewById(R.id.iv_login_user_avatar);
        apiSettingText = (TextView) rootView.findViewById(R.id.tv_api_setting);

        // The link is only made visible here; otherwise it keeps the visibility from the layout.
        if (shouldShowApiSetting()) {
            apiSettingText.setVisibility(View.VISIBLE);
        }

        backButton = (ImageView) rootView.findViewById(R.id.iv_back);

        syncSettingsImage = (ImageView) rootView.findViewById(R.id.iv_sync_messages_setting);
        syncSettingsText = (TextView) rootView.findViewById(R.id.tv_sync_messages_setting);


        secureCodeLayout = rootView.findViewById(R.id.secure_code_layout);

        // The captcha views are looked up inside their own container rather than the whole root
        // view.
        secureCodeImage = (ImageView) secureCodeLayout.findViewById(R.id.iv_login_secure_code);

        secureCodeRefresh = (ImageView) secureCodeLayout.findViewById(R.id.iv_login_secure_code_refresh);

        secureCodeEdit = (EditText) secureCodeLayout.findViewById(R.id.et_login_secure_code);

        copyrightLayout = rootView.findViewById(R.id.copyright_layout);

        copyrightLayout.setVisibility(DeviceUtils.isCopyrightShown(mActivity) ? View.VISIBLE : View.GONE);


        usernameLine = rootView.findViewById(R.id.v_username_input_line);
        passwordLine = rootView.findViewById(R.id.v_password_input_line);
        secureCodeLine = rootView.findViewById(R.id.v_line_secure_code_input);

        // Header background takes 45% of the screen height, e.g. 2000 pixels gives 900.
        LayoutUtils.setHeight(headerBg, (int) (com.melletix.k9.activity.setup.DisplayUtil.getScreenHeight(AtworkApplication.baseContext) * 0.45));

    }

    private boolean shouldShowApiSetting() {
        return DeviceUtils.isApiSettingEnabled(mActivity) || DeviceUtils.isApiSettingAlwaysShown(mActivity);
    }

    private void updateSyncSettingVisibility() {
        // Some layouts have no text variant, and then both views keep their layout visibility.
        if (syncSettingsText == null) {
            return;

        }
        if (DeviceUtils.isCustomLoginUi(mActivity)) {
            syncSettingsImage.setVisibility(View.GONE);
            syncSettingsText.setVisibility(View.VISIBLE);
        } else {
            syncSettingsImage.setVisibility(View.VISIBLE);
            syncSettingsText.setVisibility(View.GONE);
        }
    }

    private int getScrollDistance() {
        int loginBtnHeight = this.loginButton.getHeight();
        // Scrolls by the button's height plus 39 dp, e.g. a 144-pixel button at density 3 scrolls
        // about 261 pixels.
        return loginBtnHeight + DensityUtil.dip2px(AtworkApplication.baseContext, 39);
    }

    @Override
    protected boolean onBackPressed() {
        // Returns true in both branches, so the back press is always consumed. Without account
        // switching the task only moves to the background, so the login screen stays alive.
        if (this.accountSwitch) {
            startActivity(LoginWithAccountActivity.getIntent(this.mActivity));
            this.mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            this.mActivity.finish();
        } else {
            this.mActivity.moveTaskToBack(true);
        }
        return true;
    }

    private void setViewVisibility(ImageView imgView, int visibility) {
        imgView.setVisibility(visibility);
    }

    /**
     * 使用 IES 账号自动登录
     */
    private void tryIesAutoLogin() {
        // An IES init failure is only logged and shown, and the login request is still attempted.
        boolean initIesResult = IesManager.getInstance().initIes(mActivity);
        if (!initIesResult) {
            Logger.error("IES", "init ies result = " + initIesResult);
            MessageUtil.showMessage(mActivity, "mainActivity, init ies result = " + initIesResult);
        }

        // Any nonzero result ends the attempt, and a null IES object below does as well.
        int requestIesLoginResult = IesManager.getInstance().requestIesLogin(mActivity);
        if (requestIesLoginResult != 0) {
            Logger.error("IES", "requestIesLogin result = " + requestIesLoginResult);
            MessageUtil.showMessage(mActivity, "requestIesLogin result = " + requestIesLoginResult);
            return;
        }

        IES ies = IesManager.getInstance().getIes(mActivity);
        if (ies == null) {
            return;
        }

        // Credentials are filled and submitted only when both are non-empty; doLogin is called
        // directly, without the canLogin check used by the button.
        new Handler().postDelayed(() -> {
            if (!TextUtils.isEmpty(ies.iesAccountName) && !TextUtils.isEmpty(ies.iesPassword)) {
                usernameEdit.setText(ies.iesAccountName);
                passwordEdit.setText(ies.iesPassword);
                doLogin();
            }
        }, 100);
    }

    private void initAppDataIfNeeded(final Context context) {
        // If data is already initialized, only screen-lock settings are loaded, synchronously on
        // this thread.
        if (!AppInitUtils.isInitialized(context)) {
            initAppDataAsync(context);
        } else {
            ScreenLockSettings.load(context);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void initAppDataAsync(final Context context) {
        // The flag and dialog are set before the task starts, so an attach during initialization
        // can show the dialog again.
        appInitRunning = true;
        initLoadingDialog = new LoadingDialog2(context);
        initLoadingDialog.show(false, -1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Initialization and settings loading both run on the executor's thread, off the
                // UI thread.
                AppInitUtils.initialize(context);
                ScreenLockSettings.load(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Clears the flag and dismisses whichever dialog is current, which may be one
                // created by onAttach after recreation.
                appInitRunning = false;
                if (initLoadingDialog != null) {
                    initLoadingDialog.dismiss();
                    initLoadingDialog = null;
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    private void setAvatarSize(int dp) {
        ViewGroup.LayoutParams params = avatarImage.getLayoutParams();
        // Width and height use the same converted value, so the avatar is always square.
        params.height = DensityUtil.dip2px(AtworkApplication.baseContext, dp);
        params.width = DensityUtil.dip2px(AtworkApplication.baseContext, dp);
        avatarImage.setLayoutParams(params);
    }


}
