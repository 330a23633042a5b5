// Replacement for the push alias server (DataKey.pushServer): /v1/pushWarn records the alias of a
// user (userid) or of a vehicle (vehicleId), mask=1 registers it and mask=0 removes it; it answers
// "OK".
package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class PushServer extends Http {

    private final Data data;

    public PushServer(Data data, int port) throws IOException {
        super(port);
        this.data = data;
    }

    @Override
    protected void serve(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if (!"/v1/pushWarn".equals(path)) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        String id = params.get("userid");
        if (id == null || id.length() == 0) {
            id = params.get("vehicleId");
        }
        if (id == null || id.length() == 0 || params.get("alias") == null) {
            send(exchange, 400, "text/plain", "no alias, userid or vehicleId");
            return;
        }
        data.setPushAlias(id, "1".equals(params.get("mask")) ? params.get("alias") : null);
        send(exchange, 200, "text/plain", "OK");
    }
}
