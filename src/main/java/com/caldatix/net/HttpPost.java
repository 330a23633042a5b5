package com.caldatix.net;

import android.os.Handler;
import android.os.Looper;

import com.caldatix.interfas.HttpBuider;
import com.caldatix.interfas.HttpInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP requests: each runs on its own thread and its answer comes back on the main thread, since
 * the callbacks touch views. A 2xx status is a success with the body; any other
 * status is a failure with the body (or the status line when the body is empty); a request that
 * cannot be made is a failure too. After close() the answers still pending are dropped.
 */
public class HttpPost {

    private static final int TIMEOUT = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean closed;

    public void setRequest(String url, final HttpInterface httpInterface) {
        setRequest(url, null, false, new HttpBuider() {
            @Override
            public void requestSuccess(String result, String id) {
                httpInterface.requestSuccess(result);
            }

            @Override
            public void requestFail(String result, String id) {
                httpInterface.requestFail(result);
            }
        });
    }

    public void setRequest(String url, String id, HttpBuider httpBuider) {
        setRequest(url, id, false, httpBuider);
    }

    /**
     * @param id     handed back with the answer
     * @param isPost true: POST to url (its query stays on the address); false: GET
     */
    public void setRequest(final String url, final String id, final boolean isPost, final HttpBuider httpBuider) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String result;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    if (isPost) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.getOutputStream().close();
                    }
                    int code = connection.getResponseCode();
                    success = code >= 200 && code < 300;
                    InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
                    result = in == null ? "" : read(in);
                    if (!success && result.length() == 0) {
                        result = code + " " + connection.getResponseMessage();
                    }
                } catch (IOException e) {
                    result = "网络连接失败";
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                deliver(success, result, id, httpBuider);
            }
        }).start();
    }

    private void deliver(final boolean success, final String result, final String id, final HttpBuider httpBuider) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                if (success) {
                    httpBuider.requestSuccess(result, id);
                } else {
                    httpBuider.requestFail(result, id);
                }
            }
        });
    }

    private String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Drops the answer of a request still under way.
     */
    public void close() {
        closed = true;
    }
}
