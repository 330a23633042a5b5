/*
 * Polls for vehicle alarms in the background and shows them as a status-bar notification. After a
 * client binds and calls setApplication and then startRun, a worker thread checks a stored flag
 * every 30 seconds. When the flag reads "0", the thread asks the main-thread handler to open a
 * fresh TCP connection. The socket callback logs in once connected and requests alarm data when a
 * reply's text is "1". It then collects the following text replies into messageString, and on a
 * reply of type 0x000b it parses them into lists and shows one notification. onDestroy closes the
 * socket and stops the polling loop.
 */
package com.galravio.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.activity.menu.CarAlarmNotifActvitiy;
import com.galravio.application.TSApplication;
import com.galravio.bean.AlarmBean;
import com.galravio.data.DataKey;
import com.galravio.interfas.SocketResult;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.FileTools;
import com.galravio.tools.FormaterByte;
import com.galravio.vm.jiuyun.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmService extends Service {
	/**
	 * Must be set through setApplication before startRun, because the poll loop, the login bytes
	 * and the TCP address all read it.
	 */
	private TSApplication application = null;
	private SocketTCP socketTCP = null;
	private byte[] byteLogin = null;
	private byte[] byteAlarm = null;
	private String messageString = "";
	/**
	 * Loop flag of the poll thread; once onDestroy clears it, the thread exits after its current
	 * sleep, up to 30 seconds later.
	 */
	private boolean isOk = true;
	private int count = 0;
	private NotificationManager manager = null;
	/**
	 * Alarm records parsed from one batch, each a map with people, type, time and, when present,
	 * warm entries holding display text.
	 */
	private List<Map<String, String>> lists = new ArrayList<Map<String, String>>();

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBindAlarm();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public class MyBindAlarm extends Binder {
		public AlarmService getAlarmService() {
			return AlarmService.this;
		}
	}

	public void setApplication(TSApplication application) {
		this.application = application;
	}

	public void startRun() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isOk) {
					String warm = FileTools.readWarn(application
							.getApplicationContext());
					if ("0".equals(warm)) {
						// socketLine runs through the handler, so connections are opened and
						// closed on the service's main thread rather than on this worker.
						handler.sendEmptyMessage(0);
					}

					try {
						Thread.sleep(30000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private SocketResult socketResult = new SocketResult() {

		@Override
		public void result(int state, byte[] result) {
			// State 0 follows a connect; FileTools.readUser picks the login packet: company login
			// when true, otherwise personal login with an empty argument.
			if (state == 0) {
				if (FileTools.readUser(AlarmService.this)) {
					byteLogin = new MakeBytes(application)
							.loginCenterCompany();
				} else {
					byteLogin = new MakeBytes(application).loginCenterProson("");
				}

				socketTCP.sendMsg(byteLogin);
			} else if (state == 32) {
				FormaterByte format = new FormaterByte();
				try {
					String strType = format.toHexString(result).trim();
					String dx = new String(new MakeBytes(application).getMsg(result), "GBK");
					if (dx.equals("1")) {
						byteAlarm = new MakeBytes(application).alarmData();
						new FormaterByte().toHexString(byteAlarm);
						socketTCP.sendMsg(byteAlarm);
					} else {
						messageString += dx;
						// 取最后一个包头之后的消息类型字段
						strType = strType.replaceAll(" ", "");
						// Only the last piece counts: the loop leaves strType as hex characters 10
						// to 13 of the final piece after splitting on "2a29", a two-byte field. A
						// piece too short to hold that field gives type 0.
						String[] st = strType.split("2a29");
						for (int i = 0; i < st.length; i++) {
							strType = st[i].length() < 14 ? "0" : st[i].substring(10, 14);
						}
						// Type 0x000b ends a batch: the collected text is parsed and shown, the
						// connection is closed, and both buffers are reset for the next poll; an
						// all-blank buffer leaves everything as it is.
						if (Integer.parseInt(strType, 16) == 0x000b) {
							if (messageString.trim().length() > 0) {
								initData(messageString);
								socketTCP.close();
								messageString = "";
								lists.clear();
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Created along with the service, so its messages run on the main thread; every message,
	 * whatever its what value, opens a new connection.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			socketLine();
		};
	};

	private void socketLine() {
		String center = null;
		try {
			// If the user object lacks this field, no connection is made.
			center = application.objectUser.getString(DataKey.Json_TCP);
		} catch (Exception e) {
			return;
		}
		// The connection of the previous poll is closed first, so at most one stays open.
		if (socketTCP != null) {
			socketTCP.close();
		}
		socketTCP = new SocketTCP(center, socketResult);
	}

	// 数据解析
	private void initData(String str) {
		try {
			// Records are separated by '|'; text without one is parsed as a single record.
			if (str != null && str.contains("|")) {
				String[] st = str.split("\\|");
				for (int i = 0; i < st.length; i++) {
					paresData(st[i]);
				}
			} else {
				paresData(str);
			}
			showNotif(lists);

		} catch (Exception e) {
		}
	}

	private void paresData(String str) {
		try {
			// A record is split on '*' for the plate and vehicle type (second and third pieces)
			// and on '[' for the time and alarm codes; a missing piece throws, and the record is
			// dropped without being added.
			String[] st = str.split("\\*");
			Map<String, String> map = new HashMap<String, String>();
			map.put("people", "车牌号:" + st[1]);
			map.put("type", "车辆类型:" + st[2]);
			st = str.split("\\[");
			// The time is the 19 characters that end one before the first '['; e.g. for a first
			// piece of length 30, it is indexes 10 to 28.
			map.put("time", "报警时间:"
					+ st[0].substring(st[0].length() - 20, st[0].length() - 1));
			String inputStr = st[2];
			// The third '['-piece loses its last two characters and is then split on commas into
			// numeric codes; codes without a label below, such as 28, add nothing.
			if (inputStr.length() > 2) {
				inputStr = inputStr.substring(0, inputStr.length() - 2);
				st = inputStr.split(",");
				String warm = "";
				for (int i = 0; i < st.length; i++) {
					if (st[i].equals("1")) {
						warm += "紧急报警 .\n";
					}
					if (st[i].equals("2")) {
						warm += "超速预警 .\n";
					}
					if (st[i].equals("3")) {
						warm += "超速报警 .\n";
					}
					if (st[i].equals("4")) {
						warm += "疲劳驾驶预警 .\n";
					}
					if (st[i].equals("5")) {
						warm += "疲劳驾驶 .\n";
					}
					if (st[i].equals("6")) {
						warm += "GNSS模块故障 .\n";
					}
					if (st[i].equals("7")) {
						warm += "GNSS天线未接或被剪 .\n";
					}
					if (st[i].equals("8")) {
						warm += "GNSS天线短路 .\n";
					}
					if (st[i].equals("9")) {
						warm += "终端主电源欠压 .\n";
					}
					if (st[i].equals("10")) {
						warm += "终端主电源掉电 .\n";
					}
					if (st[i].equals("11")) {
						warm += "终端LCD或显示器故障 .\n";
					}
					if (st[i].equals("12")) {
						warm += "TTS模块故障 .\n";
					}
					if (st[i].equals("13")) {
						warm += "摄像头故障 .\n";
					} 
					if (st[i].equals("14")) {
						warm += "道路运输证IC卡模块故障 .\n";
					}
					if (st[i].equals("15")) {
						warm += "当天累计驾驶超时 .\n";
					}
					if (st[i].equals("16")) {
						warm += "进出区域 .\n";
					}
					if (st[i].equals("17")) {
						warm += "进出路线 .\n";
					}
					if (st[i].equals("18")) {
						warm += "路段行驶时间不足 .\n";
					}
					if (st[i].equals("19")) {
						warm += "路线偏离报警 .\n";
					}
					if (st[i].equals("20")) {
						warm += "车辆VSS故障 .\n";
					}
					if (st[i].equals("21")) {
						warm += "车辆油量异常 .\n";
					}
					if (st[i].equals("22")) {
						warm += "车辆被盗 .\n";
					}
					if (st[i].equals("23")) {
						warm += "车辆非法点火 .\n";
					}
					if (st[i].equals("24")) {
						warm += "车辆非法位移 .\n";
					}
					if (st[i].equals("25")) {
						warm += "碰撞预警 .\n";
					}
					if (st[i].equals("26")) {
						warm += "侧翻预警 .\n";
					}
					if (st[i].equals("27")) {
						warm += "非法开门报警 .\n";
					}
					if (st[i].equals("34")) {
						warm += "碰撞报警 .\n";
					}
					if (st[i].equals("35")) {
						warm += "防拆除报警 .\n";
					}
					if (st[i].equals("61")) {
						warm += "震动提醒 .\n";
					}
				}
				if (warm != null && warm.endsWith("\n")) {
					// Each label ends with " .\n", and dropping two characters removes only ".\n",
					// so the last label keeps its trailing space; an empty result stays empty.
					warm = warm.substring(0, warm.length() - 2);
				}

				map.put("warm", "报警:" + warm);
			}
			lists.add(map);
		} catch (Exception e) {
		}
	}

	// 通知栏消息显示
	@SuppressLint("NewApi")
	private void showNotif(List<Map<String, String>> message) {
		try { 
			Intent intentAlarm = new Intent(this, CarAlarmNotifActvitiy.class); 
			
			AlarmBean alarmBean = new AlarmBean();
			alarmBean.setLists(message);
			intentAlarm.putExtra("myMessage", alarmBean);
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so
			// tapping opens the activity with this batch's AlarmBean in the myMessage extra.
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intentAlarm,
					PendingIntent.FLAG_CANCEL_CURRENT);

			RemoteViews remoteViews = new RemoteViews(getPackageName(),
					R.layout.item_notif_wget);
			remoteViews.setTextViewText(R.id.item_notif_wget_title, "您有车辆报警信息");
			remoteViews.setTextViewText(R.id.item_notif_wget_content, "点击进行查看......");
			Notification.Builder builder = new Notification.Builder(this) 
					.setSmallIcon(R.drawable.ic_launcher, 2); 
			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification notif = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notif = builder.setTicker("您有新短消息，请注意查收！")
						.setContentTitle("您有车辆报警信息")
						.setContentText("点击进行查看......")
						.setContentIntent(pIntent).setContent(remoteViews)
						.build();
			} else {
				notif = builder.setTicker("您有新短消息，请注意查收！")
						.setContentTitle("您有车辆报警信息")
						.setContentText("点击进行查看......")
						.setContentIntent(pIntent).setContent(remoteViews)
						.getNotification();
			}

			notif.flags |= Notification.FLAG_AUTO_CANCEL;
			notif.defaults = Notification.DEFAULT_SOUND;
			// The id is fixed at 1, so a new batch replaces the previous notification instead of
			// adding another, and closeNotification cancels it by the same id.
			manager.notify(1, notif);
		} catch (Exception e) {
		} 
	}

	// 关闭通知
	public void closeNotification() {
		manager.cancel(1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (socketTCP != null) {
			socketTCP.close();
		}
		this.isOk = false;
	}

}
