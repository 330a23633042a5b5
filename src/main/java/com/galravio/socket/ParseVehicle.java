/*
 * Turns a JSON vehicle-group reply into a tree of Node objects under a given root and fills lookup
 * collections on the shared TSApplication. setVehicleGroup parses the text, and getVehicleDetail
 * recursively turns each group into a map with its vehicle list and child groups. While that runs,
 * getVehList records each plate's vehicle ID and video entry in the application. setVehicleGroup
 * then walks the maps: four levels by nested loops, the fifth and deeper through addDeeper, and
 * addCars adds vehicle leaves after each group's subgroups. getVehList appends to vehicleLists, so
 * that list must exist before getVehicleDetail runs, as setVehicleGroup arranges.
 */
package com.galravio.socket;

import android.content.Context;

import com.galravio.application.TSApplication;
import com.galravio.bean.Node;
import com.galravio.vm.jiuyun.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析车辆分组数据
 */
public class ParseVehicle {

    // 我的分组、分组、平台、车辆
    private Node level1Group = null;
    /**
     * Current group node at each depth while setVehicleGroup walks the maps; each loop reassigns
     * its level before going deeper, so a child always attaches to the node last created one level
     * up.
     */
    private Node level2Group = null;
    private Node level3Group = null;
    private Node level4Group = null;
    private Node level5Group = null;

    /**
     * Group maps parsed from the current reply; built by getVehicleDetail and dropped once the
     * Node tree is built.
     */
    private List<Map<String, Object>> vehicleList;
    private Context context;
    private TSApplication application;
    /**
     * Plates gathered by getVehList during one parse; copied into application.vehicleLists and
     * then set to null.
     */
    private List<String> vehicleLists;

    public ParseVehicle(Context context) {
        application = (TSApplication) context.getApplicationContext();
        this.context = context;
    }

    /**
     * 设置车辆分组
     * 
     * @param jsongGroupTree
     */
    public Node setVehicleGroup(String jsongGroupTree, Node root) {

        // Set before parsing, so a malformed string or a Result other than "1" leaves an empty
        // list: the loops below add nothing and root comes back unchanged.
        vehicleList = new ArrayList<Map<String, Object>>();
        JSONObject rootObejct;
        try {
            rootObejct = new JSONObject(jsongGroupTree);
            // 解析车辆数据
            String result = rootObejct.getString("Result");
            if (result.equals("1")) {
                // Must be created before getVehicleDetail, because getVehList adds every plate to
                // it.
                vehicleLists = new ArrayList<String>();
                // 组装数据放入application
                JSONArray vehGroupList = rootObejct.getJSONArray("vehGroupList");
                vehicleList = getVehicleDetail(vehGroupList);
                // The application's plate list is replaced rather than extended: it is emptied,
                // then refilled with this reply's plates.
                if (application.vehicleLists != null && application.vehicleLists.size() > 0) {
                    application.vehicleLists.clear();
                }
                application.vehicleLists.addAll(vehicleLists);
                vehicleLists = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each group is registered under its name plus the car_group string in groupCars and
        // groupMaps, then becomes a Node with the head icon, linked both ways by setParent and
        // addNode. For example, group "A" holding group "B" with one vehicle gives root → A → B →
        // vehicle, with keys "A" and "B" (each plus the suffix) mapped to their IDs.
        for (int i = 0; i < vehicleList.size(); i++) {
            String vehGroupName = (String) vehicleList.get(i).get("VehGroupName");
            String vehGroupID = (String) vehicleList.get(i).get("VehGroupID");
            application.groupCars.add(vehGroupName + context.getString(R.string.car_group));
            // Keys are built from names, so two groups sharing a name leave groupMaps with the ID
            // of the one visited last.
            application.groupMaps.put(vehGroupName + context.getString(R.string.car_group), vehGroupID);
            level1Group = new Node(vehGroupName, "myGroup");
            level1Group.setGroupID(vehGroupID);
            level1Group.setParent(root);
            level1Group.setIcon(R.drawable.icon_head);
            root.addNode(level1Group);

            if (vehicleList.get(i).get("children") != null) {
                List<Map<String, Object>> level2Groups = (List<Map<String, Object>>) vehicleList.get(i).get("children");
                for (int j = 0; j < level2Groups.size(); j++) {
                    String level2Name = (String) level2Groups.get(j).get("VehGroupName");
                    String level2ID = (String) level2Groups.get(j).get("VehGroupID");
                    application.groupCars.add(level2Name + context.getString(R.string.car_group));
                    application.groupMaps.put(level2Name + context.getString(R.string.car_group), level2ID);
                    level2Group = new Node(level2Name, "myGroup");//分组
                    level2Group.setGroupID(level2ID);
                    level2Group.setParent(level1Group);
                    level2Group.setIcon(R.drawable.icon_head);
                    level1Group.addNode(level2Group);
                    
                    if (level2Groups.get(j).get("children") != null) {
                        List<Map<String, Object>> level3Groups = (List<Map<String, Object>>) level2Groups.get(j).get(
                                "children");
                        for (int k = 0; k < level3Groups.size(); k++) {
                            String level3Name = (String) level3Groups.get(k).get("VehGroupName");
                            String level3ID = (String) level3Groups.get(k).get("VehGroupID");
                            application.groupCars.add(level3Name + context.getString(R.string.car_group));
                            application.groupMaps.put(level3Name + context.getString(R.string.car_group), level3ID);
                            level3Group = new Node(level3Name, "myGroup");//分组
                            level3Group.setGroupID(level3ID);
                            level3Group.setParent(level2Group);
                            level3Group.setIcon(R.drawable.icon_head);
                            level2Group.addNode(level3Group);

                            // 平台
                            if (level3Groups.get(k).get("children") != null) {
                                List<Map<String, Object>> level4Groups = (List<Map<String, Object>>) level3Groups.get(k)
                                        .get("children");
                                for (int l = 0; l < level4Groups.size(); l++) {
                                    String level4Name = (String) level4Groups.get(l).get("VehGroupName");
                                    String level4ID = (String) level4Groups.get(l).get("VehGroupID");
                                    application.groupCars.add(level4Name + context.getString(R.string.car_group));
                                    application.groupMaps.put(level4Name + context.getString(R.string.car_group),
                                            level4ID);
                                    level4Group = new Node(level4Name, "myGroup");
                                    level4Group.setIcon(R.drawable.icon_head);
                                    level4Group.setGroupID(level4ID);
                                    level4Group.setParent(level3Group);
                                    level3Group.addNode(level4Group);

                                    if (level4Groups.get(l).get("children") != null) {
                                        List<Map<String, Object>> level5Groups = (List<Map<String, Object>>) level4Groups
                                                .get(l).get("children");
                                        for (int m = 0; m < level5Groups.size(); m++) {
                                            String level5Name = (String) level5Groups.get(m).get("VehGroupName");
                                            String level5ID = (String) level5Groups.get(m).get("VehGroupID");
                                            application.groupCars.add(
                                                    level5Name + context.getString(R.string.car_group));
                                            application.groupMaps.put(
                                                    level5Name + context.getString(R.string.car_group),
                                                    level5ID);
                                            level5Group = new Node(level5Name, "myGroup");
                                            level5Group.setGroupID(level5ID);
                                            level5Group.setIcon(R.drawable.icon_head);
                                            level5Group.setParent(level4Group);
                                            level4Group.addNode(level5Group);
                                            // The fifth level is handed to addDeeper, which adds
                                            // its subgroups at any depth and then its vehicles, so
                                            // no addCars call follows at this level.
                                            addDeeper(level5Groups.get(m), level5Group);

                                        }

                                    }

                                    // 添加车辆
                                    addCars(level4Groups.get(l), level4Group);

                                }
                            }

                            // 添加车辆
                            addCars(level3Groups.get(k), level3Group);

                        }
                    }
                    // 添加车辆
                    addCars(level2Groups.get(j), level2Group);
                }

            }
            // 添加车辆
            addCars(vehicleList.get(i), level1Group);

        }
        // Only the intermediate maps are released; the Node tree and the application collections
        // keep the parsed data.
        if(vehicleList != null){
            vehicleList.clear();
            vehicleList = null;
        }
        return root;
    }

    /**
     * The groups and vehicles under a group of the fifth level, at any depth: subgroups first,
     * then the group's own vehicles, as on the levels above.
     */
    private void addDeeper(Map<String, Object> group, Node parent) {
        // Recursion stops at a group whose "children" entry is null, which getVehicleDetail stores
        // when the JSON group has no children array.
        if (group.get("children") != null) {
            List<Map<String, Object>> children = (List<Map<String, Object>>) group.get("children");
            for (int i = 0; i < children.size(); i++) {
                String vehGroupName = (String) children.get(i).get("VehGroupName");
                String vehGroupID = (String) children.get(i).get("VehGroupID");
                application.groupCars.add(vehGroupName + context.getString(R.string.car_group));
                application.groupMaps.put(vehGroupName + context.getString(R.string.car_group), vehGroupID);
                Node node = new Node(vehGroupName, "myGroup");
                node.setGroupID(vehGroupID);
                node.setIcon(R.drawable.icon_head);
                node.setParent(parent);
                parent.addNode(node);
                addDeeper(children.get(i), node);
            }
        }
        addCars(group, parent);
    }

    /** The vehicles of a group, under its node. */
    private void addCars(Map<String, Object> group, Node parent) {
        if (group.get("vehList") != null) {
            List<Map<String, Object>> vehList = (List<Map<String, Object>>) group.get("vehList");
            for (int i = 0; i < vehList.size(); i++) {
                // A vehicle node takes the plate as its name and the VehID where group nodes carry
                // "myGroup", and gets the gray car icon.
                Node node = new Node((String) vehList.get(i).get("PlateNo"), (String) vehList.get(i).get("VehID"));
                node.setIcon(R.drawable.ic_gray_car);
                node.setParent(parent);
                parent.addNode(node);
            }
        }
    }

    /**
     * Builds one map per JSON group, with name, ID, its vehicles as maps, and its child groups
     * through a recursive call on the "children" array, so the maps mirror the JSON tree at any
     * depth.
     */
    public List<Map<String, Object>> getVehicleDetail(JSONArray vehGroupList) {
        List<Map<String, Object>> vehGroupLists = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < vehGroupList.length(); i++) {
            JSONObject vehGroupObject;
            try {
                vehGroupObject = vehGroupList.getJSONObject(i);
                Map<String, Object> groupMap = new HashMap<String, Object>();
                groupMap.put("VehGroupName", vehGroupObject.get("VehGroupName"));
                // Every map gets level "1" whatever its depth, because the recursive calls run
                // this same code.
                groupMap.put("icon_head", R.drawable.icon_head);
                groupMap.put("level", "1");
                groupMap.put("VehGroupID", vehGroupObject.get("VehGroupID"));

                try {
                    // org.json's getJSONArray throws when the key is missing or not an array, so a
                    // group without vehicles lands in the catch and stores null, which addCars
                    // skips.
                    if (vehGroupObject.getJSONArray("vehList") != null) {
                        JSONArray vehList = vehGroupObject.getJSONArray("vehList");
                        List<Map<String, Object>> vehLists = getVehList(vehList);
                        groupMap.put("vehList", vehLists);
                    }

                } catch (Exception e) {
                    groupMap.put("vehList", null);
                    e.printStackTrace();
                }
                try {

                    if (vehGroupObject.getJSONArray("children") != null) {
                        List<Map<String, Object>> children = getVehicleDetail(vehGroupObject
                                .getJSONArray("children"));
                        groupMap.put("children", children);
                    }
                } catch (Exception e) {
                    // A group without a children array likewise gets null here, and
                    // setVehicleGroup and addDeeper treat that group as a leaf.
                    groupMap.put("children", null);
                    e.printStackTrace();
                }
                vehGroupLists.add(groupMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return vehGroupLists;
    }

    /**
     * Converts each vehicle object to a map of VehID and PlateNo and, as a side effect, records
     * plate → VehID in vehicleMaps, plate → Vedios text in vehicleVedios, and the plate in
     * vehicleLists.
     */
    private List<Map<String, Object>> getVehList(JSONArray vehList) {
        List<Map<String, Object>> vehLists = new ArrayList<Map<String, Object>>();
        JSONObject vehObject = null;
        for (int i = 0; i < vehList.length(); i++) {
            try {
                vehObject = vehList.getJSONObject(i);
                Map<String, Object> carMap = new HashMap<String, Object>();
                carMap.put("VehID", vehObject.get("VehID"));
                carMap.put("PlateNo", vehObject.get("PlateNo"));
                vehLists.add(carMap);
                // The steps run in order, so a vehicle lacking "Vedios" is still in the returned
                // list and in vehicleMaps, but its plate is missing from vehicleLists; a repeated
                // plate overwrites earlier map entries.
                application.vehicleMaps.put(vehObject.get("PlateNo").toString(), vehObject.get("VehID").toString());
                application.vehicleVedios.put(vehObject.get("PlateNo").toString(), vehObject.get("Vedios").toString());
                vehicleLists.add(vehObject.get("PlateNo").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return vehLists;
    }
    
    /**
     * Releases this parser's references; the application collections and any tree already returned
     * are left as they are.
     */
    public void clearAll() {
        vehicleLists = null;
        vehicleList = null;
        level1Group = null;
        level2Group = null;
        level3Group = null;
        level4Group = null;
        level5Group = null;
    }

}
