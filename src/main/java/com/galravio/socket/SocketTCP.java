/*
 * Keeps one TCP connection to a "host:port" address and reports events to a SocketResult as
 * integer codes. Creating the object starts a background thread that connects, then reads in
 * chunks and joins them into packets ending with ')'. Connect, packet and failure events go
 * through a Handler, so those callbacks run on the thread that built the object. sendMsg writes on
 * a new thread and reports its outcome directly from that thread, while sendCMD writes on the
 * caller's thread. close shuts the socket and streams, which also ends the reader.
 */
package com.galravio.socket;

import android.os.Handler;
import android.os.Message;

import com.galravio.interfas.SocketResult;
import com.galravio.tools.LogSwitch;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;

/**
 * TCP connection
 */
public class SocketTCP {
    private final String TAG = getClass().getSimpleName();
    /** connection address */
    private String address;
    private Socket socket;
    private SocketAddress socketAddress;
    private InputStream inputStream;
    private OutputStream outputStream;
    private SocketResult socketResult;

    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper; code 0
     * means connected, 1 another failure, 32 a complete packet, 33 an I/O failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                socketResult.result(0, null);
                break;
            case 1:
                socketResult.result(1, null);
                break;
            case 32:
                byte[] content = (byte[]) msg.obj;
                socketResult.result(32, content);
                break;
            case 33:
                socketResult.result(33, null);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    public SocketTCP(String address, SocketResult socketResult) {
        this.socketResult = socketResult;
        this.address = address;
        init();
    }

    private void init() {
        // made before the thread starts, so sendMsg sees a connect in progress from the start
        socket = new Socket();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Expects "host:port". A missing port or a non-numeric one throws a non-I/O
                    // exception and is reported as 1; an unknown host or a connect taking over 10
                    // seconds is an IOException and is reported as 33.
                    String[] addressServer = address.split(":");
                    InetAddress inetAddress = InetAddress.getByName(addressServer[0]);
                    socketAddress = new InetSocketAddress(inetAddress, Integer.parseInt(addressServer[1]));
                    socket.connect(socketAddress, 10000);
                     inputStream = socket.getInputStream();
                     outputStream = socket.getOutputStream();
                    handler.sendEmptyMessage(0);
                    // data received so far for a packet that is not yet complete
                    byte[] bufferResult = null;
                    // close() sets inputStream to null, so after a close the loop ends at its next
                    // check.
                    while ((inputStream != null)) {
                        byte[] buffer = new byte[8192];
                        int size;
                        try {
                            size = inputStream.read(buffer, 0, buffer.length);
                        } catch (Exception e){
                            // a read ended by this side's close() stops quietly; a connection the
                            // peer broke is reported below as a disconnect (33)
                            if (socket.isClosed()) {
                                return;
                            }
                            throw e;
                        }
                        // Each read is appended to what is already buffered, so a packet spread
                        // over several reads is delivered as one array.
                        if(bufferResult == null) {
                            bufferResult = Arrays.copyOf(buffer, size);
                        } else {
                            byte[] joined = new byte[bufferResult.length + size];
                            System.arraycopy(bufferResult, 0, joined, 0, bufferResult.length);
                            System.arraycopy(buffer, 0, joined, bufferResult.length, size);
                            bufferResult = joined;
                        }
                        // a packet is complete when the read did not fill the buffer and it ends with ')'
                        if(size < 8192 && bufferResult[bufferResult.length - 1] == ')'){
                            Message msg = new Message();
                            msg.what = 32;
                            msg.obj = bufferResult;
                            handler.sendMessage(msg);
                            bufferResult = null;
                        }
                        // An interrupt during this pause is not an IOException and ends the reader
                        // with code 1.
                        Thread.sleep(10);
                    }
                } catch (IOException e) {
                    handler.sendEmptyMessage(33);
                    close();
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    LogSwitch.e(TAG, "init", "Exception", e);
                    close();
                }
            }
        }).start();
    }

    /**
     * Writes on the calling thread and only logs failures, with no result code; it fails if the
     * connect has not yet produced outputStream.
     */
    public void sendCMD(byte[] content) {
        try {
            outputStream.write(content);
            outputStream.flush();
        } catch (Exception e) {
            LogSwitch.e(TAG, "sendMsg", "sendCMD", e);
        }
    }

    /**
     * send data
     * @param content
     */
    public void sendMsg(final byte[] content) {
        // a connect still in progress (not connected, not closed) is not started again
        if (socket == null || (!socket.isConnected() && socket.isClosed())) {
            // Code 2 matches no case in the handler, so no callback sees it; the old socket is
            // discarded, a fresh connect starts, and this content is not sent.
            handler.sendEmptyMessage(2);
            close();
            init();
        } else {
            // If the connect is still in progress, outputStream is still null, so the write fails
            // and 17 is reported.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        outputStream.write(content);
                        outputStream.flush();
                        // 16 and 17 are passed straight from this worker thread, not through the
                        // handler, so the callback must not assume the handler's thread.
                        socketResult.result(16, null);
                    } catch (Exception e) {
                        socketResult.result(17, null);
                        LogSwitch.e(TAG, "sendMsg", "IOException", e);
                    }
                }
            }).start();
        }
    }
    
    /**
     * Closing the socket makes a read blocked in the reader throw; the reader sees isClosed and
     * returns without sending any code.
     */
    public void close() {
        LogSwitch.d(TAG, "close", "socket closed");
        try {
            if(socket != null) {
                socket.close();
                socketAddress = null;
            }
            if(inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if(outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            LogSwitch.e(TAG, "close", "IOException", e);
        }
    }
    
}
