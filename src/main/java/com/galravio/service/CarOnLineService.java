package com.galravio.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galravio.application.TSApplication;
import com.galravio.data.DataKey;
import com.galravio.interfas.SocketResult;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps application.onLineCar current for the vehicle tree: vehicle id → key (the id itself), and
 * key + "slpeck" → "1" driving, "0" parked, "2" fault or alarm. A car the centre reports in no
 * such state is taken out, so the tree shows it offline.
 */
public class CarOnLineService extends Service {

	private TSApplication application = null;
	private SocketTCP socketTCP = null;
	private String ids = "";
	private volatile boolean isRun = false;

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	public class MyBinder extends Binder {
		public CarOnLineService getService() {
			return CarOnLineService.this;
		}
	}

	public void setApplication(TSApplication application) {
		this.application = application;
	}

	/**
	 * Asks the centre once for the state of every car of the user: centre login, then the vehicle
	 * details of the ids joined as "id1,id2,". Nothing is asked while no car is loaded yet.
	 */
	public void getCarOnLine() {
		StringBuilder builder = new StringBuilder();
		if (application.vehicleMaps != null) {
			for (String id : application.vehicleMaps.values()) {
				builder.append(id + ",");
			}
		}
		ids = builder.toString();
		if (ids.length() == 0) {
			return;
		}
		String center = null;
		try {
			center = application.objectUser.getString(DataKey.Json_TCP);
		} catch (Exception e) {
		}
		if (socketTCP != null) {
			socketTCP.close();
		}
		socketTCP = new SocketTCP(center, socketResult);
	}

	/**
	 * Asks again every 5 s until the service is unbound or destroyed.
	 */
	public void startRuns() {
		if (isRun) {
			return;
		}
		isRun = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRun) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (isRun) {
						handler.sendEmptyMessage(0);
					}
				}
			}
		}).start();
	}

	/**
	 * Made on the thread that creates the service, so sockets and onLineCar are only touched there,
	 * as the tree reads them.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isRun) {
				getCarOnLine();
			}
		}
	};

	private SocketResult socketResult = new SocketResult() {

		@Override
		public void result(int state, byte[] result) {
			if (state == 0) {
				socketTCP.sendMsg(new MakeBytes(application).loginCenterCompany());
			} else if (state == 32) {
				try {
					String dx = new String(new MakeBytes(application).getMsg(result), "GBK");
					// "1" accepts the centre login; anything but "0" after it is the details array.
					if (dx.equals("1")) {
						socketTCP.sendMsg(new MakeBytes(application).getVehicleDetail(ids));
						return;
					} else if (!dx.equals("0")) {
						setOnLine(new JSONArray(dx));
					}
				} catch (Exception e) {
				}
				socketTCP.close();
			}
		}
	};

	/**
	 * Each entry: "0" "label=id", "4" the state text.
	 */
	private void setOnLine(JSONArray array) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			String id = object.getString("0");
			id = id.substring(id.indexOf("=") + 1);
			String state = object.getString("4");
			String slpeck = null;
			if (state.contains("行驶")) {
				slpeck = "1";
			} else if (state.contains("故障或报警")) {
				slpeck = "2";
			} else if (state.contains("停车")) {
				slpeck = "0";
			}
			if (slpeck == null) {
				application.onLineCar.remove(id);
				application.onLineCar.remove(id + "slpeck");
			} else {
				application.onLineCar.put(id + "slpeck", slpeck);
				application.onLineCar.put(id, id);
			}
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		isRun = false;
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
		if (socketTCP != null) {
			socketTCP.close();
		}
	}
}
