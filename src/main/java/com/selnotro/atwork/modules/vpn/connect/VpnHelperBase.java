/*
 * Holds the static helpers that both VPN helpers share: factories for the connection callback and
 * the re-login listener, state updates, and error display. The failure, login-success, logout and
 * offline callbacks run on the main thread. There they store the should-open flag, dismiss the
 * loading dialog after 200 ms and clear MeFragment's connecting mark. Failures also clear
 * VpnManager.inProgress and pass the error text to the VpnConnector. toConnectError maps SDK
 * message text to a VpnConnectError, and showConnectError picks a dialog or toast for each value.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.callback.VpnReLoginListener;
import com.selnotro.atwork.infrastructure.callback.VpnConnectionCallback;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.aboutme.fragment.MeFragment;
import com.selnotro.atwork.modules.vpn.activity.ModifyVpnSettingActivity;
import com.selnotro.atwork.modules.vpn.activity.VpnListActivity;
import com.selnotro.atwork.modules.vpn.callback.VpnConnector;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.selnotro.atwork.modules.vpn.model.VpnConnectError;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.utils.ToastUtil;

public abstract class VpnHelperBase {

    /**
     * Re-login start marks MeFragment as connecting. Success or failure stores whether the VPN
     * should be open and clears that mark. No Handler is used, so these run on whichever thread
     * invokes them.
     */
    protected static VpnReLoginListener createStatusListener() {
        return new VpnReLoginListener() {
            @Override
            public void onReLoginStart() {
                MeFragment.setVpnConnecting(true);
            }

            @Override
            public void onReLoginSuccess() {
                LoginUserInfo.getInstance().setVpnShouldOpen(AtworkApplication.baseContext, true);
                MeFragment.setVpnConnecting(false);
            }

            @Override
            public void onReLoginFail() {
                LoginUserInfo.getInstance().setVpnShouldOpen(AtworkApplication.baseContext, false);
                MeFragment.setVpnConnecting(false);
            }
        };
    }

    /**
     * Each method posts to the main looper, so dialog, fragment and connector work happens on the
     * main thread whichever thread the SDK or AsyncTask calls from. Init and login failures both
     * store false, schedule the dialog's dismissal and forward the error text through
     * connector.connect.
     */
    @NonNull
    protected static VpnConnectionCallback createConnectCallback(Context context, LoadingDialog2 loadingDialog, VpnConnector connector) {
        return new VpnConnectionCallback() {

            @Override
            public void onInitFail(String info) {
                new Handler(Looper.getMainLooper()).post(()-> {
                    applyVpnState(false, loadingDialog);
                    notifyConnectError(context, info, connector);
                });
            }

            @Override
            public void onInitSuccess() {
                new Handler(Looper.getMainLooper()).post(()-> {

                });
            }

            @Override
            public void onLoginFail(String info) {

                new Handler(Looper.getMainLooper()).post(()-> {
                    applyVpnState(false,loadingDialog);
                    notifyConnectError(context, info, connector);
                });
            }

            @Override
            public void onLoginSuccess() {
                new Handler(Looper.getMainLooper()).post(()-> {
                    // resetVpnState runs first, clearing inProgress and calling
                    // connector.disconnect, and only then is the should-open flag stored as true.
                    resetVpnState(connector);
                    applyVpnState(true, loadingDialog);
                });
            }

            @Override
            public void onLogout() {
                // Logout and offline only update the flag, the dialog and the connecting mark; the
                // connector is not notified.
                new Handler(Looper.getMainLooper()).post(()-> applyVpnState(false, loadingDialog));
            }

            @Override
            public void onOffline() {
                new Handler(Looper.getMainLooper()).post(()-> applyVpnState(false, loadingDialog));
            }
        };
    }

    /**
     * Stores shouldOpen against the base context, schedules dismissal of the dialog and clears
     * MeFragment's connecting mark. A null dialog is accepted because dismissDelayed checks for
     * it.
     */
    public static void applyVpnState(boolean shouldOpen, LoadingDialog2 loadingDialog) {
        LoginUserInfo.getInstance().setVpnShouldOpen(AtworkApplication.baseContext, shouldOpen);
        dismissDelayed(loadingDialog);
        MeFragment.setVpnConnecting(false);
    }

    /**
     * The global in-progress flag is cleared before the connector call; with a null connector only
     * the flag changes.
     */
    public static void resetVpnState(VpnConnector connector) {
        VpnManager.inProgress = false;
        if (null != connector) {
            connector.disconnect();
        }
    }

    /**
     * Clears in-progress like resetVpnState, but forwards the context and error text through
     * connector.connect instead of calling disconnect.
     */
    public static void notifyConnectError(Context context, String info,  VpnConnector connector) {
        VpnManager.inProgress = false;
        if (null != connector) {
            connector.connect(context, info);
        }
    }


    /**
     * A Handler built with no arguments uses the calling thread's looper, so this must be called
     * on a thread that has one. The dialog is dismissed 200 ms later, and null is ignored at that
     * point.
     */
    public static void dismissDelayed(LoadingDialog2 loadingDialog) {
        new Handler().postDelayed(() -> {
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }
        }, 200);
    }

    /**
     * Text is examined only when the current type is SANGFOR. It is matched by substring against
     * two bad-credentials wordings and one brute-force warning, so a message containing "Invalid
     * username or password" gives USERNAME_OR_PWD_WRONG. Null text, other VPN types and unmatched
     * text all give UNKNOWN.
     */
    public static VpnConnectError toConnectError(String info) {

        // the error is only known from the text the Sangfor sdk reports
        if (VpnType.SANGFOR == VpnManager.getVpnType()) {
            if (null != info) {
                if (info.contains("Invalid username or password")) {
                    return VpnConnectError.USERNAME_OR_PWD_WRONG;
                }

                if (info.contains("用户名或者密码错误")) {
                    return VpnConnectError.USERNAME_OR_PWD_WRONG;
                }

                if (info.contains("You are trying brute-force login on this IP address. Word verification is enabled!")) {
                    return VpnConnectError.TOO_FREQUENT;
                }
            }
        }

        return VpnConnectError.UNKNOWN;
    }


    /**
     * Bad credentials show the localized message in a simple dialog, falling back to the settings
     * dialog if that string is empty. Too many attempts show the formatted lock duration when it
     * is positive; a duration of 0 falls to the generic too-frequent toast. Anything else shows
     * the settings dialog.
     */
    public static void showConnectError(final Context context, String info) {
        switch (toConnectError(info)) {
            case USERNAME_OR_PWD_WRONG:
                String message = context.getString(R.string.vpn_username_or_pwd_not_valid);
                if (StringUtils.isEmpty(message)) {
                    showAuthErrorDialog(context);
                } else {
                    showSimpleDialog(context, message);
                }
                break;

            case TOO_FREQUENT:
                if (0 < AppConfig2.config.getLoginLockDuration()) {
                    ToastUtil.showFormattedToastById(R.string.vpn_too_frequent, DurationFormatter.formatDuration(AppConfig2.config.getLoginLockDuration()));
                } else {
                    ToastUtil.showToastById(R.string.handle_too_frequent);
                }
                break;

            default:
                showAuthErrorDialog(context);
                break;
        }
    }

    private static void showSimpleDialog(Context context, final String message) {
        new AtworkAlertDialog(context, AtworkAlertDialog.Type.SIMPLE).setContentText(message)
                .hideCancelButton()
                .show();
    }

    /**
     * Shows nothing when there are no current settings. Confirming opens the edit screen for
     * editable settings, and the VPN list otherwise.
     */
    private static void showAuthErrorDialog(final Context context) {
        String message = context.getString(R.string.vpn_auth_wrong_alert);
        VpnSettings vpnSettings = VpnManager.getCurrentVpnSettings();
        if (null != vpnSettings) {
            AtworkAlertDialog dialog = new AtworkAlertDialog(context, AtworkAlertDialog.Type.SIMPLE)
                    .setContentText(message);

            dialog.setLeftButtonText(R.string.i_known)
                    .setLeftButtonColor(Color.parseColor("#ff616161"))
                    .setRightButtonText(R.string.vpn_goto_settings)
                    .setRightButtonColor(Color.parseColor("#ff0091ff"));
            dialog.setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) callbacks -> {
                if (vpnSettings.isEditable()) {
                    context.startActivity(ModifyVpnSettingActivity.getIntent(context, vpnSettings));
                } else {
                    context.startActivity(VpnListActivity.getIntent(context));
                }
            });

            dialog.show();
        }
    }
}
