/*
 * Builds the ordered rows of the personal "me" screen, renders them, and drives the VPN on/off
 * switch shown on one row. reloadItems rebuilds the list in a fixed order: wallet, colleague
 * circle, mail-related rows, app shortcuts, VPN rows, then settings and about, each added only
 * when its feature check passes. getView binds each row, overlays any notice badge, and gives only
 * the VPN_OPEN row a working switch. A click on that switch starts or stops the configured VPN
 * type, and VPN callbacks end in onVpnLoginResult on the UI thread. That method clears the
 * switching flag, stores the desired state, dismisses loading and redraws the list.
 */
package com.selnotro.atwork.modules.aboutme.adapter;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velbevan.cache.EmployeeCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.callback.VpnConnectionCallback;
import com.selnotro.atwork.infrastructure.callback.VpnReLoginListener;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksManager;
import com.selnotro.atwork.infrastructure.manager.ChatPermissionManager;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.app.AppListItem;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.model.organizationSetting.CustomizationScope;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.MapUtil;
import com.selnotro.atwork.infrastructure.utils.language.LanguageUtil;
import com.selnotro.atwork.modules.aboutme.fragment.MeFragment;
import com.selnotro.atwork.modules.aboutme.component.MeFunctionsItemView;
import com.selnotro.atwork.modules.aboutme.model.AboutMeItem;
import com.selnotro.atwork.modules.aboutme.model.ListItemBuilder;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.aboutme.model.ShortcutItem;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.helper.MainHelper;
import com.selnotro.atwork.modules.main.notice.LightNoticeManager;
import com.selnotro.atwork.modules.vpn.callback.VpnStatusListener;
import com.selnotro.atwork.modules.vpn.connect.OpenVpnHelper;
import com.selnotro.atwork.modules.vpn.connect.SangforVpnHelper;
import com.selnotro.atwork.modules.vpn.connect.VpnHelperBase;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.selnotro.atwork.modules.vpn.model.VpnConnectError;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeHelper;
import com.selnotro.atwork.utils.ContactActions;
import com.selnotro.atwork.utils.DateFormatter;
import com.selnotro.atwork.utils.DeviceInfoUtils;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.com.sxf_vpn.SxfVPNManager;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MeFunctionsAdapter extends BaseAdapter {

    private Activity activity;

    /**
     * True from a user toggle or a re-login start until a result arrives; it is passed to
     * setSwitchVisibility each time the VPN row is bound.
     */
    private boolean vpnSwitching = false;

    private LoadingDialog2 loadingDialog;

    /**
     * The last switch bound by bindVpnSwitch; it stays null until the VPN row has been rendered,
     * hence the null checks in the re-login callbacks.
     */
    private SwitchCompat vpnSwitch;

    private List<AboutMeItem> items = new ArrayList<>();

    /**
     * A TreeMap, so addAppItems emits shortcut groups in ascending key order.
     */
    private TreeMap<Integer, ArrayList<AppListItem>> appGroups = new TreeMap<>();

    /**
     * 上次尝试连接 vpn 的时间
     */
    private long lastVpnAttemptTime = -1;

    /**
     * VPN callbacks may arrive off the UI thread, so each one that touches views or adapter state
     * posts its work with runOnUiThread.
     */
    private VpnConnectionCallback mOnVpnStatusChangeListener = new VpnConnectionCallback() {
        @Override
        public void onInitFail(String errMsg) {
            // Only a TOO_FREQUENT init error restarts the retry cooldown; other init failures
            // leave lastVpnAttemptTime alone, so the user can retry at once.
            if (VpnConnectError.TOO_FREQUENT == VpnHelperBase.toConnectError(errMsg)) {
                lastVpnAttemptTime = System.currentTimeMillis();
            }
            activity.runOnUiThread(() -> {
                // The error dialog appears only while the me screen is selected, but the switch
                // state is reset either way.
                boolean isInAboutMeFragment = isInAboutMeFragment(activity);
                if (isInAboutMeFragment) {
                    VpnHelperBase.showConnectError(activity, errMsg);
                }
                onVpnLoginResult(false);
            });
        }

        @Override
        public void onLoginSuccess() {
            // A successful login also stamps the cooldown, so turning the VPN back on soon after
            // turning it off is throttled.
            lastVpnAttemptTime = System.currentTimeMillis();
            activity.runOnUiThread(() -> {
                LogUtil.e("onAuth", "onAuthSuccess");
                onVpnLoginResult(true);
            });
        }

        @Override
        public void onOffline() {
            activity.runOnUiThread(() -> onVpnLoginResult(false));

        }

        @Override
        public void onLogout() {
            activity.runOnUiThread(() -> {
                LogUtil.e("OpenVPN", "logout");
                onVpnLoginResult(false);
            });
        }

        // Init success changes nothing; the row stays in its switching state until a login,
        // failure, offline or logout callback arrives.
        @Override
        public void onInitSuccess() {

        }

        @Override
        public void onLoginFail(String errMsg) {
            activity.runOnUiThread(() -> {
                boolean isInAboutMeFragment = isInAboutMeFragment(activity);
                if (isInAboutMeFragment) {
                    VpnHelperBase.showConnectError(activity, errMsg);
                }
                onVpnLoginResult(false);
            });
        }
    };

    /**
     * Re-login callbacks block clicks on the switch while a reconnect runs and re-enable them on
     * success or failure, ending in onVpnLoginResult like a manual toggle.
     */
    private VpnReLoginListener mOnVpnReLoginListener = new VpnReLoginListener() {
        @Override
        public void onReLoginStart() {
            activity.runOnUiThread(() -> {
                LogUtil.e("VPN", "onStartReLogin");
                vpnSwitching = true;
                if (vpnSwitch != null) {
                    vpnSwitch.setClickable(false);
                }
                dismissLoading();
                notifyDataSetChanged();
            });
        }

        @Override
        public void onReLoginSuccess() {
            activity.runOnUiThread(() -> {
                LogUtil.e("VPN", "onReLoginSuccessful");
                if (vpnSwitch != null) { vpnSwitch.setClickable(true);}
                onVpnLoginResult(true);
            });
        }

        @Override
        public void onReLoginFail() {
            activity.runOnUiThread(() -> {
                LogUtil.e("VPN", "onReLoginFailed");
                if (vpnSwitch != null) { vpnSwitch.setClickable(true);}
                onVpnLoginResult(false);
            });
        }
    };

    /**
     * Built from the two listeners above; it is registered in registerVpnListeners and removed in
     * unregisterVpnListeners.
     */
    private VpnStatus.c vpnStatusCallback = new VpnStatusListener(mOnVpnStatusChangeListener, mOnVpnReLoginListener);

    public MeFunctionsAdapter(Activity activity) {
        this.activity = activity;
        // appGroups is still empty at this point, so shortcut rows only appear after setAppGroups
        // followed by another reloadItems.
        reloadItems();
        loadingDialog = new LoadingDialog2(this.activity);
    }

    public void setAppGroups(TreeMap<Integer, ArrayList<AppListItem>> appGroups) {
        // Only replaces the map; nothing is redrawn until reloadItems runs.
        this.appGroups = appGroups;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void reloadItems() {
        // The call order below decides the row order on screen.
        items.clear();

        addWalletItem();
        addCircleItem();
        addMailItems();
        addAppItems();
        addVpnItems();
        addSettingItems();

        notifyDataSetChanged();
    }

    private void addWalletItem() {
        if(!RedEnvelopeHelper.isEnable()) {
            return;
        }
        ListItemBuilder walletItem = ListItemBuilder.create()
                .setType(ListItemType.WALLET)
                .setTitle(activity.getString(R.string.wallet))
                .setIcon(R.mipmap.icon_my_wallet);

        items.add(walletItem);
    }

    private void addCircleItem() {
        if (ChatPermissionManager.getInstance().isColleagueCircleEnabled(AppSettings.getInstance().getCurrentOrgCode(activity))) {
            ListItemBuilder circleItem = ListItemBuilder.create()
                    .setType(ListItemType.CIRCLE)
                    .setTitle(activity.getString(R.string.college_circle))
                    .setIcon(R.mipmap.icon_x_dark_moments);

            items.add(circleItem);
        }
    }

    /**
     * Returns false if the login user has no cached employee in the current org or it has no
     * positions, or if email is disabled for the domain. With no customization scopes, or with any
     * scope entry whose list is empty, access is granted. Otherwise a position must match a scope
     * string. Example: position path "/a/b/" matches scope "/a/" by prefix, and with user id "u1"
     * also matches scope "/a/b/u1" exactly.
     */
    private boolean isMailEnabled() {
        String loginUserId = LoginUserInfo.getInstance().getLoginUserId(activity);
        String domainId = AppSettings.getInstance().getCurrentOrgCode(activity);
        Employee e = EmployeeCache.getInstance().getEmployee(loginUserId, domainId);

        if (e == null || e.positions.isEmpty()) {
            return false;
        }

        if(!DomainSettingsManager.getInstance().isEmailEnabled()) {
            return false;
        }

        List<CustomizationScope> scopes = ChatPermissionManager.getInstance().getCustomizationScopes(domainId);

        if (CollectionUtil.isEmpty(scopes)) {
            return true;
        }

        for (CustomizationScope scope : scopes) {
            if (CollectionUtil.isEmpty(scope.getScopes())) {
                return true;
            }
            for (Position position : e.positions) {
                for (String s : scope.getScopes()) {
                    // The exact match ignores case, while the prefix match below is
                    // case-sensitive.
                    if (s.equalsIgnoreCase(position.path+loginUserId)) {
                        return true;
                    }
                    if (position.path.startsWith(s)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Mail, mail setting and calendar rows are added together; contact and dropbox depend only on
     * their own config flags, not on mail.
     */
    private void addMailItems() {
        if (isMailEnabled()) {
            ListItemBuilder mailItem = ListItemBuilder.create()
                    .setType(ListItemType.MAIL)
                    .setTitle(activity.getString(R.string.my_email))
                    .setIcon(R.mipmap.icon_email);

            ListItemBuilder mailSetting = ListItemBuilder.create()
                    .setType(ListItemType.MAIL_SETTING)
                    .setTitle(activity.getString(R.string.my_email_setting))
                    .setIcon(R.mipmap.icon_me_email_setting);

            ListItemBuilder calendarItem = ListItemBuilder.create()
                    .setType(ListItemType.CALENDAR)
                    .setTitle(activity.getString(R.string.my_calendar))
                    .setIcon(R.mipmap.icon_my_calendar);

            items.add(mailItem);
            items.add(mailSetting);
            items.add(calendarItem);

        }

        if (AppConfig2.ContactSupport.isEnabled()) {
            ListItemBuilder contactItem = ListItemBuilder.create()
                    .setType(ListItemType.CONTACT)
                    .setTitle(activity.getString(R.string.item_contact))
                    .setIcon(R.mipmap.icon_contact_dark);

            items.add(contactItem);
        }

        if (AppConfig2.dropboxEnabled) {
            ListItemBuilder dropbox = ListItemBuilder.create()
                    .setType(ListItemType.DROPBOX)
                    .setTitle(activity.getString(R.string.my_dropbox))
                    .setIcon(R.mipmap.icon_dropbox);

            items.add(dropbox);
        }
    }

    /**
     * Within each group only the first item keeps its default showGroupTitle, so a group of three
     * shortcuts shows the group title once, above its first row.
     */
    private void addAppItems() {
        if (!MapUtil.isEmpty(appGroups)) {
            for (List<AppListItem> groups : appGroups.values()) {
                for (int i = 0; i < groups.size(); i++) {
                    AppListItem appListItem = groups.get(i);
                    ShortcutItem shortcutItem = new ShortcutItem();
                    shortcutItem.appListItem = appListItem;
                    if (i != 0) {
                        shortcutItem.showGroupTitle = false;
                    }
                    items.add(shortcutItem);
                }
            }
        }
    }

    private void addVpnItems() {
        // Here the org code is read through AtworkApplication.baseContext, while the other feature
        // checks use the activity.
        if (ChatPermissionManager.getInstance().isVpnEnabled(AppSettings.getInstance().getCurrentOrgCode(AtworkApplication.baseContext))) {
            ListItemBuilder vpnOpen = ListItemBuilder.create()
                    .setType(ListItemType.VPN_OPEN)
                    .setTitle(activity.getString(R.string.sxf_vpn))
                    .setIcon(R.mipmap.icon_connect_switch);

            ListItemBuilder vpnSetting = ListItemBuilder.create()
                    .setType(ListItemType.VPN_SETTING)
                    .setTitle(activity.getString(R.string.config_vpn_setting))
                    .setIcon(R.mipmap.icon_vpn_setting)
                    .setSubtitle(VpnManager.getVpnName());

            items.add(vpnOpen);
            items.add(vpnSetting);
        }
    }

    private void addSettingItems() {
        ListItemBuilder setting = ListItemBuilder.create()
                .setType(ListItemType.SETTING)
                .setTitle(activity.getString(R.string.setting))
                .setIcon(R.mipmap.icon_me_set);

        // The about title is the "about" string, followed by the brand name when the brand-name
        // check passes. A fixed default name is used when the configured brand is empty or any
        // link in the config chain is null.
        StringBuilder strName = new StringBuilder();
        strName.append(activity.getString(R.string.about));

        if (shouldShowWorkPlusName()) {
            try {
                String brandName = BeeWorksManager.getInstance().config.brand.name;
                if (!TextUtils.isEmpty(brandName)) {
                    strName.append(brandName);
                } else {
                    strName.append("WorkPlus");
                }
            }catch (NullPointerException e) {
                strName.append("WorkPlus");
            }
        }

        ListItemBuilder about = ListItemBuilder.create()
                .setType(ListItemType.ABOUT)
                .setTitle(strName.toString())
                .setIcon(R.mipmap.icon_dark_me_info);

        items.add(setting);
        items.add(about);
    }

    private boolean shouldShowWorkPlusName() {
        // The brand is appended only when config does not hide it and the UI language is Chinese.
        return !AppConfig2.hideWorkPlusName && LanguageUtil.isChineseLanguage(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAboutMeItem(position);
    }

    public AboutMeItem getAboutMeItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across reloadItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row is a MeFunctionsItemView, so a recycled view can be cast and rebound for any
        // item type.
        if (null == convertView) {
            convertView = new MeFunctionsItemView(activity);
        }

        MeFunctionsItemView abView = (MeFunctionsItemView) convertView;
        AboutMeItem item = getAboutMeItem(position);
        abView.bind(item);

        // Notice and switch state are set on every bind, because a recycled view still carries
        // them from the row it showed before; the else branch hides the switch on non-VPN rows.
        bindNotice(abView, item);

        if (ListItemType.VPN_OPEN == item.type) {
            bindVpnSwitch(abView);
        } else {
            abView.setSwitchVisibility(false, false);
        }


        return convertView;
    }


    /**
     * Checks run in priority order: the hidden-about marker, then the circle, mail and shortcut
     * notices. The first hit shows and returns; otherwise hideNotice clears any badge left on a
     * recycled view.
     */
    public void bindNotice(MeFunctionsItemView engineItemView, AboutMeItem item) {
        ListItemType type = item.type;
        if (ListItemType.ABOUT == type && KeyboardUtil.isAboutHidden(activity)) {
            engineItemView.showHiddenAbout();
            return;
        }

        if(ListItemType.CIRCLE == type && ChatPermissionManager.getInstance().isColleagueCircleEnabled(AppSettings.getInstance().getCurrentOrgCode(activity))) {
            LightNoticeData lightNoticeData = LightNoticeManager.getInstance().getNotice(LightNoticeManager.getInstance().getFoundColleagueKey(activity));
            if (null != lightNoticeData) {
                engineItemView.showNotice(lightNoticeData);
                return;
            }
        }

        if (ListItemType.MAIL == type && DomainSettingsManager.getInstance().isEmailEnabled()) {
            LightNoticeData lightNoticeData = LightNoticeManager.getInstance().getNotice(LightNoticeManager.getInstance().getEmailAppId());

            if (null != lightNoticeData) {
                engineItemView.showNotice(lightNoticeData);
                return;
            }

        }

        if (ListItemType.SHORTCUT == type) {
            // The cast assumes a SHORTCUT row is a ShortcutItem; its notice is looked up by appId
            // within the shortcut notice tab.
            String appId = ((ShortcutItem) item).appListItem.appId;
            LightNoticeData lightNoticeData = LightNoticeManager.getInstance().getNoticeInTab(MainHelper.getShortcutNoticeId(), appId);

            if (null != lightNoticeData) {
                engineItemView.showNotice(lightNoticeData);
                return;
            }
        }

        engineItemView.hideNotice();
    }

    /**
     * 注册 VPN 监听
     */
    public void registerVpnListeners(){
        // Also called on every switch click, so the listeners are attached again before each start
        // or stop.
        VpnStatus.b(vpnStatusCallback);

        SxfVPNManager.getInstance().setOnVpnStatusChangeListener(mOnVpnStatusChangeListener);
        SxfVPNManager.getInstance().setOnVpnReLoginListener(mOnVpnReLoginListener);
    }

    /**
     * Removes the OpenVPN status listener; called when the list's view is destroyed.
     */
    public void unregisterVpnListeners() {
        VpnStatus.removeStateListener(vpnStatusCallback);
    }

    /**
     * The switch shows the stored desired state from LoginUserInfo rather than a live connection
     * status.
     */
    public void bindVpnSwitch(MeFunctionsItemView abView) {
        abView.setSwitchVisibility(true, vpnSwitching);
        vpnSwitch = abView.vpnSwitch;
        vpnSwitch.setChecked(LoginUserInfo.getInstance().getVpnShouldOpen(AtworkApplication.baseContext));
        abView.vpnSwitch.setOnClickNotPerformToggle(() -> {
            //本地没有下vpn 相关配置, 则直接提示 无需走登录流程
            if (!VpnManager.hasVpnSettings()) {
                // With no VPN settings the click only shows a toast; no state changes and no
                // loading is shown.
                ToastUtil.showFormattedToastById(R.string.vpn_no_list);
                return;
            }

            /**
             * VPN 当前在连接时, 不限制
             * VPN 当前处于关闭时, 限制两次尝试连接的时间间隔
             */
            if (!abView.vpnSwitch.isChecked() && System.currentTimeMillis() - lastVpnAttemptTime < AppConfig2.vpnConfig.getRetryInterval()) {
                // Applies only when turning on. Example: with a 30-second retry interval and the
                // last attempt 10 seconds ago, 10000 ms is under 30000 ms, so the click is
                // refused.
                ToastUtil.showFormattedToastById(R.string.vpn_too_frequent, DateFormatter.formatSeconds(AppConfig2.vpnConfig.getRetryInterval()));
                return;
            }

            // 重新绑定 vpn 监听
            registerVpnListeners();


            // Loading is shown and the switch is hidden before dispatch; the row is redrawn
            // through notifyDataSetChanged once a result resets vpnSwitching.
            vpnSwitching = true;
            abView.loadingView.setVisibility(View.VISIBLE);
            loadingDialog.show(false);
            abView.vpnSwitch.setVisibility(View.GONE);
            // Unchecked leads to startVpn and checked to stopVpn; the switch's final state is
            // written later by onVpnLoginResult.
            if (!abView.vpnSwitch.isChecked()) {
                startVpn();
            } else {
                stopVpn();
            }
        });
    }

    public void dismissLoading() {
        // Null-checked because callbacks may call this before the dialog exists or after it was
        // dismissed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Vpn 手动切换开启时, 不管是何使用哪种种类的Vpn,
     * 设置开关状态跟随登录结果的最终状态 都需要进行修改
     */
    public void startVpn() {
        // Only SANGFOR and OPENVPN are dispatched; any other type leaves this call without effect.
        if (VpnType.SANGFOR == VpnManager.getVpnType()) {
            startSangforVpn();
        } else if (VpnType.OPENVPN == VpnManager.getVpnType()) {
            startOpenVpn();
        }
    }

    private void stopVpn() {
        // 关闭 VPN 时, 不管使用哪种种类的Vpn, 都将vpn 即刻登出
        if (VpnType.SANGFOR == VpnManager.getVpnType()) {
            logoutSangforVpn();
        } else if (VpnType.OPENVPN == VpnManager.getVpnType()) {
            OpenVpnHelper.logout(activity);
        }
    }

    /**
     * Only a false return from loginOut is handled here; on success the adapter waits for a
     * listener callback to finish. On failure the stored desired state is left as it was, so the
     * switch stays checked.
     */
    private void logoutSangforVpn() {
        boolean logout = SxfVPNManager.getInstance().loginOut();
        if (!logout) {
            vpnSwitching = false;
            notifyDataSetChanged();
            ToastUtil.showToast(activity.getString(R.string.vpn_logout_fail));
            dismissLoading();
        }
    }

    private void startOpenVpn() {
        // The same status listener is passed in, so OpenVPN results come back through onInitFail,
        // onLoginSuccess and the other callbacks.
        OpenVpnHelper.connect(activity, mOnVpnStatusChangeListener);
    }

    private void startSangforVpn() {
        // On init failure, a missing READ_PHONE_STATE permission opens the permission dialog, and
        // any other failure shows a toast. Either way the switching flag is cleared, the desired
        // state is stored as off, and the list is redrawn. On success the result arrives through
        // the callbacks.
        boolean res = SangforVpnHelper.initSangfor(activity);
        if (!res) {

            if(!PermissionManager.getInstance().hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                showPhonePermissionDialog();

            }else {
                ToastUtil.showToast(activity.getString(R.string.vpn_auth_error_by_others));

            }

            vpnSwitching = false;

            dismissLoading();
            LoginUserInfo.getInstance().setVpnShouldOpen(activity, false);
            notifyDataSetChanged();
        }
    }

    /**
     * Does not redraw; the caller must call notifyDataSetChanged for the row to reflect the new
     * flag.
     */
    public void setVpnSwitching(boolean vpnSwitching) {
        this.vpnSwitching = vpnSwitching;
    }

    /**
     * The text names the app, the phone-state permission and the device id; confirming opens the
     * app's system settings.
     */
    public void showPhonePermissionDialog() {
        AtworkAlertDialog atworkAlertDialog = KeyboardUtil.createPermissionDialog(activity, Manifest.permission.READ_PHONE_STATE);
        atworkAlertDialog.setContentText(activity.getString(R.string.require_auth_content_need_reload, activity.getString(R.string.app_name),
                activity.getString(R.string.auth_phone_state_name), DeviceInfoUtils.getDeviceId(activity)));
        atworkAlertDialog.setOnConfirmListener((which) -> {
            ContactActions.openAppSettings(activity);
        });
        atworkAlertDialog.show();
    }

    /**
     * vpn 手动开关处理结果的最终的回调
     */
    private void onVpnLoginResult(boolean result) {
        vpnSwitching = false;
        LoginUserInfo.getInstance().setVpnShouldOpen(activity, result);
        dismissLoading();
        notifyDataSetChanged();
    }

    /**
     * True only when the activity is a MainActivity whose selected fragment is a MeFragment; any
     * other activity gives false.
     */
    private boolean isInAboutMeFragment(Activity activity) {
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            LogUtil.e("selectedFragment", mainActivity.selectedFragment +"");
            return mainActivity.selectedFragment instanceof MeFragment;
        }

        return false;
    }

}
