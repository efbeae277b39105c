package com.selnotro.atwork.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

import java.io.IOException;

/**
 * The service that keeps the IM socket of the logged-in user.
 */
public class ImSocketService extends Service {

    private static final String TAG = "ImSocketService";

    /**
     * Closes the IM socket, if it is connected, on a background thread (closing may block on the
     * network).
     */
    public static void closeConnection() {
        if (!SocketManager.getInstance().isConnected()) {
            return;
        }
        new Thread(() -> {
            try {
                SocketManager.getInstance().close();
            } catch (IOException e) {
                LogUtil.e(TAG, "close im socket failed: " + e.getMessage());
            }
        }, "im-socket-close").start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
