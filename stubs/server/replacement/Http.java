// Shared part of the replacement HTTP servers (ChatServer, push, Install, version, map web API): one
// com.sun.net.httpserver.HttpServer on 127.0.0.1, parameters from the query and a form body, and
// UTF-8 answers.
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Http {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    protected Http(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String query = exchange.getRequestURI().getRawQuery();
                    Map<String, String> params = new HashMap<String, String>();
                    addParams(query, params);
                    String type = exchange.getRequestHeaders().getFirst("Content-Type");
                    if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                        addParams(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
                    }
                    serve(exchange, exchange.getRequestURI().getPath(), params);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    /** Answers one request; path is the URI path, params the decoded query and form parameters. */
    protected abstract void serve(HttpExchange exchange, String path, Map<String, String> params)
            throws IOException;

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    protected static void send(HttpExchange exchange, int code, String contentType, String body)
            throws IOException {
        send(exchange, code, contentType + "; charset=UTF-8", body.getBytes("UTF-8"));
    }

    protected static void send(HttpExchange exchange, int code, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void addParams(String text, Map<String, String> params)
            throws UnsupportedEncodingException {
        if (text == null || text.length() == 0) {
            return;
        }
        String[] pairs = text.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            String key = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
            String value = eq < 0 ? "" : pairs[i].substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int size;
        while ((size = in.read(buffer)) != -1) {
            out.write(buffer, 0, size);
        }
        return out.toByteArray();
    }
}
