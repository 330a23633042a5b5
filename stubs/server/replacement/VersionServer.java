// Replacement for the version server (DataKey.versionServer): "/" answers the first line
// "<b>flag,Vx.y.z,URL</b>" from the data file, URL pointing back at this server; the package file
// at URL is a small zip that is NOT a signed package of the app, so the app's signature check
// refuses it.
package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VersionServer extends Http {

    private final Data data;

    public VersionServer(Data data, int port) throws IOException {
        super(port);
        this.data = data;
    }

    @Override
    protected void serve(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        String file = "/download/" + data.versionFile();
        if ("/".equals(path)) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + port();
            }
            send(exchange, 200, "text/html", "<b>" + data.versionFlag() + "," + data.versionName() + ",http://"
                    + host + file + "</b>\n<p>version " + data.versionName() + "</p>\n");
        } else if (file.equals(path)) {
            send(exchange, 200, "application/vnd.android.package-archive", unsignedPackage());
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private byte[] unsignedPackage() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("README.txt"));
        zip.write(("Test download " + data.versionName() + ": not a signed package of the app.\n").getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }
}
