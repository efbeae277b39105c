/*
 * Keeps one TCP socket in a static field, so every SocketClient instance shares the same
 * connection and its streams. connect builds the socket only when none exists, and disconnect
 * closes it and clears the field so the next connect opens a new one. Until connect succeeds, the
 * stream getters return null and the state checks return false.
 */
package com.selnotro.atwork.im.sdk;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient implements SocketConnection {

    private final static String TAG = "j";

    private static Socket socket;

    @Override
    public void connect(final Context context, Handler handler, InetSocketAddress address, int timeout, boolean secure) throws IOException {
        // Locking on the constant string makes concurrent connect calls take turns, so only one of
        // them creates a socket.
        synchronized (TAG) {
            if (null == socket) {
                Socket newSocket = new Socket();
                try {
                    newSocket.connect(address, timeout);
                    newSocket.setKeepAlive(true);
                } catch (IOException e) {
                    // Closing the half-opened socket before rethrowing leaves the field null, so a
                    // later connect starts over.
                    newSocket.close();
                    throw e;
                }
                // The field is set only after connect and keep-alive succeed, so readers never see
                // an unconnected socket.
                socket = newSocket;
            }
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (null == socket) {
            return null;
        }
        return socket.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (null == socket) {
            return null;
        }
        return socket.getInputStream();
    }

    @Override
    public boolean isConnected() {
        if (null == socket) {
            return false;
        }
        // Socket.isConnected stays true after the socket is closed, which is why isWritable checks
        // isClosed instead.
        return socket.isConnected();
    }

    @Override
    public boolean isWritable() {
        if (null == socket) {
            return false;
        }
        return !socket.isClosed();
    }

    @Override
    public void disconnect() throws IOException {
        if (null != socket) {
            socket.close();
        }
        socket = null;
    }
}
