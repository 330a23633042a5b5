// Replacement for the Install server (DataKey.installServer): /v1/Install reads (circle=0), sets
// (longitude, latitude, radius) and deletes (deletecircle=1) a vehicle's electronic fence, kept in
// memory; serverTime=0 is the service expiry check and ALWAYS answers expired (Flags 0, with the
// service end date of the data file as STime): no replacement may pass it.
package replacement;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class InstallServer extends Http {

    private final Data data;

    public InstallServer(Data data, int port) throws IOException {
        super(port);
        this.data = data;
    }

    @Override
    protected void serve(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        String id = params.get("vehid");
        JSONObject vehicle = id == null ? null : data.vehicle(id);
        if (!"/v1/Install".equals(path)) {
            send(exchange, 404, "text/plain", "not found");
        } else if (params.containsKey("serverTime")) {
            JSONObject valid = new JSONObject(true);
            valid.put("Flags", 0);
            valid.put("STime", vehicle == null ? "" : vehicle.getString("serviceEnd"));
            send(exchange, 200, "application/json", valid.toJSONString());
        } else if (vehicle == null) {
            send(exchange, 404, "text/plain", "no such vehicle");
        } else if (params.containsKey("circle")) {
            JSONObject fence = data.fence(id);
            if (fence == null) {
                send(exchange, 404, "text/plain", "no fence");
            } else {
                send(exchange, 200, "application/json", fence.toJSONString());
            }
        } else if ("1".equals(params.get("deletecircle"))) {
            data.setFence(id, null);
            send(exchange, 200, "text/plain", "OK");
        } else if (params.containsKey("longitude") && params.containsKey("latitude") && params.containsKey("radius")) {
            JSONObject fence = new JSONObject(true);
            try {
                fence.put("Radius", Integer.parseInt(params.get("radius")));
                fence.put("Longitude", Double.parseDouble(params.get("longitude")));
                fence.put("Latitude", Double.parseDouble(params.get("latitude")));
            } catch (NumberFormatException e) {
                send(exchange, 400, "text/plain", "bad fence");
                return;
            }
            data.setFence(id, fence);
            send(exchange, 200, "text/plain", "OK");
        } else {
            send(exchange, 400, "text/plain", "unknown request");
        }
    }
}
