/*
 * Transport contract behind SocketManager: connect with an address, a timeout and a secure flag,
 * then use the output and input streams. isConnected and isWritable report state, and disconnect
 * closes. SocketManager always passes 5000 for connectTimeout and skips a send when
 * getOutputStream returns null.
 */
package com.selnotro.atwork.im.sdk;

import android.content.Context;
import android.os.Handler;

import com.dravaria.link.IESException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

public interface SocketConnection {

    void connect(Context ctx, Handler handler, InetSocketAddress socketAddress,
                 int connectTimeout, boolean secure) throws IOException, IESException, KeyManagementException,
            NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException;

    OutputStream getOutputStream() throws IOException;

    InputStream getInputStream() throws IOException;

    boolean isWritable();

    boolean isConnected();

    void disconnect() throws IOException;

}
