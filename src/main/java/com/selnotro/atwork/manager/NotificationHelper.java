/*
 * Base class for posting app notifications and creating channels. Subclasses build a Notification
 * and wrap it with context, id and sound and vibrate choices in a NotificationBuilder.
 * showNotification then vibrates, attaches a sound and posts through NotificationManager.
 * initChannels creates the default and IM channels on API 26 and above, plus two VPN channels when
 * AppConfig2 enables VPN. It must run before notifications naming those channel ids are posted on
 * those versions.
 */
package com.selnotro.atwork.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CommonUtils;
import com.selnotro.atwork.modules.voip.feedback.VibrationHelper;

public class NotificationHelper {


    /**
     * Static and mutable; subclasses pass it to setChannelId, so it must equal the id used in
     * createChannels.
     */
    public static String DEFAULT_CHANNEL_ID = "workplus_ht";

    /**
     * IM Service channel id
     */
    public static String imChannelId = "im_service";


    /**
     * Starting at -1 guarantees the first notification is outside any 2-second quiet window.
     */
    protected static long lastNotifyTime = -1; // last notify time
    /**
     * 1 selects the bundled server_push raw sound, 0 the system default sound.
     */
    private int soundMode = 1;
    /**
     *  展示通知，按需震动或响铃
     * @param builder 对应的通知构造器
     */
    protected void showNotification(NotificationBuilder builder){
        // Vibration is triggered directly for 500 ms through VibrationHelper, not through the
        // Notification's vibrate settings.
        if (builder.vibrate) {
            VibrationHelper.vibrate(builder.mContext, 500L);
        }
        if (builder.playSound) {
            if (this.soundMode == 0) {
                // OR-ing keeps any other default flags already set on the notification.
                builder.mNotification.defaults |= Notification.DEFAULT_SOUND;
            } else {
                builder.mNotification.sound = Uri.parse("android.resource://" + CommonUtils.getPackageName(builder.mContext) + "/" + R.raw.server_push);
            }
        }

        NotificationManager nm = (NotificationManager) builder.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Posting with an id that is already showing replaces that notification in place.
            nm.notify(builder.notifyId, builder.mNotification);
        }
    }

    /**
     * 清除所有被创建的通知
     *
     */
    public void clear() {

        NotificationManager notificationManager =
                (NotificationManager) AtworkApplication.baseContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
    /**
     * 清除指定的通知
     * @param notificationId 待清除的通知标识
     *
     */
    public void clear(int notificationId) {

        NotificationManager notificationManager =
                (NotificationManager) AtworkApplication.baseContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Each creator returns early below API 26, so this can be called on any version.
     */
    public static void initChannels(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        createChannels(context, notificationManager);

        createVpnChannels(notificationManager);

    }



    private static void createChannels(Context context, NotificationManager notificationManager) {
        if (26 > Build.VERSION.SDK_INT) {
            return;
        }

        // Create the NotificationChannel
        CharSequence name = context.getString(R.string.app_name);

        // IMPORTANCE_LOW shows without a sound. Re-creating an existing channel id keeps the
        // user's changes, so this can run on every start.
        NotificationChannel mChannel = new NotificationChannel(DEFAULT_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(mChannel);

        //im-service
        name = context.getString(R.string.im_service);
        mChannel = new NotificationChannel(imChannelId, name, NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(mChannel);
    }

    private static void createVpnChannels(NotificationManager notificationManager) {
        if (26 > Build.VERSION.SDK_INT) {
            return;
        }

        // VPN channels are created only when the app config turns VPN on.
        if (!AppConfig2.sConfig.isVpnEnabled()) {
            return;
        }

        //vpn new status
        CharSequence openvpn_name = "OpenVpn NewStatus";
        NotificationChannel openvpn_mChannel = new NotificationChannel("openvpn_newstat", openvpn_name, NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(openvpn_mChannel);

        //vpn bg
        openvpn_name = "OpenVpn Bg";
        openvpn_mChannel = new NotificationChannel("openvpn_bg", openvpn_name, NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(openvpn_mChannel);
    }

    /**
     * Plain mutable holder with fluent setters; showNotification reads its public fields directly.
     * obtain always returns a fresh instance.
     */
    public static class NotificationBuilder {

        public Context mContext;
        public int notifyId;
        public boolean playSound;
        public boolean vibrate;
        public Notification mNotification;

        public static NotificationBuilder obtain(){
            return new NotificationBuilder();
        }

        public NotificationBuilder setContext(Context mContext) {
            this.mContext = mContext;
            return this;
        }

        public NotificationBuilder setNotifyId(int notifyId) {
            this.notifyId = notifyId;
            return this;
        }

        public NotificationBuilder setPlaySound(boolean playSound) {
            this.playSound = playSound;
            return this;
        }

        public NotificationBuilder setVibrate(boolean vibrate) {
            this.vibrate = vibrate;
            return this;
        }

        public NotificationBuilder setNotification(Notification notification) {
            this.mNotification = notification;
            return this;
        }
    }
}
