// Replacement for the data behind the fleet's servers (tracking server and centre, ChatServer,
// push, Install, version, map web API): it reads the one data file (stubs/data.json) and keeps
// what the servers change while they run: login tokens, oil state, fences, push aliases.
package replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data {

    private final JSONObject root;
    /** login token → account */
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** ChatServer Uid → its token */
    private final Map<String, String> chatTokens = new HashMap<String, String>();
    /** vehicle id → "normal" or "cut" */
    private final Map<String, String> oil = new HashMap<String, String>();
    /** vehicle id → {Radius, Longitude, Latitude} */
    private final Map<String, JSONObject> fences = new HashMap<String, JSONObject>();
    /** user or vehicle id → push alias */
    private final Map<String, String> aliases = new HashMap<String, String>();
    private String versionFlag;
    private String versionName;
    private final SecureRandom random = new SecureRandom();

    public static Data load(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return new Data(JSON.parseObject(new String(bytes, "UTF-8")));
    }

    private Data(JSONObject root) {
        this.root = root;
        JSONArray vehicles = root.getJSONArray("vehicles");
        for (int i = 0; i < vehicles.size(); i++) {
            JSONObject vehicle = vehicles.getJSONObject(i);
            oil.put(vehicle.getString("id"), vehicle.getString("oil"));
            if (vehicle.getJSONObject("fence") != null) {
                fences.put(vehicle.getString("id"), vehicle.getJSONObject("fence"));
            }
        }
        JSONObject version = root.getJSONObject("version");
        versionFlag = version.getString("flag");
        versionName = version.getString("version");
    }

    // ---- users and logins

    /** The user whose account and password match, of login type "1" (company) or "2" (personal). */
    public synchronized JSONObject login(String type, String account, String pwd) {
        JSONObject user = user(account, pwd);
        String wanted = "1".equals(type) ? "user" : "2".equals(type) ? "customer" : null;
        if (user == null || !user.getString("type").equals(wanted)) {
            return null;
        }
        return user;
    }

    /** The user of any type whose account and password match. */
    public synchronized JSONObject user(String account, String pwd) {
        JSONArray users = root.getJSONArray("users");
        for (int i = 0; i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("account").equals(account) && user.getString("password").equals(pwd)) {
                return user;
            }
        }
        return null;
    }

    public synchronized JSONObject userById(String id) {
        JSONArray users = root.getJSONArray("users");
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    public synchronized String newToken(JSONObject user) {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(token, user.getString("account"));
        return token;
    }

    /** The user a login token was given to, if its id is the one named. */
    public synchronized JSONObject userOfToken(String id, String token) {
        String account = tokens.get(token);
        JSONObject user = account == null ? null : userById(id);
        if (user == null || !user.getString("account").equals(account)) {
            return null;
        }
        return user;
    }

    public synchronized String newChatToken(String uid) {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        chatTokens.put(uid, token);
        return token;
    }

    public synchronized boolean chatTokenOk(String uid, String token) {
        return token != null && token.equals(chatTokens.get(uid));
    }

    // ---- vehicles and groups

    public synchronized JSONObject vehicle(String id) {
        JSONArray vehicles = root.getJSONArray("vehicles");
        for (int i = 0; i < vehicles.size(); i++) {
            if (vehicles.getJSONObject(i).getString("id").equals(id)) {
                return vehicles.getJSONObject(i);
            }
        }
        return null;
    }

    /** A company user's vehicles are those of its groups and their subgroups; a personal user's is its own. */
    public synchronized List<JSONObject> vehiclesOf(JSONObject user) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        if ("customer".equals(user.getString("type"))) {
            list.add(vehicle(user.getString("id")));
            return list;
        }
        JSONArray groups = userGroups(user);
        for (int i = 0; i < groups.size(); i++) {
            addGroupVehicles(groups.getJSONObject(i), list);
        }
        return list;
    }

    /** The vehicle, when the user may see it. */
    public synchronized JSONObject vehicleOf(JSONObject user, String id) {
        if (user == null) {
            return null;
        }
        List<JSONObject> list = vehiclesOf(user);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getString("id").equals(id)) {
                return list.get(i);
            }
        }
        return null;
    }

    /** The vehicles of one of the user's groups (with its subgroups), or null when it has no such group. */
    public synchronized List<JSONObject> groupVehiclesOf(JSONObject user, String groupId) {
        JSONObject group = findGroup(userGroups(user), groupId);
        if (group == null) {
            return null;
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        addGroupVehicles(group, list);
        return list;
    }

    /** The user's groups in the form of the group tree reply. */
    public synchronized JSONArray groupTree(JSONObject user) {
        return treeOf(userGroups(user));
    }

    private JSONArray treeOf(JSONArray groups) {
        JSONArray tree = new JSONArray();
        for (int i = 0; i < groups.size(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONObject node = new JSONObject(true);
            node.put("VehGroupName", group.getString("name"));
            node.put("VehGroupID", group.getString("id"));
            JSONArray vehList = new JSONArray();
            JSONArray ids = group.getJSONArray("vehicles");
            for (int j = 0; ids != null && j < ids.size(); j++) {
                JSONObject vehicle = vehicle(ids.getString(j));
                JSONObject item = new JSONObject(true);
                item.put("VehID", vehicle.getString("id"));
                item.put("PlateNo", vehicle.getString("plate"));
                item.put("Vedios", vehicle.getString("vedios"));
                vehList.add(item);
            }
            node.put("vehList", vehList);
            node.put("children", treeOf(children(group)));
            tree.add(node);
        }
        return tree;
    }

    private JSONArray userGroups(JSONObject user) {
        JSONArray groups = new JSONArray();
        JSONArray ids = user.getJSONArray("groups");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            JSONObject group = findGroup(root.getJSONArray("groups"), ids.getString(i));
            if (group != null) {
                groups.add(group);
            }
        }
        return groups;
    }

    private JSONObject findGroup(JSONArray groups, String id) {
        for (int i = 0; i < groups.size(); i++) {
            JSONObject group = groups.getJSONObject(i);
            if (group.getString("id").equals(id)) {
                return group;
            }
            JSONObject found = findGroup(children(group), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JSONArray children(JSONObject group) {
        JSONArray children = group.getJSONArray("children");
        return children == null ? new JSONArray() : children;
    }

    private void addGroupVehicles(JSONObject group, List<JSONObject> list) {
        JSONArray ids = group.getJSONArray("vehicles");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            list.add(vehicle(ids.getString(i)));
        }
        JSONArray children = children(group);
        for (int i = 0; i < children.size(); i++) {
            addGroupVehicles(children.getJSONObject(i), list);
        }
    }

    // ---- tracks and alarms

    /** The track points of a vehicle whose time lies in [start, end]. */
    public synchronized List<JSONObject> track(JSONObject vehicle, String start, String end) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        long from = time(start);
        long to = time(end);
        JSONArray track = vehicle.getJSONArray("track");
        for (int i = 0; track != null && i < track.size(); i++) {
            long t = time(track.getJSONObject(i).getString("time"));
            if (from >= 0 && to >= 0 && t >= from && t <= to) {
                list.add(track.getJSONObject(i));
            }
        }
        return list;
    }

    /** The alarms of the vehicles, oldest first; with from and to only those in [from, to]. */
    public synchronized List<JSONObject> alarms(Collection<JSONObject> vehicles, String from, String to) {
        List<String> ids = new ArrayList<String>();
        for (JSONObject vehicle : vehicles) {
            ids.add(vehicle.getString("id"));
        }
        long start = from == null ? Long.MIN_VALUE : time(from);
        long end = to == null ? Long.MAX_VALUE : time(to);
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray alarms = root.getJSONArray("alarms");
        for (int i = 0; i < alarms.size(); i++) {
            JSONObject alarm = alarms.getJSONObject(i);
            long t = time(alarm.getString("time"));
            if (ids.contains(alarm.getString("vehicle")) && start != -1 && end != -1 && t >= start && t <= end) {
                list.add(alarm);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.getString("time").compareTo(b.getString("time"));
            }
        });
        return list;
    }

    /** The name of an alarm code, as the data file's table gives it. */
    public String alarmName(String code) {
        String name = root.getJSONObject("alarmNames").getString(code);
        return name == null ? code : name;
    }

    /** -1 when the text is not "yyyy-MM-dd HH:mm:ss". */
    private static long time(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setLenient(false);
            return format.parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
    }

    // ---- state changed by the servers

    /** "normal" or "cut". */
    public synchronized String oil(String vehicleId) {
        return oil.get(vehicleId);
    }

    public synchronized void setOil(String vehicleId, String state) {
        oil.put(vehicleId, state);
    }

    /** {Radius, Longitude, Latitude}, or null when the vehicle has no fence. */
    public synchronized JSONObject fence(String vehicleId) {
        return fences.get(vehicleId);
    }

    public synchronized void setFence(String vehicleId, JSONObject fence) {
        if (fence == null) {
            fences.remove(vehicleId);
        } else {
            fences.put(vehicleId, fence);
        }
    }

    /** The alias registered for a user or vehicle id, or null. */
    public synchronized String pushAlias(String id) {
        return aliases.get(id);
    }

    public synchronized void setPushAlias(String id, String alias) {
        if (alias == null) {
            aliases.remove(id);
        } else {
            aliases.put(id, alias);
        }
    }

    /** {email, login, password} of the mail server's user. */
    public synchronized JSONObject mailAccount() {
        return root.getJSONObject("mail");
    }

    public synchronized JSONArray panoramas() {
        return root.getJSONArray("panoramas");
    }

    public synchronized String versionFlag() {
        return versionFlag;
    }

    public synchronized String versionName() {
        return versionName;
    }

    public synchronized String versionFile() {
        return root.getJSONObject("version").getString("file");
    }

    /** Replaces the offered version, e.g. ("0", "V0.0.1") for a version older than the app's. */
    public synchronized void setVersion(String flag, String version) {
        versionFlag = flag;
        versionName = version;
    }
}
