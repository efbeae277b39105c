package com.selnotro.atwork.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.auth.AuthService;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointPostJson;
import com.selnotro.atwork.im.sdk.SocketClient;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.im.sdk.protocol.Protocol;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The service that keeps the IM socket of the logged-in user.
 */
public class ImSocketService extends Service {

    private static final String TAG = "ImSocketService";

    /**
     * Frame type of the connect request (im.sdk.parser.MessageStep reads 1 as ConnectTypeMessage).
     */
    private static final int TYPE_CONNECT = 1;

    /**
     * Opens the login user's IM connection: the endpoint login (AuthService stores the endpoint
     * with the login info), then, on a background thread, the socket to AppConfig2.imHost:imPort
     * (the api server's host when imHost is empty) and the connect frame carrying the endpoint id.
     */
    public static void connect(Context context) {
        new AuthService(context).login(new LoginEndpointPostJson(), new AuthService.LoginCallback() {
            @Override
            public void onLoggedIn() {
                new Thread(() -> open(context.getApplicationContext()), "im-socket-open").start();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                LogUtil.e(TAG, "endpoint login failed: " + errorCode + " " + errorMsg);
            }
        });
    }

    private static void open(Context context) {
        String host = TextUtils.isEmpty(AppConfig2.imHost) ? Uri.parse(AppConfig2.apiUrl).getHost() : AppConfig2.imHost;
        JsonObject body = new JsonObject();
        body.addProperty("endpoint_id", LoginUserInfo.getInstance().getEndPoint(context).endpointId);
        try {
            SocketManager.getInstance().setConnection(new SocketClient());
            SocketManager.getInstance().connect(context, null, new InetSocketAddress(host, AppConfig2.imPort), AppConfig2.imSslEnabled);
            SocketManager.getInstance().send(new Protocol(frame(TYPE_CONNECT, body.toString())));
        } catch (Exception e) {
            LogUtil.e(TAG, "open im socket failed: " + e.getMessage());
        }
    }

    /**
     * A frame as im.sdk.protocol.Protocol lays it out: type and QoS 0, no digest, the body's
     * big-endian length, the body.
     */
    private static byte[] frame(int type, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[4 + bytes.length];
        frame[0] = (byte) (type << 4);
        frame[2] = (byte) (bytes.length >> 8);
        frame[3] = (byte) bytes.length;
        System.arraycopy(bytes, 0, frame, 4, bytes.length);
        return frame;
    }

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
