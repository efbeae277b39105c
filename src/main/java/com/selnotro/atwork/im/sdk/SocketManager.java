/*
 * Runs one socket connection through a pluggable SocketConnection. The flow is setConnection and
 * setExecutor, then connect, then send Protocol content and run the blocking receiveLoop on its
 * own thread. receiveLoop cuts the input into length-prefixed frames with readStream. It hands
 * each non-empty frame, headers included, to a ReadPacketTask on the executor. Both fields are
 * plain references reached through the shared getInstance object, so they must be set before use.
 */
package com.selnotro.atwork.im.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.selnotro.atwork.im.sdk.protocol.Protocol;
import com.selnotro.atwork.im.sdk.socket.ReadPacketTask;
import com.dravaria.link.IESException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.ThreadPoolExecutor;

public class SocketManager {
    private static final String TAG = "g";

    private static volatile int state = 0;

    private static int readIntervalMs = 50;

    private static SocketManager instance = new SocketManager();

    private SocketConnection connection;

    private ThreadPoolExecutor executor;

    public static SocketManager getInstance() {
        synchronized (TAG) {
            if (instance == null) {
                instance = new SocketManager();

            }
        }
        return instance;
    }

    public void setConnection(SocketConnection connection) {
        this.connection = connection;
    }

    public void connect(Context ctx, Handler handler, InetSocketAddress socketAddress,
                        boolean secure) throws IOException, IESException, NoSuchAlgorithmException, KeyManagementException,
            UnrecoverableKeyException, KeyStoreException {
        this.connection.connect(ctx, handler, socketAddress, 5000, secure);
    }

    public void send(Protocol protocol) throws IOException {
        OutputStream outputStream = connection.getOutputStream();
        // A null stream means no connection exists (IesSocketConnection returns null then), so the
        // protocol is dropped without an error.
        if (outputStream == null) {
            return;
        }
        outputStream.write(protocol.getContent());
        outputStream.flush();
        Log.v(TAG, "发送数据组服务器成功");
    }


    /**
     * 循环读取流，解码封包，交给MessageHandler处理
     * 此方法阻塞
     *
     * @param handler 写的编写的MessageHandler实现，用于处理收到的封包
     */
    public void receiveLoop(MessageHandler handler) throws IOException, InterruptedException {
        InputStream inputStream = connection.getInputStream();
        while (true) {
            // Waits readIntervalMs (50) before each frame; readStream then blocks until a whole
            // frame arrives.
            Thread.sleep(readIntervalMs);
            if (inputStream != null) {
                byte[] data = readStream(inputStream);
                // Frames with a negative type count or a zero payload length come back empty and
                // are not dispatched.
                if (data.length > 0) {
                    executor.execute(new ReadPacketTask(data, handler));
                }
            }
        }
    }

    public void setExecutor(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    public void close() throws IOException {
        connection.disconnect();
    }

    public boolean isConnected() {
        if (connection == null) {
            return false;
        }
        return connection.isConnected();
    }

    public boolean isWritable() {
        if (connection == null) {
            return false;
        }
        return connection.isWritable();
    }

    /**
     * Reads one frame: a 2-byte header whose second byte counts the type bytes, those type bytes,
     * a 2-byte big-endian payload length, then the payload, and returns all of it in order.
     * Example: header [h, 3], three type bytes and length bytes 0x01 0x00 give a 256-byte payload
     * and a 2+3+2+256 = 263-byte result.
     */
    private byte[] readStream(InputStream inputStream) throws IOException, InterruptedException {
        ByteArrayOutputStream dataBai = new ByteArrayOutputStream();
        byte lenByte[] = new byte[2];
        DataInputStream in = new DataInputStream(inputStream);
        // The end of the stream (the server closed the connection) ends the loop.
        in.readFully(lenByte);
        dataBai.write(lenByte, 0, lenByte.length);

        // Java bytes are signed, so counts above 127 are negative here, and the frame is returned
        // empty after only its header is consumed.
        if (lenByte[1] < 0) {
            return new byte[]{};
        }
        byte typeByte[] = new byte[lenByte[1]];
        in.readFully(typeByte); //获取type 版本号等
        dataBai.write(typeByte, 0, typeByte.length);

        byte realTypeByte[] = new byte[2];
        in.readFully(realTypeByte);
        dataBai.write(realTypeByte, 0, realTypeByte.length);

        ByteBuffer wrapped;
        wrapped = ByteBuffer.wrap(realTypeByte); // big-endian
        // The 0xFFFF mask reads the length as unsigned (0 to 65535), so a high first byte still
        // gives a positive size.
        int realData = wrapped.getShort() & 0xFFFF;

        // Zero yields an empty array and the caller skips
        // dispatch.
        if (realData <= 0) {
            return new byte[]{};
        }
        byte realByte[] = new byte[realData];
        int i = 0;
        // read may return fewer bytes than requested, so i advances until the payload is full; -1
        // means the stream ended mid-frame.
        while (i < realData) {
            int readLen = inputStream.read(realByte, i, realData - i);
            if (readLen < 0) {
                throw new EOFException();
            }
            i += readLen;
        }
        dataBai.write(realByte, 0, realByte.length);
        return dataBai.toByteArray();
    }

}
