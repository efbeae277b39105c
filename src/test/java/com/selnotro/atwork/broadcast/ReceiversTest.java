/*
 * Sends system broadcasts through Robolectric's application context and checks what two receivers
 * do with them. ScreenReceiver turns screen-off, screen-on and user-present intents into calls on
 * its ScreenStateListener. WeChat's refresh action leads to the configured app id being registered
 * with WXAPIFactory.
 */
package com.selnotro.atwork.broadcast;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.listener.ScreenStateListener;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void theScreenReceiverRelaysTheScreensStateToItsListener() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        ScreenReceiver receiver = new ScreenReceiver(new ScreenStateListener() {
            @Override
            public void onScreenOn() {
                heard.add("on");
            }

            @Override
            public void onScreenOff() {
                heard.add("off");
            }

            @Override
            public void onScreenUserPresent() {
                heard.add("present");
            }
        });
        // The filter must name all three actions, or the receiver never hears the one left out.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Robolectric queues broadcast delivery on the main looper, and idling it runs the
        // receiver, so without this line heard stays empty. The asserted order shows that delivery
        // follows send order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[off, on, present]", heard.toString());
    }

    @Test
    public void weChatsRefreshBroadcastRegistersTheConfiguredAppId() {
        AppConfig2.wxAppId = "wx-demo-app";
        // The test registers no receiver for this action itself, so the broadcast reaches one the
        // application declares.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("wx-demo-app", WXAPIFactory.lastRegisteredAppId);
    }
}
