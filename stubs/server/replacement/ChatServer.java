// Replacement for the ChatServer (the "ChatServer" address of the login reply): /v1/validate checks
// account and password and gives a Uid and Token; /v1/rpalarm gives the alarms of a vehicle or of
// a group's vehicles inside a time range. Both answer a JSON string literal around the JSON, as
// the client strips the backslashes and the outer quotes.
package replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatServer extends Http {

    /** alarms per page of /v1/rpalarm (parameter index, from 0) */
    private static final int PAGE = 50;

    private final Data data;

    public ChatServer(Data data, int port) throws IOException {
        super(port);
        this.data = data;
    }

    @Override
    protected void serve(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if ("/v1/validate".equals(path)) {
            JSONObject user = data.user(params.get("user"), params.get("psw"));
            if (user == null) {
                send(exchange, 200, "text/plain", JSON.toJSONString("账号或密码错误"));
                return;
            }
            JSONObject object = new JSONObject(true);
            object.put("Uid", user.getString("id"));
            object.put("Token", data.newChatToken(user.getString("id")));
            send(exchange, 200, "text/plain", JSON.toJSONString(object.toJSONString()));
        } else if ("/v1/rpalarm".equals(path)) {
            send(exchange, 200, "text/plain", JSON.toJSONString(alarms(params)));
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /** getforuser: the id is a vehicle or group of the Uid's user (its Token checked); getforapp: the id is the own vehicle. */
    private String alarms(Map<String, String> params) {
        String id = params.get("id");
        List<JSONObject> vehicles = new ArrayList<JSONObject>();
        if (params.containsKey("getforuser")) {
            String uid = params.get("uid");
            if (!data.chatTokenOk(uid, params.get("token"))) {
                return "Token无效";
            }
            JSONObject user = data.userById(uid);
            JSONObject vehicle = data.vehicleOf(user, id);
            if (vehicle != null) {
                vehicles.add(vehicle);
            } else if (data.groupVehiclesOf(user, id) != null) {
                vehicles.addAll(data.groupVehiclesOf(user, id));
            }
        } else if (data.vehicle(id) != null) {
            vehicles.add(data.vehicle(id));
        }
        List<JSONObject> alarms = data.alarms(vehicles, params.get("from"), params.get("to"));
        int index = 0;
        try {
            index = Integer.parseInt(params.get("index"));
        } catch (NumberFormatException e) {
        }
        JSONArray array = new JSONArray();
        for (int i = index * PAGE; i >= 0 && i < alarms.size() && i < (index + 1) * PAGE; i++) {
            JSONObject alarm = alarms.get(i);
            JSONArray codes = alarm.getJSONArray("codes");
            StringBuilder names = new StringBuilder();
            for (int j = 0; j < codes.size(); j++) {
                names.append(j > 0 ? "、" : "").append(data.alarmName(codes.getString(j)));
            }
            JSONObject item = new JSONObject(true);
            item.put("N", data.vehicle(alarm.getString("vehicle")).getString("plate"));
            item.put("F", alarm.getString("time"));
            item.put("J", alarm.getString("speed"));
            item.put("G", names.toString());
            array.add(item);
        }
        if (array.isEmpty()) {
            return "没有报警记录";
        }
        return array.toJSONString();
    }
}
