package com.galravio.application;

import android.app.Application;

import com.galravio.bean.Node;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The session of the logged-in user, shared by every screen.
 */
public class TSApplication extends Application {

	/** plate of the tree row touched last */
	public static String lastName = "";

	/** login reply, account and servers */
	public JSONObject objectUser;
	/** plates of the user's vehicles */
	public List<String> vehicleLists;
	/** plate → vehicle id */
	public Map<String, String> vehicleMaps;
	/** plate → video channels */
	public Map<String, String> vehicleVedios;
	/** group names (with the group suffix) */
	public List<String> groupCars;
	/** group name → group id */
	public Map<String, String> groupMaps;
	/** ticked plate → vehicle id */
	public Map<String, String> allPlate;
	/** vehicle id → key, and key + "slpeck" → running state */
	public Map<String, String> onLineCar;
	/** Uid and Token of the ChatServer */
	public Map<String, String> alarmMap;
	public List<Map<String, String>> alarmHistoryMaps;
	public Map<String, String> alarmUserMaps;
	public List<Map<String, String>> historyList;
	/** history key → its track */
	public Map<String, Object> mapPath;
	public List<Object> allVehicles;
	/** root of the group tree */
	public Node node;
	public boolean isUpDate;
	public String nameAndPasswd;
	public String searchCar = "";
}
