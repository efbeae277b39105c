/*
 * Connects to and disconnects from a Sangfor VPN through the SxfVPNManager singleton, using the
 * same VpnHelperBase callbacks as the OpenVPN helper. connect asks the SDK whether it is already
 * connected. If not, it shows a loading dialog, registers the status-change and re-login
 * listeners, then loads the account data from the current settings and starts the VPN. When that
 * start fails, the user sees a phone-state permission prompt or a toast, and the dialog and
 * in-progress flag are cleared. logout stores a should-open flag according to whether the SDK's
 * logout succeeded.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.Manifest;
import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.manager.OrgSettingsManager;
import com.selnotro.atwork.modules.vpn.callback.CompletionCallback;
import com.selnotro.atwork.modules.vpn.callback.VpnConnector;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.selnotro.atwork.modules.vpn.model.VpnConfig;
import com.selnotro.atwork.utils.ContactActions;
import com.selnotro.atwork.utils.DeviceInfoUtils;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.com.sxf_vpn.SxfVPNManager;

public class SangforVpnHelper extends VpnHelperBase {


    /**
     * Returns false when there are no settings or their type is not SANGFOR. Otherwise it builds a
     * VpnConfig, passes its username, password, host and port to initAccountData before initVpn,
     * and returns initVpn's result.
     */
    public static boolean initSangfor(Context context) {
        VpnSettings settings = VpnManager.getCurrentVpnSettings();
        if (settings == null) {
            return false;
        }

        if (VpnType.SANGFOR.toString().equalsIgnoreCase(settings.mType)) {
            VpnConfig config = VpnManager.createProfile(settings);
            SxfVPNManager.getInstance().initAccountData(config.mUsername, config.mPassword, config.host, config.port);
            boolean flag = SxfVPNManager.getInstance().initVpn();
            return flag;
        }

        return false;
    }


    /**
     * Logs out when the SDK reports a connection. It also logs out when there is no connection but
     * the stored should-open flag is still true, such as a flag set by an earlier failed logout.
     * The organization switch and onComplete follow whatever the logout outcome.
     */
    public static void logoutWithCallback(final String orgId, final CompletionCallback callback) {

        Context context = AtworkApplication.baseContext;
        SxfVPNManager.getInstance().onVpnQueryStatus(context, connected -> {
            if (connected) {
                logout(context);
            } else {
                if (true == LoginUserInfo.getInstance().getVpnShouldOpen(context)) {
                    logout(context);
                }
            }
            OrgSettingsManager.getInstance().switchOrg(context, orgId, true);
            callback.onComplete();
        });
    }

    /**
     * On success the should-open flag is cleared. On failure a toast is shown and the flag is set
     * true, so the next logoutWithCallback tries again even when the SDK reports no connection.
     */
    private static void logout(Context context) {

        if (SxfVPNManager.getInstance().loginOut()) {
            LoginUserInfo.getInstance().setVpnShouldOpen(context, false);
        } else {
            ToastUtil.showToast(context.getString(R.string.vpn_logout_fail));
            LoginUserInfo.getInstance().setVpnShouldOpen(context, true);
        }
    }


    /**
     * When already connected, this only resets state through the connector. Otherwise both
     * listeners are set on the SDK before initSangfor, so any status change raised during initVpn
     * already has a receiver.
     */
    public static void connect(Context context, VpnConnector connector) {

        SxfVPNManager.getInstance().onVpnQueryStatus(context, connected -> {
            if (connected) {
                resetVpnState(connector);
                return;
            }

            Context applicationContext = context;

            LoadingDialog2 dialog = new LoadingDialog2(applicationContext);
            dialog.show(false);
            SxfVPNManager.getInstance().setOnVpnStatusChangeListener(createConnectCallback(applicationContext, dialog, connector));
            SxfVPNManager.getInstance().setOnVpnReLoginListener(createStatusListener());
            // False covers missing settings, a non-SANGFOR type and a failed initVpn. A missing
            // READ_PHONE_STATE permission is reported with a settings prompt, and any other case
            // with the auth-error toast. Either way the dialog is dismissed 200 ms later and the
            // connector is reset.
            if (!initSangfor(AtworkApplication.baseContext)) {

                if (!PermissionManager.getInstance().hasPermission(AtworkApplication.baseContext, Manifest.permission.READ_PHONE_STATE)) {
                    showPhoneStatePermissionDialog(context);
                } else {

                    ToastUtil.showToast(AtworkApplication.baseContext.getString(R.string.vpn_auth_error_by_others));
                }

                dismissDelayed(dialog);
                resetVpnState(connector);
            }
        });
    }

    /**
     * 提示打开手机信息权限
     */
    public static void showPhoneStatePermissionDialog(Context context) {
        // The dialog has no cancel button, and confirming opens the app's system settings page.
        // The text is filled with the app name, the permission name and the ROM name from
        // DeviceInfoUtils.
        AtworkAlertDialog mPermissionDialog = KeyboardUtil.createPermissionDialog(context, Manifest.permission.READ_PHONE_STATE);
        mPermissionDialog.hideCancelButton();
        String name = context.getString(R.string.app_name);
        String premissionName = context.getString(R.string.auth_phone_state_name);
        String rom = DeviceInfoUtils.getRomName(context);
        mPermissionDialog.setContentText(context.getString(R.string.require_auth_content_need_reload, name, premissionName, rom));
        mPermissionDialog.setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) callbacks -> ContactActions.startAppSettings(context));
        mPermissionDialog.show();
    }
}
