/*
 * Holds string constants shared across the app: JSON field names, map keys, account type values,
 * and the server hosts and page addresses other classes connect to. The key constants are final.
 * The server and page fields are plain statics, so code can reassign them at runtime and every
 * later reader sees the new value. SendMail reads the mail host and port from here, and
 * AlarmService looks up the TCP center address in the user JSON under Json_TCP.
 */
package com.galravio.data;

/**
 * key的保存工具
 */
public class DataKey {

	public static final String CarAllDate = "CarAllDate";

	public static final String Activity_Path = "path";

	// Json的一些公用key
	public static final String Json_ID = "ID";
	/**
	 * JSON keys are matched case-sensitively, so mixed-case values such as "ID", "Type", "Token"
	 * and "CenterTCP" must be used exactly as spelled.
	 */
	public static final String Json_Time = "time";
	public static final String Json_Type = "Type";
	public static final String Json_Account = "account";
	public static final String Json_Pwd = "pwd";
	public static final String Json_State = "state";
	public static final String Json_Lat = "lat";
	public static final String Json_Lon = "lon";
	public static final String Json_Token = "Token";
	public static final String Json_Server = "server";
	public static final String Json_ChatServer = "ChatServer";
	/**
	 * AlarmService.socketLine reads this key from the user object, and if the key is absent no
	 * alarm connection is opened.
	 */
	public static final String Json_TCP = "CenterTCP";
	public static final String Json_UDP = "CenterUDP";
	public static final String Json_Center = "center";
	public static final String Json_PlayServer = "playserver";

	// map用的key
	public static final String Map_StartDate = "starDate";
	public static final String Map_EndDate = "endDate";
	public static final String Map_JsonArray = "jsonArray";
	public static final String Map_Key = "key";
	public static final String Map_Amount = "amount";
	public static final String Map_Plant = "plant";

	// 其他系统key
	public static String server = "203.0.113.10:2001";
	/** push alias server (pushWarn) */
	public static String pushServer = "203.0.113.10:9000";
	/** fence and service server (Install) */
	public static String installServer = "203.0.113.10:8080";
	/** version check server */
	public static String versionServer = "203.0.113.10:8301";
	/** map web API host (coordinate translation, street view) */
	public static String mapServer = "apis.map.qq.com";
	/** mail server for crash files and feedback */
	public static String mailHost = "smtp.163.com";
	/**
	 * Kept as a string because MailBean's port setter takes text; SendMail copies it, together
	 * with mailHost, into every mail it builds.
	 */
	public static String mailPort = "25";
	public static final String center = "---.---.---.---:----";

	// 类型
	public static final String Type_User = "user";
	public static final String Type_Customer = "customer";

	/**
	 * The page addresses below are non-final, so they can be replaced at runtime just like the
	 * server fields above.
	 */
	public static String case_inquiry = "http://forms.example/q/case-inquiry";

	public static String data_query = "http://forms.example/q/data-query";

	public static String home_plan = "http://articles.example/s/home-plan";

	public static String insurance_claim = "http://articles.example/s/insurance-claim";

	public static String purchase_service = "https://shop.example/i/purchase-service";

	public static String contact_us = "http://articles.example/s/contact-us";

	public static String service_provision = "http://articles.example/s/service-provision";
}
