/*
 * Tracks whether a floating message tip should show and counts how often it was hidden. Both
 * values live in static fields behind the single INSTANCE. setTipVisible updates the flag and
 * sends a local broadcast only when the flag actually changes. refreshTipVisible recomputes the
 * flag from KeyboardUtil without sending a broadcast.
 */
package com.selnotro.atwork.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.utils.KeyboardUtil;

final public class FloatTipManager {


    public static final FloatTipManager INSTANCE = new FloatTipManager();

    private static boolean tipVisible = false;



    /**
     * Only ever grows: each setTipVisible(false) adds one, even when the tip was already hidden.
     */
    private static int tipCount = 0;


    private FloatTipManager() {
    }

    public final boolean isTipVisible() {
        return tipVisible;
    }

    public final int getTipCount() {
        return tipCount;
    }

    public final void refreshTipVisible() {
        // Overwrites the flag directly, so views that listen for the refresh broadcast are not
        // told about this change.
        tipVisible = KeyboardUtil.shouldShowFloatTip(AtworkApplication.baseContext);
    }


    /**
     * 设置是否需要展示 浮动消息提示
     */

    public final void setTipVisible(boolean tipShow) {
        // The count goes up before the equality check, so repeated hide requests are still
        // counted.
        if (!tipShow) {
            INSTANCE.increaseTipCount();
        }

        // For example, calling setTipVisible(true) twice sends one broadcast, not two.
        if (tipVisible == tipShow) {
            return;
        }

        tipVisible = tipShow;

        sendRefreshBroadcast();
    }

    /**
     * 发送 浮动消息提示 更新浮动窗口
     */
    public final void sendRefreshBroadcast() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(AtworkApplication.baseContext);
        // Receivers must register for this exact action string with LocalBroadcastManager, because
        // the broadcast stays inside the app process.
        Intent intent = new Intent("ACTION_REFRESH_FLOAT_UPDATE_TIP_VIEW");
        lbm.sendBroadcast(intent);
    }

    public final void increaseTipCount() {
        tipCount++;
    }



}
