/*
 * Static helpers that each send an Intent carrying only a fixed action string and no extras
 * through LocalBroadcastManager on the application context. Only receivers in this app process
 * that are registered for that action receive it.
 */
package com.selnotro.atwork.modules.bing.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;

/**
 * 发送Bing相关广播信息
 */

public class BingBroadcastSender {

    public static void sendBingCountRefresh() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent("REFRESH_BING_COUNT"));
    }

    public static void sendAdapterRefresh() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent("ACTION_REFRESH_UI_ADAPTER"));
    }

    public static void sendTotalRefresh() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent("ACTION_REFRESH_UI_TOTALLY"));
    }

    public static void sendReplyRefresh() {
        Intent intent = new Intent("ACTION_REFRESH_BING_REPLY_LIGHTLY");
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }
}
