/*
 * Runs the login request and, on success, routes the user to the next screen: the change-password
 * screen, the gesture-code screen or the main screen. performLogin starts LoginManager.login. A
 * token sets up images, the lock time and the socket. It then syncs and stores user data, and only
 * after that calls navigateAfterLogin. That in turn may call navigateFirstLogin, and each route
 * ends in one of the to* methods. Failures either show the captcha layout, open the
 * password-expired web page or reload the captcha and report the error. Each method is static, and
 * two static flags are shared by the navigation checks.
 */
package com.selnotro.atwork.modules.login.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.user.UserNetService;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.domain.FirstLoginSetting;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.shared.ScreenLockSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CommonUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.manager.AgreementManager;
import com.selnotro.atwork.manager.AppManager;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.manager.FriendListManager;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.login.activity.LoginSignAgreementActivity;
import com.selnotro.atwork.modules.login.callback.LoginTokenCallback;
import com.selnotro.atwork.modules.login.presenter.LoginManager;
import com.selnotro.atwork.modules.login.view.LoginParams;
import com.selnotro.atwork.modules.login.view.LoginViews;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.manager.MainActionManager;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.support.BaseActivity;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ImageLoaderHelper;
import com.selnotro.atwork.utils.LayoutUtils;
import com.selnotro.atwork.utils.OutFieldPunchHelper;
import com.melletix.k9.activity.setup.DisplayUtil;
import com.velbevan.db.service.dao.AppDao;
import com.velbevan.db.service.dao.ContactDbService;

import java.util.List;

public class LoginNavigator {

    /**
     * Extra trigger for the change-password route in navigateAfterLogin; while false, that choice
     * rests on the stored first-login state and the server's firstLogin flag.
     */
    private static boolean firstLoginDone = false;
    /**
     * Extra trigger for the gesture-code route in navigateFirstLogin; while false, that choice
     * rests on the stored first-login state and blockFirstLogin.
     */
    private static boolean gestureDone = false;


    /**
     * 执行登陆逻辑
     */
    public static void performLogin(final BaseActivity activity, LoginParams params) {
        String username = params.getUsername();
        String password = params.getPassword();
        String domain = params.getSecureCode();

        final LoginViews views = params.getLoginViews();
        // When the form needs a secure code, a failed login that is not handled by the two special
        // branches reloads the captcha image.
        final boolean clearOnError = params.isNeedSecureCode();

        // The application context, not the activity, is passed to the lock-time update and the
        // data-saving calls.
        final Context context = AtworkApplication.baseContext;
        LoginManager lm = new LoginManager(activity);
        lm.login(username, password, domain, CommonUtils.getLoginExtra(AtworkApplication.baseContext), new LoginTokenCallback() {
            @Override
            public void onTokenReceived(String token, boolean firstLogin, AgreementManager.AgreementStatus agreementStatus) {
                // The loading dialog is dismissed first in both callbacks, so it never stays up
                // after a reply, whatever branch follows.
                views.loadingDialog.dismiss();

                ImageLoaderHelper.init(activity);

                // The lock time is brought up to date before the socket connects and any screen
                // opens.
                syncLoginSettings(context);

                ImSocketService.connect(activity);

                // Read before markLoggedIn runs below, so it reflects whether this account had
                // logged in before this login, even if the sync callback runs later.
                boolean blockFirstLogin = ScreenLockSettings.hasLoggedIn(activity, username);
                // The user's data is synced and stored before the main screen opens.
                lm.syncData((friends, contacts, discussions, organizations, apps) -> {
                    saveSyncedData(context, friends, contacts, discussions, organizations, apps);
                    // Navigation waits for the stored data, and the navigate methods finish the
                    // login activity after starting the next screen.
                    navigateAfterLogin(activity, firstLogin, blockFirstLogin, password);
                    // the agreement screen lies over the next one, which shows once it is signed
                    if (AgreementManager.AgreementStatus.NOT_SIGNED == agreementStatus) {
                        activity.startActivity(LoginSignAgreementActivity.newIntent(activity));
                    }
                });

                // From here on, hasLoggedIn reports true for this username on later logins.
                ScreenLockSettings.markLoggedIn(activity, username);

                // Runs alongside the sync; the user's basic info is stored whenever the request
                // returns, independent of navigation.
                fetchUserInfo(activity, username);

                OutFieldPunchHelper.startAllPunchAlarms(activity);
            }

            @Override
            public void fail(int errCode, String msg) {
                views.loadingDialog.dismiss();
                // Error code 201009 only reveals the captcha layout, with no error message shown.
                if (errCode == 201009) {
                    showSecureLayout(activity, views);
                } else if (errCode == 201032 || errCode == 201033) {
                    if (null != views.passwordInput) {
                        // The password field is cleared after a 100 ms delay, and the change is posted
                        // to the UI thread.
                        new Handler().postDelayed(() -> activity.runOnUiThread(() -> views.passwordInput.setText("")), 100);
                    }
                    // The configured URL template is filled with the username as typed.
                    String url = String.format(AppConfig2.sConfig.getPasswordExpiredUrl(), username);
                    WebViewControlAction controlAction = WebViewControlAction.newAction().setNeedAuth(true).setNeedShare(false).setUrl(url).setHideTitle(false);
                    activity.startActivity(WebViewActivity.getIntent(activity, controlAction));
                } else {
                    // Any other error code reaches ErrorHandleUtil for the Login module.
                    if (clearOnError) {
                        LoginNavigator.loadCaptcha(views.secureCodeImage);
                    }
                    ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Login, errCode, msg);
                }

            }
        });

    }



    ///////////////////////////////////////////////////////////////////////////
    // 登陆前后状态同步
    ///////////////////////////////////////////////////////////////////////////

    private static void syncLoginSettings(Context context) {
        // Nothing changes unless the lock status is 1. With an interval of 0 the lock time is set
        // to the current time. Otherwise it is moved to DateUtils.offsetTime(interval), but only
        // forward: a stored time that is already later is kept.
        int check = ScreenLockSettings.getLockStatus(context);

        if (1 == check) {
            int multiple = ScreenLockSettings.getLockInterval(context);

            if (0 == multiple) {
                long uptime = DateUtils.currentTime();
                AppSettings.getInstance().setLockTime(context, uptime, null);
            } else {
                long last = AppSettings.getInstance().getLockTime(context);
                long now = DateUtils.offsetTime(multiple);

                // Example: a stored time of 5000 and an offset time of 4000 leave 5000 in place;
                // an offset time of 6000 replaces it.
                if (now > last) {
                    AppSettings.getInstance().setLockTime(context, now, null);
                }
            }
        }
    }


    public static void loadCaptcha(ImageView captchaView) {
        // The device id fills two placeholders and the current time in milliseconds fills the
        // third, so each call builds a distinct URL. Combined with the no-cache options, the view
        // shows a newly loaded image each time.
        String url = String.format(ApiEndpoints.getInstance().getCaptchaUrl(),
                                    AppConfig2.getDeviceId(),
                                    AppConfig2.getDeviceId(),
                                    System.currentTimeMillis());
        ImageLoaderHelper.displayImage(url, captchaView, ImageLoaderHelper.createNoCacheOptions());
    }

    private static void showSecureLayout(Activity activity,
                                        LoginViews views) {
        // All view changes are posted to the UI thread, whichever thread the fail callback runs
        // on.
        activity.runOnUiThread(() -> {
            // The listener is registered before the layout becomes visible, so the layout pass
            // that follows measures it at its real height.
            watchLayoutHeight(views);
            views.secureCodeLayout.setVisibility(View.VISIBLE);
            loadCaptcha(views.secureCodeImage);
        });
    }


    /**
     * 测量安全输入布局的高度, 从而确定上方留白
     */
    private static void watchLayoutHeight(final LoginViews views) {
        views.secureCodeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int secureLayoutHeight = views.secureCodeLayout.getHeight();
                int forgetPasswordHeight = views.forgetPasswordView.getHeight();
                LogUtil.e("secureLayoutHeight -> " + secureLayoutHeight);

                // Example: with a 2000 px screen the target is 900. A 300 px secure layout and a
                // 100 px forget-password view give a 500 px top margin. The margin goes negative if both
                // exceed 45% of the screen.
                int target = (int) (DisplayUtil.getScreenHeight(AtworkApplication.baseContext) * 0.45);
                int topSpace = target - secureLayoutHeight - forgetPasswordHeight;
                LayoutUtils.setTopMargin(views.headerBackground, topSpace);
                // The listener removes itself after the first pass, so the margin is set once and
                // later layouts do not recompute it.
                views.secureCodeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Stores each synced list where the app reads it; a list whose sync step failed is null and
     * left as stored.
     */
    private static void saveSyncedData(Context context, List<User> friends, List<User> contacts, List<Discussion> discussions, List<Organization> organizations, List<App> apps) {
        if (null != contacts) {
            UserManager.getInstance().cacheUsers(context, contacts, false);
        }
        if (null != friends) {
            UserManager.getInstance().cacheUsers(context, friends, false);
            for (User friend : friends) {
                // Each friend's id is also recorded as a friend in the contact database, in
                // addition to the user cache.
                ContactDbService.getInstance().addFriend(friend.mUserId);
            }
            FriendListManager.getInstance().setFriends(friends);
        }
        if (null != discussions) {
            DiscussionManager.getInstance().saveDiscussions(context, discussions);
        }
        if (null != organizations) {
            OrganizationManager.getInstance().saveOrganizations(organizations);
            // Relationships are built from the logged-in user's id and the saved organization
            // list.
            com.selnotro.atwork.data.cache.OrgCacheManager.getInstance().saveRelationships(com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship.createList(
                    LoginUserInfo.getInstance().getLoginUserId(context), 0, organizations));
        }
        if (null != apps) {
            AppDao.getInstance().saveApps(apps);
            AppManager.getInstance().setApps(apps);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 登陆后的用户信息获取
    ///////////////////////////////////////////////////////////////////////////


    private static void fetchUserInfo(Activity activity, String account) {
        UserManager.getInstance().fetchCurrentUser(activity, new UserNetService.UserCallback() {
            @Override
            public void onUserLoaded(@NonNull User user) {

                // The account is stored in lower case, while the username and display name come
                // from the server's user record.
                LoginUserInfo.getInstance().setLoginUserBasic(
                                                            activity,
                                                            user.mUserId,
                                                            user.mDomainId,
                                                            account.toLowerCase(),
                                                            user.mUsername,
                                                            user.getShowName(),
                                                            user.mAvatar);

                UserManager.getInstance().saveUser(user);
            }

            @Override
            public void fail(int errCode, String errString) {
                ErrorHandleUtil.handleBaseError(errCode, errString);
            }
        });
    }


    ///////////////////////////////////////////////////////////////////////////
    // 根据不同的登陆情况, 跳转到各个相应的页面
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 登陆成功后, 检查是否需要首次强制修改密码
     *
     * @param blockFirstLogin 是否拦截首次登陆的前置流程
     */
    public static void navigateAfterLogin(BaseActivity activity, boolean firstLogin, boolean blockFirstLogin, String password) {

        // 设置 DISABLED 的情况, 不用判断
        if (FirstLoginSetting.DISABLED != DomainSettingsManager.getInstance().getInitPasswordSetting()) {

            // A stored first-login state of 0 also sends the user to the change-password screen.
            boolean securityHide = (0 == AppSettings.getInstance().getFirstLoginState(activity));

            // Any one of the three triggers is enough; the login activity is finished right after
            // the new screen is started.
            if (firstLoginDone || securityHide || firstLogin) {
                toChangePassword(activity, password, blockFirstLogin);
                activity.finish();

                // Under FORCE the state is set to 0, so the next navigation check sends the user
                // to change the password again.
                if (FirstLoginSetting.FORCE == DomainSettingsManager.getInstance().getInitPasswordSetting()) {
                    AppSettings.getInstance().setFirstLoginState(activity, 0);
                }
                return;
            }
        }

        // With the setting DISABLED, or no trigger set, the gesture-code check decides the next
        // screen.
        navigateFirstLogin(activity, blockFirstLogin);
        activity.finish();
    }


    /**
     * 首次手势密码设置
     *
     * @param blockFirstLogin 是否拦截首次登陆的前置流程
     */
    public static void navigateFirstLogin(BaseActivity activity, boolean blockFirstLogin) {
        // A DISABLED gesture setting goes straight to the main screen, whatever the stored state
        // is.
        if (FirstLoginSetting.DISABLED == DomainSettingsManager.getInstance().getInitGestureSetting()) {
            toMain(activity);
            return;
        }

        // State 1 means the gesture route applies; state 0 is handled by the password check in
        // navigateAfterLogin.
        boolean hasGesture = (1 == AppSettings.getInstance().getFirstLoginState(activity));

        // A first login on this device (blockFirstLogin false) always gets the gesture-code
        // screen; a returning user gets it only when a flag or the stored state asks for it.
        if (gestureDone || hasGesture || !blockFirstLogin) {
            toGestureCode(activity);

            // Under FORCE the state is set to 1, so later logins also reach the gesture-code
            // screen.
            if (FirstLoginSetting.FORCE == DomainSettingsManager.getInstance().getInitGestureSetting()) {
                AppSettings.getInstance().setFirstLoginState(activity, 1);
            }
        } else {
            toMain(activity);
        }
    }


    public static void toMain(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);

        // A pending action intent is stacked on top of the main screen, so the action opens first
        // and back returns to main.
        Intent main = MainActionManager.getInstance().getActionIntent(activity);
        if (null != main) {
            activity.startActivities(new Intent[]{intent, main});
            // The pending action is cleared in both managers so that a later navigation does not
            // run it a second time.
            MainActionManager.getInstance().clearAction();
            activity.clearActionIntent();
        } else {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }


    public static void toChangePassword(BaseActivity activity, String password, boolean blockFirstLogin) {
        Intent intent = ChangePasswordActivity.newIntent(activity, ChangePasswordActivity.Mode.INIT_CHANGE, password,
                blockFirstLogin);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void toGestureCode(BaseActivity activity) {
        Intent intent = GestureCodeInputActivity.newIntent(activity, 2);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
