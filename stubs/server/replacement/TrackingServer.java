// Replacement for the tracking server over TCP: it is both the login server (DataKey.server) and the
// centre (CenterTCP of the login reply). It speaks the packet layout written at the top of
// com.galravio.socket.MakeBytes ('(' "TK01" type payload "*)", ')' and 0x10 escaped in the payload)
// and answers from the data file: logins, group tree, history, centre logins, vehicle details,
// real-time detail, alarm records and the oil cut / restore commands.
package replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

public class TrackingServer {

    private static final Charset GBK = Charset.forName("GBK");
    private static final int HEADER = 7;

    private final Data data;
    private final ServerSocket serverSocket;
    /** ChatServer address handed out in the login reply */
    private String chatServer = "";

    public TrackingServer(Data data, int port) throws IOException {
        this.data = data;
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptAll();
            }
        }, "tracking-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void setChatServer(String chatServer) {
        this.chatServer = chatServer;
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
    }

    private void acceptAll() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "tracking-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One connection: packets in, answers out; the user logged in on it is kept for its requests. */
    private void serve(Socket socket) {
        JSONObject user = null;
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int size;
            while ((size = in.read(buffer)) != -1) {
                pending.write(buffer, 0, size);
                byte[] bytes = pending.toByteArray();
                int start = 0;
                int end;
                while ((end = indexOf(bytes, ')', start)) != -1) {
                    int open = indexOf(bytes, '(', start);
                    if (open != -1 && open + HEADER <= end) {
                        int type = ((bytes[open + 5] & 0xff) << 8) | (bytes[open + 6] & 0xff);
                        String payload = new String(unescape(bytes, open + HEADER, end - 1), GBK);
                        Session session = new Session(user);
                        byte[] answer = answer(type, payload, session);
                        user = session.user;
                        out.write(answer);
                        out.flush();
                    }
                    start = end + 1;
                }
                pending.reset();
                pending.write(bytes, start, bytes.length - start);
            }
        } catch (IOException e) {
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private static class Session {
        JSONObject user;

        Session(JSONObject user) {
            this.user = user;
        }
    }

    private byte[] answer(int type, String payload, Session session) {
        JSONObject request = type == 0x0009 || type == 0x000a ? null : JSON.parseObject(payload);
        int reply = type | 0x8000;
        switch (type) {
        case 0x0001:
            return pack(reply, login(request, session));
        case 0x0002: {
            JSONObject user = data.userOfToken(request.getString("ID"), request.getString("Token"));
            JSONObject object = new JSONObject(true);
            object.put("Result", user == null ? "0" : "1");
            object.put("vehGroupList", user == null ? new JSONArray() : data.groupTree(user));
            return pack(reply, object.toJSONString());
        }
        case 0x0003:
            return pack(reply, history(request));
        case 0x0004:
            session.user = data.login("1", request.getString("Account"), request.getString("Pwd"));
            return pack(reply, session.user == null ? "0" : "1");
        case 0x0005:
            session.user = data.login("2", request.getString("Plate"), request.getString("Pwd"));
            return pack(reply, session.user == null ? "0" : "1");
        case 0x0006: {
            JSONArray array = new JSONArray();
            String[] ids = request.getString("IDs").split(",");
            for (int i = 0; i < ids.length; i++) {
                JSONObject vehicle = data.vehicleOf(session.user, ids[i].trim());
                if (vehicle != null) {
                    array.add(position(vehicle));
                }
            }
            return pack(reply, array.toJSONString());
        }
        case 0x0007: {
            JSONObject vehicle = data.vehicleOf(session.user, request.getString("VehID"));
            return pack(reply, vehicle == null ? "" : realTime(vehicle).toJSONString());
        }
        case 0x0008: {
            JSONObject vehicle = data.vehicleOf(session.user, request.getString("VehID"));
            JSONArray array = new JSONArray();
            if (vehicle != null) {
                array.add(position(vehicle));
            }
            return pack(reply, array.toJSONString());
        }
        case 0x0009:
            return pack(reply, command(payload, session.user));
        case 0x000a:
            return alarms(session.user);
        default:
            return pack(reply, "");
        }
    }

    /** Login by account, password and type; a refusal still carries every key the client reads. */
    private String login(JSONObject request, Session session) {
        String type = request.getString("Type");
        JSONObject user = data.login(type, request.getString("Account"), request.getString("Pwd"));
        session.user = user;
        String center = "127.0.0.1:" + port();
        JSONObject object = new JSONObject(true);
        object.put("Result", user == null ? "0" : "1");
        object.put("ID", user == null ? "" : user.getString("id"));
        object.put("Type", type);
        object.put("Token", user == null ? "" : data.newToken(user));
        object.put("CenterTCP", user == null ? "" : center);
        object.put("CenterUDP", user == null ? "" : center);
        object.put("ChatServer", user == null ? "" : chatServer);
        object.put("Vedios", user == null ? "" : user.getString("vedios"));
        return object.toJSONString();
    }

    /** The track points inside [Start, End]; none (or a vehicle the token's user does not have) gives Result "0". */
    private String history(JSONObject request) {
        JSONObject user = data.userOfToken(request.getString("ID"), request.getString("Token"));
        JSONObject vehicle = data.vehicleOf(user, request.getString("VehID"));
        JSONArray points = new JSONArray();
        if (vehicle != null) {
            List<JSONObject> track = data.track(vehicle, request.getString("Start"), request.getString("End"));
            for (int i = 0; i < track.size(); i++) {
                JSONObject point = track.get(i);
                JSONObject item = new JSONObject(true);
                item.put("Latitude", point.getDouble("lat"));
                item.put("Longitude", point.getDouble("lng"));
                item.put("Time", point.getString("time"));
                item.put("Velocity", point.getString("velocity"));
                item.put("RunMile", point.getString("runMile"));
                item.put("Angle", point.getInteger("angle"));
                points.add(item);
            }
        }
        JSONObject object = new JSONObject(true);
        object.put("Result", points.isEmpty() ? "0" : "1");
        object.put("VehHistorical", points);
        return object.toJSONString();
    }

    /** "2*2*&lt;vehicle id&gt;*14" cuts the oil, "...*15" restores it; "1" when applied. */
    private String command(String text, JSONObject user) {
        String[] parts = text.split("\\*");
        if (parts.length == 4 && data.vehicleOf(user, parts[2]) != null) {
            if ("14".equals(parts[3])) {
                data.setOil(parts[2], "cut");
                return "1";
            }
            if ("15".equals(parts[3])) {
                data.setOil(parts[2], "normal");
                return "1";
            }
        }
        return "0";
    }

    /** One packet 0x800a per alarm record of the user's vehicles (the record and '|'), then 0x000b. */
    private byte[] alarms(JSONObject user) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (user != null) {
            List<JSONObject> alarms = data.alarms(data.vehiclesOf(user), null, null);
            for (int i = 0; i < alarms.size(); i++) {
                JSONObject alarm = alarms.get(i);
                JSONObject vehicle = data.vehicle(alarm.getString("vehicle"));
                JSONArray codes = alarm.getJSONArray("codes");
                StringBuilder record = new StringBuilder();
                record.append(alarm.getString("id")).append('*')
                        .append(vehicle.getString("plate")).append('*')
                        .append(vehicle.getString("kind")).append('*')
                        .append(alarm.getString("time")).append('*')
                        .append('[').append(coordinate(alarm.getDouble("lng"))).append(',')
                        .append(coordinate(alarm.getDouble("lat"))).append("]*[");
                for (int j = 0; j < codes.size(); j++) {
                    record.append(j > 0 ? "," : "").append(codes.getString(j));
                }
                record.append("]*|");
                byte[] packet = pack(0x800a, record.toString());
                out.write(packet, 0, packet.length);
            }
        }
        byte[] end = pack(0x000b, "");
        out.write(end, 0, end.length);
        return out.toByteArray();
    }

    /** {"0": id, "1": lon, "2": lat, "3": direction, "4": state}, each "label=value". */
    private JSONObject position(JSONObject vehicle) {
        JSONObject object = new JSONObject(true);
        object.put("0", "车辆ID=" + vehicle.getString("id"));
        object.put("1", "经度=" + coordinate(vehicle.getDouble("lng")) + ";");
        object.put("2", "纬度=" + coordinate(vehicle.getDouble("lat")) + ";");
        object.put("3", "方向=" + vehicle.getInteger("direction") + "度");
        object.put("4", "状态=" + stateText(vehicle));
        return object;
    }

    /** Basic, State and Alarm of one vehicle; State "2" is the oil line. */
    private JSONObject realTime(JSONObject vehicle) {
        boolean driving = "driving".equals(vehicle.getString("state"));
        JSONObject basic = new JSONObject(true);
        basic.put("1", "经度=" + coordinate(vehicle.getDouble("lng")) + ";");
        basic.put("2", "纬度=" + coordinate(vehicle.getDouble("lat")) + ";");
        basic.put("3", "速度=" + vehicle.getString("speed") + "公里/小时");
        basic.put("4", "方向=" + vehicle.getInteger("direction") + "度");
        basic.put("5", "里程=" + vehicle.getString("mileage") + "公里");
        basic.put("7", "GPS时间=" + vehicle.getString("time"));
        basic.put("9", "车辆状态=" + stateText(vehicle));
        basic.put("10", "行驶信息=[" + (driving ? "ACC开" : "ACC关") + ",定位]");
        JSONObject state = new JSONObject(true);
        state.put("1", "ACC状态=" + (driving ? "ACC开" : "ACC关"));
        state.put("2", "车辆油路状态=" + ("cut".equals(data.oil(vehicle.getString("id"))) ? "油路断开" : "油路正常"));
        state.put("20", "车辆载荷状态=空车");
        state.put("21", "车载模块类型=双模");
        state.put("22", "是否使用GPS卫星定位=使用GPS卫星定位");
        state.put("23", "车辆制动状态=未制动");
        state.put("24", "近光灯状态=近光灯关");
        JSONObject alarm = new JSONObject(true);
        JSONArray codes = vehicle.getJSONArray("alarmCodes");
        for (int i = 0; codes != null && i < codes.size(); i++) {
            alarm.put(codes.getString(i), data.alarmName(codes.getString(i)));
        }
        JSONObject object = new JSONObject(true);
        object.put("Basic", basic);
        object.put("State", state);
        object.put("Alarm", alarm);
        return object;
    }

    private static String stateText(JSONObject vehicle) {
        String state = vehicle.getString("state");
        if ("driving".equals(state)) {
            return "行驶";
        }
        if ("parked".equals(state)) {
            return "停车";
        }
        return "故障或报警";
    }

    private static String coordinate(double value) {
        return String.format(Locale.US, "%.6f", value);
    }

    static byte[] pack(int type, String payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('(');
        out.write('T');
        out.write('K');
        out.write('0');
        out.write('1');
        out.write((type >> 8) & 0xff);
        out.write(type & 0xff);
        byte[] text = payload.getBytes(GBK);
        for (int i = 0; i < text.length; i++) {
            if (text[i] == 0x10) {
                out.write(0x10);
                out.write(0x01);
            } else if (text[i] == ')') {
                out.write(0x10);
                out.write(0x02);
            } else {
                out.write(text[i]);
            }
        }
        out.write('*');
        out.write(')');
        return out.toByteArray();
    }

    private static byte[] unescape(byte[] bytes, int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = from; i < to; i++) {
            if (bytes[i] == 0x10 && i + 1 < to) {
                i++;
                out.write(bytes[i] == 0x02 ? ')' : 0x10);
            } else {
                out.write(bytes[i]);
            }
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] bytes, char c, int from) {
        for (int i = from; i < bytes.length; i++) {
            if (bytes[i] == c) {
                return i;
            }
        }
        return -1;
    }
}
