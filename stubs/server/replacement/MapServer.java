// Replacement for the map web API (DataKey.mapServer): /ws/coord/v1/translate converts WGS-84 points
// to GCJ-02 by the public formula; /ws/streetview/v1/getpano gives the data file's panorama nearest
// to a point within the radius (200 m when not given), or a non-zero status with a message;
// /uri/v1/streetview is the panorama page the app's WebView loads.
package replacement;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class MapServer extends Http {

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double EARTH_RADIUS = 6378137.0;

    private final Data data;

    public MapServer(Data data, int port) throws IOException {
        super(port);
        this.data = data;
    }

    @Override
    protected void serve(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if ("/ws/coord/v1/translate".equals(path)) {
            // Every point is converted from WGS-84 here, and no key or type parameter is read or
            // checked; the public translate service requires a key and converts from the
            // coordinate system named by its type parameter.
            send(exchange, 200, "application/json", translate(params.get("locations")).toJSONString());
        } else if ("/ws/streetview/v1/getpano".equals(path)) {
            send(exchange, 200, "application/json", pano(params.get("location"), params.get("radius")).toJSONString());
        } else if ("/uri/v1/streetview".equals(path)) {
            JSONObject pano = panorama(params.get("pano"));
            if (pano == null) {
                send(exchange, 404, "text/html", "<html><body><p>没有这个街景: " + params.get("pano") + "</p></body></html>");
            } else {
                // The page is only a title and one paragraph with the panorama's id and
                // description, with no panorama image or viewer, unlike a real street view page.
                send(exchange, 200, "text/html", "<html><head><title>街景 " + pano.getString("id")
                        + "</title></head><body><p>全景 " + pano.getString("id") + ": "
                        + pano.getString("description") + "</p></body></html>");
            }
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /** "lat,lng;lat,lng" in WGS-84 → the same points in GCJ-02. */
    private JSONObject translate(String locations) {
        JSONObject object = new JSONObject(true);
        JSONArray array = new JSONArray();
        try {
            String[] points = locations.split(";");
            for (int i = 0; i < points.length; i++) {
                String[] latLng = points[i].split(",");
                double[] gcj = wgsToGcj(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
                JSONObject point = new JSONObject(true);
                point.put("lat", gcj[0]);
                point.put("lng", gcj[1]);
                array.add(point);
            }
        } catch (RuntimeException e) {
            object.put("status", 310);
            object.put("message", "请求参数信息有误");
            return object;
        }
        object.put("status", 0);
        object.put("message", "query ok");
        object.put("locations", array);
        return object;
    }

    /** The nearest panorama of the data file within the radius in metres. */
    private JSONObject pano(String location, String radiusText) {
        JSONObject object = new JSONObject(true);
        double lat;
        double lng;
        int radius = 200;
        try {
            String[] latLng = location.split(",");
            lat = Double.parseDouble(latLng[0].trim());
            lng = Double.parseDouble(latLng[1].trim());
            if (radiusText != null) {
                radius = Integer.parseInt(radiusText);
            }
        } catch (RuntimeException e) {
            object.put("status", 310);
            object.put("message", "请求参数信息有误");
            return object;
        }
        JSONObject nearest = null;
        double best = radius;
        JSONArray panoramas = data.panoramas();
        for (int i = 0; i < panoramas.size(); i++) {
            JSONObject pano = panoramas.getJSONObject(i);
            double distance = distance(lat, lng, pano.getDoubleValue("lat"), pano.getDoubleValue("lng"));
            if (distance <= best) {
                best = distance;
                nearest = pano;
            }
        }
        if (nearest == null) {
            object.put("status", 346);
            object.put("message", "半径" + radius + "米内没有街景");
            return object;
        }
        JSONObject point = new JSONObject(true);
        point.put("lat", nearest.getDoubleValue("lat"));
        point.put("lng", nearest.getDoubleValue("lng"));
        JSONObject detail = new JSONObject(true);
        detail.put("id", nearest.getString("id"));
        detail.put("description", nearest.getString("description"));
        detail.put("location", point);
        object.put("status", 0);
        object.put("message", "query ok");
        object.put("detail", detail);
        return object;
    }

    private JSONObject panorama(String id) {
        JSONArray panoramas = data.panoramas();
        for (int i = 0; i < panoramas.size(); i++) {
            if (panoramas.getJSONObject(i).getString("id").equals(id)) {
                return panoramas.getJSONObject(i);
            }
        }
        return null;
    }

    /** The public WGS-84 to GCJ-02 formula; points outside China are left as they are. */
    static double[] wgsToGcj(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[] { lat, lng };
        }
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[] { lat + dLat, lng + dLng };
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }
}
