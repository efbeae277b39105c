/*
 * Turns incoming chat messages, mail events and plain session updates into Android status-bar
 * notifications. The chat path runs notifyChatMessage, which filters by login, mute and
 * notification settings, builds text through buildNotificationText and formatMessageContent, then
 * calls showNotification. That method mutes repeated alerts and picks the target screen from the
 * session entry type, and postNotification wraps the target in a PendingIntent and hands the built
 * notification to the inherited showNotification. notifyWithText follows email settings into
 * notifyMailMessage, which opens the mail message list instead. Both paths share lastNotifyTime
 * for the two-second quiet window, and mCount as the PendingIntent request code.
 */
package com.selnotro.atwork.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.velbevan.cache.DiscussionCache;
import com.velbevan.cache.UserCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.shared.EmailSettingInfo;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.shared.NotificationSettingInfo;
import com.selnotro.atwork.infrastructure.utils.BadgeSupportUtil;
import com.selnotro.atwork.infrastructure.utils.FileStatusUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.OfflinePackageUtil;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.organization.activity.OrgApplyingActivity;
import com.selnotro.atwork.utils.BadgeUtil;
import com.selnotro.atwork.utils.ChatSenderUtil;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.SessionContentUtil;
import com.melletix.k9.activity.MessageList;

import java.util.Random;

public class ChatNotificationManager extends NotificationHelper {

    /**
     * Used only in the exception message thrown by notifyChatMessage.
     */
    private static final String TAG = "z";

    /**
     * Created eagerly, so the null check in getInstance only matters if this field is ever
     * cleared.
     */
    private static ChatNotificationManager instance = new ChatNotificationManager();

    /**
     * Request code for each PendingIntent, bumped on every use so no two pending notifications
     * share a code and FLAG_UPDATE_CURRENT cannot overwrite an earlier notification's extras; it
     * wraps around on int overflow.
     */
    private int mCount = 0;


    public static ChatNotificationManager getInstance() {
        synchronized (ChatNotificationManager.class) {
            if (null == instance) {
                instance = new ChatNotificationManager();
            }

            return instance;
        }
    }

    //notify msg
    public void notifyChatMessage(Context context, ChatPostMessage chatMessage, Session session, boolean urgent){
        // Only the message and the session are checked; a null context fails later instead.
        if (null == chatMessage || null == session) {
            throw new IllegalArgumentException("invalid arguments on " + TAG);
        }

        // Emergency messages skip the user's global notify switch; all other messages obey it.
        boolean shouldNotify = shouldNotify(chatMessage);
        if(!shouldNotify){
            return;
        }

        //未登录时不通知
        if (!LoginUserInfo.getInstance().isLogin(context)) {
            return;
        }

        //非加急消息在会话免打扰时不通知
        if (!chatMessage.isEmergency()&&session.muted) {
            // Emergency messages still notify in a muted session.
            return;
        }

        //获得content字段
        String content = buildNotificationText(context, chatMessage, session, urgent);

        //获得通知显示图片
        String avatarUrl = "";
        // One-to-one sessions take the avatar from the cached sender, discussions from the cached
        // discussion keyed by the message recipient; other session types keep the empty string.
        if(SessionType.User.equals(session.type)){
            User user = UserCache.getInstance().getUser(chatMessage.from);
            if(null != user){
                avatarUrl = user.mAvatar;
            }
        }else if(SessionType.Discussion.equals(session.type)){
            Discussion discussion = DiscussionCache.getInstance().getDiscussion(chatMessage.to);
            if(null != discussion){
                avatarUrl = discussion.mAvatar;
            }
        }

        // Emergency forces urgent here, and that only affects sound and vibration; the text above
        // was already built with the caller's urgent flag.
        showNotification(context, avatarUrl, content, session, chatMessage.isEmergency() ? true : urgent);
    }

    private boolean shouldNotify(ChatPostMessage chatMessage) {

        //加急消息始终通知，否则按用户的通知设置
        return chatMessage.isEmergency() || NotificationSettingInfo.getInstance().isNotifyEnabled(AtworkApplication.baseContext);

    }

    //notify msg
    public void notifyWithText(Context context, Session session, String content) {
        // Mail alerts follow the email settings, not the chat notification settings; content is
        // the mail account and becomes the "account" extra.
        boolean notifyEnabled = EmailSettingInfo.getInstance().isNotifyEnabled(context);

        if (!notifyEnabled) {
            return;
        }

        notifyMailMessage(context, session.messageText, session, content);
    }


    //default notify
    public void notifyDefault(Context context, Session session) {
        //用户设置为关闭客户端通知时，不推送
        if (!NotificationSettingInfo.getInstance().isNotifyEnabled(AtworkApplication.baseContext)) {
            return;
        }

        // With details hidden, the generic "you received a message" string replaces the session
        // text; no avatar is passed.
        String content = NotificationSettingInfo.getInstance().isShowDetailEnabled(context) ? session.messageText : context.getString(R.string.you_received_a_message);
        showNotification(context, null ,content, session, false);
    }

    private String buildNotificationText(Context context, ChatPostMessage chatMessage, Session session, boolean urgent) {
        // Hiding details wins over everything else, including burn messages.
        if(!NotificationSettingInfo.getInstance().isShowDetailEnabled(context)){
            return context.getString(R.string.you_received_a_message);
        }

        String title = "";
        // Burn messages never expose their content, only a generic new-message title.
        if (chatMessage.isBurn()) {
            title = context.getString(R.string.session_txt_receive_new_msg);
        } else {
            title = chatMessage.getSessionShowTitle();
        }

        return formatMessageContent(context, title, chatMessage, session, urgent);
    }


    private String formatMessageContent(Context context, String title, ChatPostMessage chatMessage, Session session, boolean urgent) {
        StringBuilder content = new StringBuilder();

        //如果有多条消息合并在一起，则显示格式是[n条]content
        if (!urgent && session.getUnreadCount() > 1) {
            content.append("[");
            content.append(session.getUnreadCount());
            content.append("条]");
        }

        //群聊消息
        if (SessionType.Discussion == session.type) {
            // Only discussions prefix the sender name, because in one-to-one sessions the title
            // already identifies the sender.
            String from = ChatSenderUtil.getSenderName(context, chatMessage);

            content.append(from);
            content.append(": ");
        }

        content.append(title);

        return SessionContentUtil.formatContent(session, content.toString());
    }

    private void showNotification(Context context, String pendingUrl, String content, Session session, boolean urgent) {

        //加急消息始终声音振动，否则按客户端设置
        boolean shouldVibrate = urgent || NotificationSettingInfo.getInstance().isVibrateEnabled(context);
        boolean playSound = urgent || NotificationSettingInfo.getInstance().isSoundEnabled(context);

        long timeNow = System.currentTimeMillis();
        //如果两次通知时间间隔比较小，不声音不振动
        if(timeNow - lastNotifyTime < 2 * 1000){
            shouldVibrate = false;
            playSound = false;
        }else{
            lastNotifyTime = timeNow;
        }

        //跳转URL的会话
        if(Session.EntryType.To_URL.equals(session.entryType)){
            // Light apps need an async app lookup before their target is known; other URL sessions
            // open the web view directly.
            if(SessionType.LightApp.equals(session.type)){
                notifyLightApp(context, session, content, shouldVibrate, playSound);
            }else{
                notifyWebApp(context, session, content, shouldVibrate, playSound, null);
            }
        } else if (Session.EntryType.To_ORG_APPLYING.equals(session.entryType)) {
            final Intent intent = new Intent();
            // Organization-applying sessions open the applying screen with no extras.
            intent.setClass(context, OrgApplyingActivity.class);
            postNotification(context, intent, content, session, shouldVibrate, playSound);

        } else{
            final Intent intent = new Intent();
            // ChatDetailActivity reads the session under the "Identifier" key.
            intent.putExtra("Identifier", session.identifier);
            intent.setClass(context, ChatDetailActivity.class);
            postNotification(context, intent, content, session, shouldVibrate, playSound);
        }
    }


    private void notifyLightApp(Context context, Session session, String content, boolean shouldVibrate, boolean playSound) {
        // The notification is posted later from the callback; the sound and vibration decision
        // made above is captured as it was at call time.
        AppManager.getInstance().loadAppAsync(context, session.identifier, session.orgId, new AppManager.AppCallback() {
            @Override
            public void onAppLoaded(@NonNull App app) {
                // A result that is not a LightApp posts nothing.
                if(app instanceof LightApp){
                    LightApp lightApp = (LightApp) app;

                    // An offline app whose package is not on disk is routed to MainActivity with
                    // the app under "action_load_offline_data", so the package can be loaded
                    // first.
                    if(lightApp.isOfflineApp() && !FileStatusUtil.isExist(OfflinePackageUtil.getOfflinePath(context, lightApp))){
                        Intent intent =  new Intent(context, MainActivity.class);
                        intent.putExtra("action_load_offline_data", lightApp);
                        postNotification(context, intent, content, session, shouldVibrate, playSound);
                    } else{
                        notifyWebApp(context, session, content, shouldVibrate, playSound, lightApp);
                    }
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                // If the error handler consumes the error, no notification is shown; otherwise it
                // falls back to a plain web view without app data.
                if(ErrorHandleUtil.handleError(errorCode, errorMsg)){
                    return;
                }

                notifyWebApp(context, session, content, shouldVibrate, playSound, null);
            }
        });
    }



    public void notifyWebApp(Context context, Session session, String content, boolean shouldVibrate, boolean playSound, @Nullable LightApp lightApp) {
        // The web view opens the session URL titled with the session name and is marked as
        // launched from a notification.
        final Intent intent = WebViewActivity.getIntent(context, WebViewControlAction.newAction().setUrl(session.url).setTitle(session.name).setSessionId(session.identifier).setLightApp(lightApp).setFromNotification(true));
        postNotification(context, intent, content, session, shouldVibrate, playSound);
    }

    private void postNotification(Context context, Intent intent, String content, Session session, boolean shouldVibrate, boolean playSound) {

        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP reuses
        // an existing instance of the target screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pi = null;
        try {
            // If the PendingIntent cannot be created, the notification is dropped silently.
            pi = PendingIntent.getActivity(context, mCount++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == pi) {
            return;
        }

        NotificationCompat.Builder notificationBuilder = new NumberNotificationBuilder(context);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentTitle(session.name);

        // Lollipop and later get a separate small icon; older versions reuse the app logo.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            notificationBuilder.setSmallIcon(R.mipmap.icon_notice_small);

        }else{
            notificationBuilder.setSmallIcon(R.mipmap.icon_logo);
        }

        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_logo));
        notificationBuilder.setContentText(content);
        notificationBuilder.setTicker(session.name + ":" + content);
        notificationBuilder.setContentIntent(pi);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Public visibility shows the full content on the lock screen.
            notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            notificationBuilder.setFullScreenIntent(null, false);
        }

        notificationBuilder.setWhen(System.currentTimeMillis());
        // Android O and later need a channel, or the notification is not shown.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            notificationBuilder.setChannelId(NotificationHelper.DEFAULT_CHANNEL_ID);
        }

        Notification notification = notificationBuilder.build();

        //自定义角标
        if(BadgeSupportUtil.isSupported()){
            BadgeUtil.setBadge(notification, session.getUnreadCount());
        }
        // The id depends only on the session, so every notification for one session carries the
        // same notify id; a null identifier throws here.
        String key = session.identifier;


        showNotification(NotificationHelper.NotificationBuilder.obtain()
                .setContext(context)
                .setNotifyId(key.hashCode())
                .setVibrate(shouldVibrate)
                .setPlaySound(playSound)
                .setNotification(notification));
    }


    private void notifyMailMessage(Context context, String messageContextView, Session session, String mailAccount) {
        // A domain-level email switch gates mail alerts before any per-user setting is read.
        if(!DomainSettingsManager.getInstance().isEmailEnabled()){
            return;
        }

        long timeNow = System.currentTimeMillis();
        boolean shouldVibrate = EmailSettingInfo.getInstance().isVibrateEnabled(context);
        boolean playSound = EmailSettingInfo.getInstance().isSoundEnabled(context);
        // This shares the chat path's quiet window, so a mail arriving within two seconds of a
        // chat alert is also silent.
        if(timeNow - lastNotifyTime < 2 * 1000){
            shouldVibrate = false;
            playSound = false;
        }else{
            lastNotifyTime = timeNow;
        }

        final Intent intent = new Intent();
        intent.putExtra("Identifier", session.identifier);
        intent.setClass(context, MessageList.class);
        intent.putExtra("account", mailAccount);
        intent.putExtra("folder", "INBOX");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pi = null;
        try {
            // ONE_SHOT lets each mail PendingIntent fire only once.
            pi = PendingIntent.getActivity(context, mCount++, intent, PendingIntent.FLAG_ONE_SHOT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == pi) {
            return;
        }

        Notification mNotification = buildNotification(context, session.name, messageContextView, session.name + ":" + messageContextView, pi);
        //每次通知一个新的..
        Random random = new Random();
        // A random offset gives every mail its own notify id, so mails stack instead of replacing
        // each other; the int sum may wrap, which still gives a valid id.
        int notifyId = session.identifier.hashCode() + random.nextInt();
        LogUtil.e("key", "" + notifyId);

        showNotification(NotificationHelper.NotificationBuilder.obtain()
                .setContext(context)
                .setNotifyId(notifyId)
                .setVibrate(shouldVibrate)
                .setPlaySound(playSound)
                .setNotification(mNotification));
    }

    /**
     * 根据传入参数来构建Notification
     */
    public Notification buildNotification(Context context, String title, String content, String ticker,PendingIntent intent) {
        // Same builder setup as postNotification, but without lock-screen visibility, and with
        // title, text and ticker supplied by the caller.
        NotificationCompat.Builder notificationBuilder = new NumberNotificationBuilder(context);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentTitle(title);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            notificationBuilder.setSmallIcon(R.mipmap.icon_notice_small);

        }else{
            notificationBuilder.setSmallIcon(R.mipmap.icon_logo);
        }

        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_logo));
        notificationBuilder.setContentText(content);
        notificationBuilder.setTicker(ticker);
        notificationBuilder.setContentIntent(intent);
        notificationBuilder.setWhen(System.currentTimeMillis());
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            notificationBuilder.setChannelId(NotificationHelper.DEFAULT_CHANNEL_ID);
        }

        return notificationBuilder.build();
    }
}
