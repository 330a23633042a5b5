package com.galravio.socket;

import com.galravio.application.TSApplication;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Packets of the tracking protocol (login server and centre), plain text, no cipher.
 *
 * <pre>
 * byte 0       '(' (0x28)                 start of a packet
 * bytes 1-4    "TK01"                     protocol mark and version, ASCII
 * bytes 5-6    type                       unsigned 16 bits, big-endian
 * bytes 7..    payload                    GBK text, escaped (below)
 * last 2 bytes '*' ')' (0x2a 0x29)        end of the packet
 * </pre>
 *
 * Escaping: inside the payload 0x10 is sent as 0x10 0x01 and ')' (0x29) as 0x10 0x02, so the only
 * ')' of a packet is its last byte: a read that ends with ')' ends on a whole packet (SocketTCP),
 * and "*)" never shows up inside a payload (AlarmService splits the hex text there).
 *
 * Requests (payload is a JSON object unless said otherwise):
 * <pre>
 * 0x0001 login             {"Type":"1" company | "2" personal,"Account","Pwd"}
 * 0x0002 group tree        {"ID","Token"}
 * 0x0003 history           {"VehID","Start","End","ID","Token"}, times "yyyy-MM-dd HH:mm:ss"
 * 0x0004 centre, company   {"Account","Pwd"}
 * 0x0005 centre, personal  {"Plate","Pwd"}
 * 0x0006 vehicle details   {"IDs"}, ids joined by ','
 * 0x0007 real-time detail  {"VehID"}
 * 0x0008 real-time detail, personal screen  {"VehID"}
 * 0x0009 command           the command text itself, e.g. "2*2*&lt;vehicle id&gt;*14"
 * 0x000a alarm data        empty
 * </pre>
 * A reply carries the type of its request with bit 0x8000 set: login, group tree and history
 * answer a JSON object with "Result" ("1" = ok); a centre login "1" or "0"; vehicle details and the
 * personal detail a JSON array (no element for an unknown vehicle); the real-time detail a JSON
 * object, or nothing for an unknown vehicle; a command "1" when applied, else "0". Alarm data is
 * answered with one packet 0x800a per record (the record followed by '|') and ends with a packet
 * 0x000b whose payload is empty.
 */
public class MakeBytes {

	private static final int TYPE_LOGIN = 0x0001;
	private static final int TYPE_GROUP = 0x0002;
	private static final int TYPE_HISTORY = 0x0003;
	private static final int TYPE_CENTER_COMPANY = 0x0004;
	private static final int TYPE_CENTER_PERSON = 0x0005;
	private static final int TYPE_DETAIL = 0x0006;
	private static final int TYPE_REALTIME = 0x0007;
	private static final int TYPE_REALTIME_P = 0x0008;
	private static final int TYPE_COMMAND = 0x0009;
	private static final int TYPE_ALARM = 0x000a;

	private static final byte[] MARK = { 'T', 'K', '0', '1' };
	private static final int HEADER = 7;

	private TSApplication application;

	public MakeBytes(TSApplication application) {
		this.application = application;
	}

	public MakeBytes() {
	}

	/**
	 * 登录服务器
	 * 
	 * @param type "1" company user, "2" personal user
	 */
	public byte[] loginServer(String type, String account, String pwd) {
		return pack(TYPE_LOGIN, json("Type", type, "Account", account, "Pwd", pwd));
	}

	/**
	 * 车辆分组
	 */
	public byte[] vehicleGroupInfo(String id, String token) {
		return pack(TYPE_GROUP, json("ID", id, "Token", token));
	}

	/**
	 * 历史轨迹
	 */
	public byte[] historyPkg(String vehID, String start, String end) {
		return pack(TYPE_HISTORY, json("VehID", vehID, "Start", start, "End", end,
				"ID", user("ID"), "Token", user("Token")));
	}

	/**
	 * 企业用户登录中心
	 */
	public byte[] loginCenterCompany() {
		return pack(TYPE_CENTER_COMPANY, json("Account", user("account"), "Pwd", user("pwd")));
	}

	/**
	 * 个人用户登录中心; an empty plate means the logged-in account, which is the plate.
	 */
	public byte[] loginCenterProson(String plate) {
		if (plate == null || plate.length() == 0) {
			plate = user("account");
		}
		return pack(TYPE_CENTER_PERSON, json("Plate", plate, "Pwd", user("pwd")));
	}

	/**
	 * 报警数据
	 */
	public byte[] alarmData() {
		return pack(TYPE_ALARM, "");
	}

	/**
	 * 车辆位置和状态
	 * 
	 * @param ids vehicle ids joined by ','
	 */
	public byte[] getVehicleDetail(String ids) {
		return pack(TYPE_DETAIL, json("IDs", ids));
	}

	/**
	 * 车辆实时详情
	 */
	public byte[] getVehicleDetailRealTime(String id) {
		return pack(TYPE_REALTIME, json("VehID", id));
	}

	/**
	 * 个人用户车辆位置和状态
	 */
	public byte[] getVehicleDetailRealTimep(String id) {
		return pack(TYPE_REALTIME_P, json("VehID", id));
	}

	/**
	 * 下发指令
	 */
	public byte[] getCommandBytes(String text) {
		return pack(TYPE_COMMAND, text);
	}

	/**
	 * The payloads of every packet in the data read, one after the other, unescaped (GBK bytes).
	 */
	public byte[] getMsg(byte[] packet) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < packet.length) {
			if (packet[i] != '(') {
				i++;
				continue;
			}
			int end = i + HEADER;
			while (end < packet.length && packet[end] != ')') {
				end++;
			}
			// the payload stops before the '*' that precedes ')'
			for (int j = i + HEADER; j < end - 1; j++) {
				if (packet[j] == 0x10 && j + 1 < end - 1) {
					j++;
					out.write(packet[j] == 0x02 ? ')' : 0x10);
				} else {
					out.write(packet[j]);
				}
			}
			i = end + 1;
		}
		return out.toByteArray();
	}

	private byte[] pack(int type, String payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('(');
		out.write(MARK, 0, MARK.length);
		out.write((type >> 8) & 0xff);
		out.write(type & 0xff);
		try {
			byte[] text = payload.getBytes("GBK");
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
		} catch (UnsupportedEncodingException e) {
		}
		out.write('*');
		out.write(')');
		return out.toByteArray();
	}

	private String json(String... keysAndValues) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
				object.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
		}
		return object.toString();
	}

	private String user(String key) {
		if (application == null || application.objectUser == null) {
			return "";
		}
		return application.objectUser.optString(key);
	}
}
