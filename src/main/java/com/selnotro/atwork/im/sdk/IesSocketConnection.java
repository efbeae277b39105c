/*
 * Implements SocketConnection over one a_2 object kept in a static field, so all instances share
 * the same connection. connect creates it from the address and port with keep-alive only when none
 * exists. Until then the stream getters return null and isConnected is false. disconnect closes
 * and clears the field, so a later connect builds a new one.
 */
package com.selnotro.atwork.im.sdk;

import android.content.Context;
import android.os.Handler;

import com.dravaria.link.IESException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class IesSocketConnection implements SocketConnection {
    private static final String TAG = "e";

    private static com.dravaria.link.c.a_2 socket = null;

    @Override
    public void connect(Context ctx, Handler handler, InetSocketAddress socketAddress,
                        int connectTimeout, boolean secure) throws IOException, IESException {
        // The lock keeps two concurrent connect calls from each creating an a_2; a call made while
        // one exists does nothing.
        synchronized (TAG) {
            if (socket == null) {
                socket = new com.dravaria.link.c.a_2(socketAddress.getAddress(), socketAddress.getPort());
                socket.setKeepAlive(true);
            }
        }
    }


    @Override
    public OutputStream getOutputStream() throws IOException {
        if (socket == null) {
            return null;
        }
        return socket.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (socket == null) {
            return null;
        }
        socket.getInputStream().available();
        return socket.getInputStream();
    }

    @Override
    public boolean isWritable() {
        if (socket == null) {
            return true;
        }
        return true;
    }

    @Override
    public boolean isConnected() {
        return socket != null;
    }

    @Override
    public void disconnect() throws IOException {
        if (socket != null) {
            socket.close();
        }
        socket = null;
    }
}
