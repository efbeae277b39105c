/*
 * Connects to and disconnects from an OpenVPN tunnel, using the organization's current VPN
 * settings. The connector-based connect first asks VpnStatus on a background executor whether a
 * tunnel is already up. If not, it shows a loading dialog, registers one VpnConnectionCallback
 * with VpnStatus and runs profile preparation off the main thread. Preparation reuses a stored
 * profile keyed by the settings' media id, or downloads and imports the .ovpn file. It then limits
 * the tunnel to this app's package and starts the LaunchVPN activity. logout binds to
 * OpenVPNService for a single internal call, and logoutWithCallback switches organization after an
 * optional logout.
 */
package com.selnotro.atwork.modules.vpn.connect;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.callback.VpnConnectionCallback;
import com.selnotro.atwork.infrastructure.callback.VpnQueryCallback;
import com.selnotro.atwork.infrastructure.callback.VpnReLoginListener;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnType;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.shared.UserShareInfo;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.manager.OrgSettingsManager;
import com.selnotro.atwork.modules.vpn.callback.CompletionCallback;
import com.selnotro.atwork.modules.vpn.callback.VpnConnector;
import com.selnotro.atwork.modules.vpn.callback.VpnStatusListener;
import com.selnotro.atwork.modules.vpn.manager.VpnManager;
import com.selnotro.atwork.modules.vpn.manager.VpnProfileImporter;
import com.velbevan.executor.ExecutorProvider;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.StatusListener;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.UUID;

/**
 * Every member is static; extending VpnHelperBase gives access to its shared callback factories
 * and state helpers without qualification.
 */
public class OpenVpnHelper  extends VpnHelperBase {

    /**
     * Creates a new StatusListener and calls init on it with the given context; no reference to
     * the listener is kept here.
     */
    public static void init(Context context) {
        new StatusListener().init(context);
    }

    /**
     * Runs prepareProfile on the shared executor because it may download a file, then hands the
     * Boolean to the callback on the main thread through onPostExecute. onInitSuccess means only
     * that the LaunchVPN activity was started, not that the tunnel is up.
     */
    @SuppressLint("StaticFieldLeak")
    public static void connect(final Context context, VpnConnectionCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return checkOpenVpn(params);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                onInitResult(aBoolean);
            }

            protected Boolean checkOpenVpn(Void... params) {
                return prepareProfile(context);
            }

            protected void onInitResult(Boolean aBoolean) {
                // The value comes from a primitive boolean, so unboxing it here cannot meet null.
                if (aBoolean) {
                    callback.onInitSuccess();
                } else {
                    callback.onInitFail("openVpn init fail");
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Returns true only when settings exist, their type matches OPENVPN ignoring case, and a
     * profile was found or imported and then launched; every other path returns false without
     * launching anything. Any download and import work runs on the calling thread.
     */
    private static boolean prepareProfile(Context context) {

        VpnSettings settings = VpnManager.getCurrentVpnSettings();
        if (settings == null) {
            return false;
        }

        if (VpnType.OPENVPN.toString().equalsIgnoreCase(settings.mType)) {
            // A profile already known under the media id is reused, so no download or import
            // happens for it.
            VpnProfile vpnProfile = ProfileManager.get(context, settings.mProfileFile.mMediaId);
            if (vpnProfile == null) {
                String cacheDir = UserShareInfo.getInstance().getUserDir(context);
                // The file name is the media id plus ".ovpn" inside the user's directory, for
                // example media id abc gives a path ending in abc.ovpn, so a later call finds the
                // same file and skips the download.
                String openVpnPathStr = FileUtils.getInstance().getFilePath(context, cacheDir) + settings.mProfileFile.mMediaId + ".ovpn";
                if (!FileUtils.exists(openVpnPathStr)) {
                    // The endpoint format string is filled with the media id and then the login
                    // access token, in that order.
                    String openVpnAddress = String.format(ApiEndpoints.getInstance().getMediaDownloadUrl(), settings.mProfileFile.mMediaId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
                    // A random UUID is passed as the download's first argument. A failed download
                    // ends preparation with false, so no import is attempted.
                    if (!MediaCenterHttpURLConnectionUtil.getInstance().downloadFile(UUID.randomUUID().toString(), openVpnAddress, null, openVpnPathStr, false).isSuccess()) {
                        return false;
                    }
                }

                // The importer gets the file path and the media id, and getProfile may still
                // return null, which the check below turns into false.
                VpnProfileImporter importer = new VpnProfileImporter();
                importer.importFile(openVpnPathStr, settings.mProfileFile.mMediaId);
                vpnProfile = importer.getProfile();
            }

            if (vpnProfile == null) {
                return false;
            }

            // With the flag false, mAllowedAppsVpn lists the apps allowed through the tunnel;
            // adding this package sends this app's traffic through it.
            vpnProfile.mAllowedAppsVpnAreDisallowed = false;
            vpnProfile.mAllowedAppsVpn.add(context.getPackageName());
            launchProfile(context, vpnProfile);

            return true;
        }

        return false;
    }

    /**
     * The status query runs first so that logout binds to the service only when a tunnel is
     * connected. The organization switch and onComplete run in both cases, on the main thread
     * after the query returns, and use the application-wide base context.
     */
    public static void logoutWithCallback(final String orgId, final CompletionCallback callback) {

        onVpnQueryStatus(AtworkApplication.baseContext, connected -> {
            if (connected) {
                logout(AtworkApplication.baseContext);
            }

            OrgSettingsManager.getInstance().switchOrg(AtworkApplication.baseContext, orgId, true);
            callback.onComplete();
        });
    }

    /**
     * When a tunnel is already connected, this only clears the in-progress flag and calls
     * connector.disconnect. Otherwise the same callback object is passed both to the
     * VpnStatusListener given to VpnStatus.b and to profile preparation, so init failures and
     * later login results reach one place, and that place dismisses the loading dialog.
     */
    public static void connect(Context context, VpnConnector connector) {

        onVpnQueryStatus(context, connected -> {
            if (connected) {
                resetVpnState(connector);
                return;
            }

            Context applicationContext = context;
            LoadingDialog2 dialog = new LoadingDialog2(applicationContext);
            dialog.show(false);
            VpnConnectionCallback callback = createConnectCallback(applicationContext, dialog, connector);
            VpnReLoginListener listener = createStatusListener();
            VpnStatus.b(new VpnStatusListener(callback, listener));
            connect(applicationContext, callback);
        });
    }

    /**
     * Binds to OpenVPNService with the START_SERVICE action, calls fu(false) on the internal
     * interface once connected, and then unbinds inside that same callback, so the binding lasts
     * only for that one call. A RemoteException is logged through VpnStatus, and unbinding still
     * happens afterwards.
     */
    public static void logout(Context context) {
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");

        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                IOpenVPNServiceInternal service1 = IOpenVPNServiceInternal.Stub.asInterface(service);
                if (service1 != null) {
                    try {
                        service1.fu(false);
                    } catch (RemoteException e) {
                        VpnStatus.logException(e);
                    }
                }

                context.unbindService(this);

            }

            @Override
            public void onServiceDisconnected(ComponentName className) {}
        }, 1);
    }

    /**
     * Only the profile's UUID, as a string, and a flag to hide the log window travel in the
     * intent; LaunchVPN is started with the context passed down from connect.
     */
    private static void launchProfile(Context context, VpnProfile profile) {
        Intent intent = new Intent(context, LaunchVPN.class);
        intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUID().toString());
        intent.putExtra("de.blinkt.openvpn.showNoLogWindow", true);

        intent.setAction(Intent.ACTION_MAIN);
        context.startActivity(intent);
    }

    /**
     * Reads VpnStatus.isConnected on the shared executor and delivers the result on the main
     * thread through onPostExecute, so both callers can show dialogs or switch organization inside
     * the callback.
     */
    @SuppressLint("StaticFieldLeak")
    public static void onVpnQueryStatus(Context context, VpnQueryCallback queryCallback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return checkConnected(params);
            }

            @Override
            protected void onPostExecute(Boolean connected) {
                super.onPostExecute(connected);

                onQueryResult(connected);
            }

            protected Boolean checkConnected(Void... params) {
                return VpnStatus.isConnected();
            }

            protected void onQueryResult(Boolean connected) {
                queryCallback.onResult(connected);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }
}
