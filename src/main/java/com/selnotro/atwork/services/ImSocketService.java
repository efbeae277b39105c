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

import com.selnotro.atwork.im.sdk.codec.PayloadEncoder;
import com.selnotro.atwork.infrastructure.newmessage.HasBodyMessage;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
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

    /** Frame type of a post (chat message, event, ack ...). */
    private static final int TYPE_POST = 6;

    private static final Executor SEND_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Opens the login user's IM connection: the endpoint login (AuthService stores the endpoint
     * with the login info), then, on a background thread, the socket to AppConfig2.imHost:imPort
     * (the api server's host when imHost is empty) and the connect frame carrying the endpoint id;
     * that thread then reads the socket, handing each frame to ImMessageHandler.
     */
    public static void connect(Context context) {
        new AuthService(context).login(new LoginEndpointPostJson(), new AuthService.LoginCallback() {
            @Override
            public void onLoggedIn() {
                Thread reader = new Thread(() -> open(context.getApplicationContext()), "im-socket-open");
                // The thread goes on reading the socket; it does not keep the process alive.
                reader.setDaemon(true);
                reader.start();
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
            SocketManager.getInstance().setExecutor(new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()));
            SocketManager.getInstance().receiveLoop(new ImMessageHandler());
        } catch (Exception e) {
            LogUtil.e(TAG, "open im socket failed: " + e.getMessage());
        }
    }


    /**
     * A frame as im.sdk.protocol.Protocol lays it out: type and QoS 0, no digest, the body's
     * big-endian length, the body.
     */
    private static byte[] frame(int type, String body) {
        return frame(type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] frame(int type, byte[] bytes) {
        byte[] frame = new byte[4 + bytes.length];
        frame[0] = (byte) (type << 4);
        frame[2] = (byte) (bytes.length >> 8);
        frame[3] = (byte) bytes.length;
        System.arraycopy(bytes, 0, frame, 4, bytes.length);
        return frame;
    }

    /**
     * Sends a post (a chat message, an event, an ack ...) over the IM socket, off the calling
     * thread; a message that can't go out stays pending until its send status times out.
     */
    public static void sendPost(HasBodyMessage message) {
        SEND_EXECUTOR.execute(() -> {
            try {
                SocketManager.getInstance().send(new Protocol(frame(TYPE_POST, new PayloadEncoder().encodeBody(message))));
            } catch (Exception e) {
                LogUtil.e(TAG, "send post failed: " + e.getMessage());
            }
        });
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
