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
    private Node node1 = null;
    private Node node11 = null;
    private Node node111 = null;
    private Node node1111 = null;
    private Node node11111 = null;

    private Node node1112;
    private List<Map<String, Object>> vehicleList;
    private Context context;
    private TSApplication application;
    private Node node112;
    private List<String> vehicleLists;
    private Node node12;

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

        vehicleList = new ArrayList<Map<String, Object>>();
        JSONObject rootObejct;
        try {
            rootObejct = new JSONObject(jsongGroupTree);
            // 解析车辆数据
            String result = rootObejct.getString("Result");
            if (result.equals("1")) {
                vehicleLists = new ArrayList<String>();
                // 组装数据放入application
                JSONArray vehGroupList = rootObejct.getJSONArray("vehGroupList");
                vehicleList = getVehicleDetail(vehGroupList);
                if (application.vehicleLists != null && application.vehicleLists.size() > 0) {
                    application.vehicleLists.clear();
                }
                application.vehicleLists.addAll((ArrayList<String>) vehicleLists);
                vehicleLists = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < vehicleList.size(); i++) {
            String vehGroupName = (String) vehicleList.get(i).get("VehGroupName");
            String vehGroupID = (String) vehicleList.get(i).get("VehGroupID");
            application.groupCars.add(vehGroupName + context.getString(R.string.car_group));
            application.groupMaps.put(vehGroupName + context.getString(R.string.car_group), vehGroupID);
            node1 = new Node(vehGroupName, "myGroup");
            node1.setGroupID(vehGroupID);
            node1.setParent(root);
            node1.setIcon(R.drawable.icon_head);
            root.addNode(node1);

            if (vehicleList.get(i).get("children") != null) {
                List<Map<String, Object>> children = (List<Map<String, Object>>) vehicleList.get(i).get("children");
                for (int j = 0; j < children.size(); j++) {
                    String vehGroupName1 = (String) children.get(j).get("VehGroupName");
                    String vehGroupID1 = (String) children.get(j).get("VehGroupID");
                    application.groupCars.add(vehGroupName1 + context.getString(R.string.car_group));
                    application.groupMaps.put(vehGroupName1 + context.getString(R.string.car_group), vehGroupID1);
                    node11 = new Node(vehGroupName1, "myGroup");//分组
                    node11.setGroupID(vehGroupID1);
                    node11.setParent(node1);
                    node11.setIcon(R.drawable.icon_head);
                    node1.addNode(node11);
                    
                    if (children.get(j).get("children") != null) {
                        List<Map<String, Object>> children111 = (List<Map<String, Object>>) children.get(j).get(
                                "children");
                        for (int k = 0; k < children111.size(); k++) {
                            String vehGroupName11 = (String) children111.get(k).get("VehGroupName");
                            String vehGroupID11 = (String) children111.get(k).get("VehGroupID");
                            application.groupCars.add(vehGroupName11 + context.getString(R.string.car_group));
                            application.groupMaps.put(vehGroupName11 + context.getString(R.string.car_group), vehGroupID11);
                            node111 = new Node(vehGroupName11, "myGroup");//分组
                            node111.setGroupID(vehGroupID11);
                            node111.setParent(node11);
                            node111.setIcon(R.drawable.icon_head);
                            node11.addNode(node111);

                            // 平台
                            if (children111.get(k).get("children") != null) {
                                List<Map<String, Object>> children1111 = (List<Map<String, Object>>) children111.get(k)
                                        .get("children");
                                for (int l = 0; l < children1111.size(); l++) {
                                    String vehGroupName111 = (String) children1111.get(l).get("VehGroupName");
                                    String vehGroupID111 = (String) children1111.get(l).get("VehGroupID");
                                    application.groupCars.add(vehGroupName111 + context.getString(R.string.car_group));
                                    application.groupMaps.put(vehGroupName111 + context.getString(R.string.car_group),
                                            vehGroupID111);
                                    node1111 = new Node(vehGroupName111, "myGroup");
                                    node1111.setIcon(R.drawable.icon_head);
                                    node1111.setGroupID(vehGroupID111);
                                    node1111.setParent(node111);
                                    node111.addNode(node1111);

                                    if (children1111.get(l).get("children") != null) {
                                        List<Map<String, Object>> children11111 = (List<Map<String, Object>>) children1111
                                                .get(l).get("children");
                                        for (int m = 0; m < children11111.size(); m++) {
                                            String vehGroupName1111 = (String) children11111.get(m).get("VehGroupName");
                                            String vehGroupID1111 = (String) children11111.get(m).get("VehGroupID");
                                            application.groupCars.add(
                                                    vehGroupName1111 + context.getString(R.string.car_group));
                                            application.groupMaps.put(
                                                    vehGroupName1111 + context.getString(R.string.car_group),
                                                    vehGroupID1111);
                                            node11111 = new Node(vehGroupName1111, "myGroup");
                                            node11111.setGroupID(vehGroupID1111);
                                            node11111.setIcon(R.drawable.icon_head);
                                            node11111.setParent(node1111);
                                            node1111.addNode(node11111);
                                            addDeeper(children11111.get(m), node11111);

                                        }

                                    }

                                    // 添加车辆
                                    addCars(children1111.get(l), node1111);

                                }
                            }

                            // 添加车辆
                            if (children111.get(k).get("vehList") != null) {
                                List<Map<String, Object>> vehList111 = (List<Map<String, Object>>) children111.get(k)
                                        .get("vehList");
                                for (int l = 0; l < vehList111.size(); l++) {
                                    String plateNo111 = (String) vehList111.get(l).get("PlateNo");
                                    String vehID111 = (String) vehList111.get(l).get("VehID");
                                    node1112 = new Node(plateNo111, vehID111);
                                    node1112.setIcon(R.drawable.ic_gray_car);
                                    node1112.setParent(node111);
                                    node111.addNode(node1112);
                                }
                            }

                        }
                    }
                    // 添加车辆
                    if (children.get(j).get("vehList") != null) {
                        List<Map<String, Object>> vehList11 = (List<Map<String, Object>>) children.get(j).get("vehList");
                        for (int k = 0; k < vehList11.size(); k++) {
                            String plateNo11 = (String) vehList11.get(k).get("PlateNo");
                            String vehID11 = (String) vehList11.get(k).get("VehID");
                            node112 = new Node(plateNo11, vehID11);
                            node112.setIcon(R.drawable.ic_gray_car);
                            node112.setParent(node11);
                            node11.addNode(node112);
                        }
                    }
                }

            }
            // 添加车辆
            if (vehicleList.get(i).get("vehList") != null) {
                List<Map<String, Object>> vehList = (List<Map<String, Object>>) vehicleList.get(i).get("vehList");
                for (int j = 0; j < vehList.size(); j++) {
                    String plateNo = (String) vehList.get(j).get("PlateNo");
                    String vehID = (String) vehList.get(j).get("VehID");
                    node12 = new Node(plateNo, vehID);
                    node12.setIcon(R.drawable.ic_gray_car);
                    node12.setParent(node1);
                    node1.addNode(node12);
                }

            }

        }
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
                Node node = new Node((String) vehList.get(i).get("PlateNo"), (String) vehList.get(i).get("VehID"));
                node.setIcon(R.drawable.ic_gray_car);
                node.setParent(parent);
                parent.addNode(node);
            }
        }
    }

    public List<Map<String, Object>> getVehicleDetail(JSONArray vehGroupList) {
        List<Map<String, Object>> vehGroupLists = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < vehGroupList.length(); i++) {
            JSONObject vehGroupObject;
            try {
                vehGroupObject = vehGroupList.getJSONObject(i);
                Map<String, Object> carMap2 = new HashMap<String, Object>();
                carMap2.put("VehGroupName", vehGroupObject.get("VehGroupName"));
                carMap2.put("icon_head", R.drawable.icon_head);
                carMap2.put("level", "1");
                carMap2.put("VehGroupID", vehGroupObject.get("VehGroupID"));

                try {
                    if (vehGroupObject.getJSONArray("vehList") != null) {
                        JSONArray vehList = vehGroupObject.getJSONArray("vehList");
                        List<Map<String, Object>> vehLists = getVehList(vehList);
                        carMap2.put("vehList", vehLists);
                    }

                } catch (Exception e) {
                    carMap2.put("vehList", null);
                    e.printStackTrace();
                }
                try {

                    if (vehGroupObject.getJSONArray("children") != null) {
                        List<Map<String, Object>> vehGroupLists2 = getVehicleDetail(vehGroupObject
                                .getJSONArray("children"));
                        carMap2.put("children", vehGroupLists2);
                    }
                } catch (Exception e) {
                    carMap2.put("children", null);
                    e.printStackTrace();
                }
                vehGroupLists.add(carMap2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return vehGroupLists;
    }

    private List<Map<String, Object>> getVehList(JSONArray vehList) {
        List<Map<String, Object>> vehLists = new ArrayList<Map<String, Object>>();
        JSONObject vehObject = null;
        for (int i = 0; i < vehList.length(); i++) {
            try {
                vehObject = vehList.getJSONObject(i);
                Map<String, Object> carMap2 = new HashMap<String, Object>();
                carMap2.put("VehID", vehObject.get("VehID"));
                carMap2.put("PlateNo", vehObject.get("PlateNo"));
                vehLists.add(carMap2);
                application.vehicleMaps.put(vehObject.get("PlateNo").toString(), vehObject.get("VehID").toString());
                application.vehicleVedios.put(vehObject.get("PlateNo").toString(), vehObject.get("Vedios").toString());
                vehicleLists.add(vehObject.get("PlateNo").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return vehLists;
    }
    
    public void clearAll() {
        vehicleLists = null;
        vehicleList = null;
        node1 = null;
        node11 = null;
        node111 = null;
        node1111 = null;
        node11111 = null;
        node1112 = null;
        node112 = null;
        node12 = null;
    }

}
