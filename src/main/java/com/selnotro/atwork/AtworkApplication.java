package com.selnotro.atwork;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.selnotro.atwork.api.sdk.user.UserCallbacks;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.user.BasicUserInfo;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.manager.ChatNotificationManager;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.model.ApiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application (android:name in the manifest). baseContext and the other process-wide
 * statics come from BaseApplication; this class adds the login-user shortcuts the app reads.
 */
public class AtworkApplication extends BaseApplication {

    /**
     * The running Application, set in onCreate.
     */
    public static AtworkApplication sApp;

    /**
     * The kind of network last reported (NetworkChangeHandler); null before the first report.
     */
    public static com.selnotro.atwork.broadcast.NetworkBroadcastReceiver.NetWorkType sNetWorkType;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        com.velbevan.workplus.push.PushManager.Companion.getInstance().init(this);
        com.selnotro.atwork.manager.NotificationHelper.initChannels(this);
        // Registered here, not in the manifest: the receiver reads baseContext as its class loads.
        android.content.IntentFilter phoneState = new android.content.IntentFilter(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        phoneState.addAction(android.content.Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(new com.selnotro.atwork.broadcast.WorkPlusPhoneCallStateReceiver(), phoneState);
        com.selnotro.atwork.services.receivers.ServerTimeHolder.lastRecordedTime = System.currentTimeMillis();
        registerReceiver(new com.selnotro.atwork.services.receivers.ServerTimeHolder(), new android.content.IntentFilter(android.content.Intent.ACTION_TIME_TICK));
    }

    /**
     * Runs the task on the main thread, after whatever is already queued there.
     */
    public static void runOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * The package names of the apps installed on the device.
     */
    public static List<String> getInstalledApps() {
        List<String> packageNames = new ArrayList<>();
        for (PackageInfo packageInfo : baseContext.getPackageManager().getInstalledPackages(0)) {
            packageNames.add(packageInfo.packageName);
        }
        return packageNames;
    }

    /**
     * The current domain's settings as last loaded, or null before they are loaded.
     */
    public static DomainSettings getDomainSetting() {
        return sDomainSettings;
    }

    /**
     * A string of the app's resources, formatted with args when there are any.
     */
    public static String getResourceString(int resId, Object... args) {
        return 0 == args.length ? baseContext.getString(resId) : baseContext.getString(resId, args);
    }

    /**
     * Looks up the login user: cache, then database, then the server. Blocking, so it must run
     * off the main thread.
     */
    public static ApiResult<User> getLoginUserResultSync() {
        LoginUserInfo loginUserInfo = LoginUserInfo.getInstance();
        BasicUserInfo basic = loginUserInfo.getLoginUserBasic(baseContext);
        return UserManager.getInstance().queryUserById(baseContext, basic.mUserId, basic.mDomainId);
    }

    /**
     * The login user, or null when it can be found neither locally nor on the server. Blocking.
     */
    public static User getLoginUserSync() {
        return UserManager.getInstance().extractUser(getLoginUserResultSync());
    }

    /**
     * Loads the login user in the background and hands it to the callback on the main thread.
     */
    public static void getLoginUser(com.selnotro.atwork.api.sdk.user.UserManager.UserCallback callback) {
        BasicUserInfo basic = LoginUserInfo.getInstance().getLoginUserBasic(baseContext);
        UserManager.getInstance().loadUserById(baseContext, basic.mUserId, basic.mDomainId, callback);
    }

    /**
     * The login user's employee record in the given organization, or null. Blocking.
     */
    public static Employee getLoginUserEmpSync(String orgCode) {
        String userId = LoginUserInfo.getInstance().getLoginUserId(baseContext);
        return EmployeeManager.getInstance().getEmployee(baseContext, userId, orgCode);
    }

    /**
     * The login user as a member handle, built from the stored login info without any lookup.
     */
    public static UserHandleInfo getLoginUserHandleInfo(Context context) {
        BasicUserInfo basic = LoginUserInfo.getInstance().getLoginUserBasic(context);
        UserHandleInfo handleInfo = new UserHandleInfo();
        handleInfo.mUserId = basic.mUserId;
        handleInfo.mDomainId = basic.mDomainId;
        handleInfo.mShowName = basic.mName;
        handleInfo.mAvatar = basic.mAvatar;
        return handleInfo;
    }

    /**
     * Ends the login session on logout. The account stays known, so the login page for that
     * account can be shown next; its password and token are dropped, with the notifications.
     */
    public static void clearData() {
        ChatNotificationManager.getInstance().clear();
        LoginUserInfo.getInstance().clearLoginSession(baseContext);
    }
}
