/*
 * A started, sticky service that shows a bing notice as an overlay window across the full screen
 * width at the top-left. Callers use the static showFloatView and killFloatView, which only send
 * local broadcasts. The receiver registered in onCreate turns those broadcasts into
 * showFloatWindow or removeFloatWindow, so the service must already be running, through init, for
 * them to take effect. The window is kept in a static field, so isFloatWindowShown can be asked
 * from anywhere.
 */
package com.selnotro.atwork.modules.bing.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.WindowManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.component.BingNoticeFloatWindow;
import com.selnotro.atwork.modules.bing.util.BingMessageUtil;
import com.selnotro.atwork.utils.SystemUtils;

public class NewBingNoticeFloatPopService extends Service {

    private WindowManager windowManager;
    private static BingNoticeFloatWindow floatWindow;

    private BroadcastReceiver windowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A show request is dropped when SystemUtils reports that overlay windows cannot be
            // shown.
            if (ACTION_SHOW_BING_FLOAT_VIEW.equals(action)) {
                if (SystemUtils.canShowFloatWindow(NewBingNoticeFloatPopService.this)) {
                    // The message arrives as a Serializable extra set by showFloatView.
                    ChatPostMessage chatPostMessage = (ChatPostMessage) intent.getSerializableExtra(DATA_BING);
                    showFloatWindow(chatPostMessage);
                }
            } else if (ACTION_KILL_BING_FLOAT_VIEW.equals(action)) {

                removeFloatWindow();

            }
        }
    };

    public static void init() {
        Context context = AtworkApplication.baseContext;
        context.startService(new Intent(context, NewBingNoticeFloatPopService.class));
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not used here, so a null restart intent is harmless.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();

        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SHOW_BING_FLOAT_VIEW);
        filter.addAction(ACTION_KILL_BING_FLOAT_VIEW);
        LocalBroadcastManager.getInstance(context).registerReceiver(windowReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered first, so no show request can add a window after it has
        // been removed.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(windowReceiver);
        removeFloatWindow();
    }

    private static final String ACTION_SHOW_BING_FLOAT_VIEW = "action_show_bing_float_view";
    private static final String DATA_BING = "data_bing";
    private static final String ACTION_KILL_BING_FLOAT_VIEW = "action_kill_bing_float_view";


    public static void showFloatView(ChatPostMessage chatPostMessage) {

        Intent intent = new Intent(ACTION_SHOW_BING_FLOAT_VIEW);
        intent.putExtra(DATA_BING, chatPostMessage);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    public static void killFloatView() {
        Intent intent = new Intent(ACTION_KILL_BING_FLOAT_VIEW);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }


    private void showFloatWindow(ChatPostMessage chatPostMessage) {

        // A new window is built only when none is held or the held one is not shown. A show
        // request while a window is visible is dropped, and the message is not replaced.
        if (floatWindow == null || !floatWindow.isShown()) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            createFloatWindow();

            floatWindow.showMessage(chatPostMessage);

            // Tapping the notice clears the floating notice in BingRoomManager and opens
            // BingDetailActivity for the message's target.
            floatWindow.setOnClickListener(v -> {
                BingRoomManager.getInstance().clearFloatingNotice();
                startActivity(BingDetailActivity.createIntent(AtworkApplication.baseContext, BingMessageUtil.getTargetId(chatPostMessage)));
            });


            final int screenWidth = windowManager.getDefaultDisplay().getWidth();
            final int screenHeight = windowManager.getDefaultDisplay().getHeight();

            SystemUtils.setFloatWindowType(params);
            params.format = PixelFormat.RGBA_8888;
            // Not focusable, so key input stays with the app underneath. Not touch modal, so
            // touches outside the window pass through.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            params.gravity = Gravity.LEFT | Gravity.TOP;

            params.x = 0;
            params.y = 0;

            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;


            floatWindow.setParams(params);


            windowManager.addView(floatWindow, params);

        }
    }

    private void createFloatWindow() {
        floatWindow = new BingNoticeFloatWindow(this);

    }

    /**
     * The field is cleared only after removeView succeeds. A failure is printed and leaves the
     * reference in place.
     */
    private void removeFloatWindow() {
        try {
            if (floatWindow != null) {
                windowManager.removeView(floatWindow);
                floatWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isFloatWindowShown(){
        return floatWindow != null && floatWindow.isShown();
    }
}
