/*
 * Shows a system notification for an incoming Bing message. showBingNotification checks the user's
 * notification switch and throttles sound and vibration against the inherited lastNotifyTime. It
 * then builds a Notification whose tap opens BingDetailActivity for the message's room, and passes
 * it to the inherited showNotification. The room id's hash serves as both the notification id and
 * the PendingIntent request code. Title and body come from the sender's display name and a content
 * preview. The preview is replaced by a generic string when detail display is off.
 */
package com.selnotro.atwork.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.Nullable;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.shared.NotificationSettingInfo;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.util.BingMessageUtil;
import com.selnotro.atwork.manager.model.ViewLoadOptions;
import com.selnotro.atwork.utils.ShowNameHelper;

public class BingNotificationHelper extends NotificationHelper{

    private static final Object sLock = new Object();

    /**
     * Volatile is what makes the double-checked locking in getInstance work: a thread that reads a
     * non-null value also sees a fully constructed object.
     */
    public static volatile BingNotificationHelper instance;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static BingNotificationHelper getInstance() {
        if (instance == null) {
            synchronized(sLock) {
                if (instance == null) {
                    instance = new BingNotificationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 展示 Bing 消息通知
     */
    public void showBingNotification(Context context, ChatPostMessage chatPostMessage) {
        if (!NotificationSettingInfo.getInstance().isNotifyEnabled(AtworkApplication.baseContext)) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        boolean vibrate = NotificationSettingInfo.getInstance().isVibrateEnabled(AtworkApplication.baseContext);
        boolean playSound = NotificationSettingInfo.getInstance().isSoundEnabled(AtworkApplication.baseContext);
        // lastNotifyTime is static in NotificationHelper, so one window is shared by every
        // subclass. Example: a message at t=0 rings and stores 0; one at t=1500 is shown silently
        // and leaves 0 stored; one at t=2100 rings again.
        if (currentTime - lastNotifyTime < 2000) { //2s内不震动&响铃
            playSound = false;
            vibrate = false;
        } else {
            lastNotifyTime = currentTime;
        }

        // A null result means the PendingIntent could not be created, and nothing is posted.
        Notification notification = buildBingNotification(context, chatPostMessage);

        if(notification == null){
            return;
        }
        // Using the room id's hash as the id means a newer message from the same room replaces
        // that room's notification instead of stacking a second one.
        NotificationBuilder builder = NotificationBuilder.obtain()
                .setContext(context)
                .setNotifyId(BingMessageUtil.getTargetId(chatPostMessage).hashCode())
                .setVibrate(vibrate)
                .setPlaySound(playSound)
                .setNotification(notification);


        showNotification(builder);
    }


    @Nullable
    private Notification buildBingNotification(Context context,  ChatPostMessage chatPostMessage){
        Intent intent = new Intent();
        intent.setClass(context, BingDetailActivity.class);
        intent.putExtra("DATA_BING_ROOM_ID", BingMessageUtil.getTargetId(chatPostMessage));
        // NEW_TASK is required when starting an activity from a non-Activity context. CLEAR_TOP
        // drops any activities above an existing BingDetailActivity in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = null;
        try {
            // The request code is derived from the room id, so each Bing room has its own
            // PendingIntent. FLAG_UPDATE_CURRENT refreshes that room's extras.
            pendingIntent = PendingIntent.getActivity(context, BingMessageUtil.getTargetId(chatPostMessage).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }catch (Exception e){
            // The failure is only printed; pendingIntent stays null and the method returns null
            // below.
            e.printStackTrace();
        }
        if (pendingIntent == null) {
            return null;
        }

        String title = getBingTitle(context, chatPostMessage);
        String content = getBingContent(context, chatPostMessage);

        NumberNotificationBuilder builder = new NumberNotificationBuilder(context);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);


        // API 21 and above use the dedicated small notification icon; older versions fall back to
        // the app logo.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.mipmap.icon_notice_small);
        } else {
            builder.setSmallIcon(R.mipmap.icon_logo);
        }

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_logo));
        builder.setContentText(content);
        builder.setTicker(title);

        builder.setContentIntent(pendingIntent);
        builder.setWhen(System.currentTimeMillis());

        // From API 26 a notification must name a channel; DEFAULT_CHANNEL_ID is created by
        // NotificationHelper.initChannels.
        if (26 <= Build.VERSION.SDK_INT) {
            builder.setChannelId(DEFAULT_CHANNEL_ID);
        }

        return builder.build();
    }

    /**
     * Falls back to the generic "received a message" text when detail display is off. Otherwise it
     * uses the raw text of a text message, a bracketed audio label for voice, and
     * BingMessageUtil's preview label for every other type.
     */
    private String getBingContent(Context context, ChatPostMessage chatPostMessage) {
        boolean showNotifyDetail = NotificationSettingInfo.getInstance().isShowDetailEnabled(context);
        String content = context.getString(R.string.you_received_a_message);

        if (!showNotifyDetail) {
            return content;
        }

        if(chatPostMessage instanceof BingTextMessage){
            content = ((BingTextMessage) chatPostMessage).mContent;
        }else if(chatPostMessage instanceof BingVoiceMessage){
            content = "[" + context.getString(R.string.audio3) +"]";
        }else{
            content = BingMessageUtil.getPreviewLabel(chatPostMessage);
        }

        return content;
    }

    /**
     * A BingPostMessage (a new post) passes its discussion id and the "message received" title as
     * extra. Any other message passes the target id only when addressed to a Discussion, with the
     * reply title as extra.
     */
    private String getBingTitle(Context context, ChatPostMessage chatPostMessage) {
        String bingTitle = context.getString(R.string.bing_reply_receive_title);
        if(chatPostMessage instanceof BingPostMessage){
            //新帖子
            String bingName = ShowNameHelper.getDisplayName(ViewLoadOptions.create()
                    .setUserId(chatPostMessage.from)
                    .setDomainId(chatPostMessage.mFromDomain)
                    .setContent(((BingPostMessage) chatPostMessage).getDiscussionId())
                    .setExtra(context.getString(R.string.bing_msg_receive_title)));

            return bingName;

        }else{
            String bingId = null;
            // For any other target type, bingId stays null and no content id is passed.
            if(ParticipantType.Discussion == chatPostMessage.mToType){
                bingId = chatPostMessage.to;
            }
            String bingName = ShowNameHelper.getDisplayName(ViewLoadOptions.create()
                    .setUserId(chatPostMessage.from)
                    .setDomainId(chatPostMessage.mFromDomain)
                    .setContent(bingId)
                    .setExtra(bingTitle));
            return bingName;
        }
    }
}
