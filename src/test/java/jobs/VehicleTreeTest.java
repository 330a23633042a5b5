/*
 * Robolectric tests of the vehicle list that a company login opens: the group tree with its state
 * icons, ticking cars for tracking, plate search, service binding and a car's detail dialog. Each
 * test logs in through Host, and open() keeps the resulting VehiclesActivity in screen once the
 * list has rows. Tests that need other fleet data edit stubs/data.json in memory and hand it to
 * loginTo, which serves it from a TrackingServer of their own. The detail tests can swap in a
 * local socket centre through centre() to control the detail reply, and @After closes every
 * controller, server and socket a test started.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caldatix.activity.MonitorActivity;
import com.caldatix.activity.VehiclesActivity;
import com.activity.menu.zh.ZHMonitorActivity;
import com.galravio.application.TSApplication;
import com.galravio.vm.jiuyun.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import replacement.Data;
import replacement.TrackingServer;

/** The group tree after a company login, its online icons, ticks, search and a car's details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class VehicleTreeTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Host.vehicles adds to these lists as it opens screens and binds services; close() hands both
	 * lists to Host.closeAll.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
	private VehiclesActivity screen;
	/**
	 * Set only by loginTo; it stays null in tests that use the default stub server, hence the null
	 * check in close().
	 */
	private TrackingServer fleet;
	/**
	 * Set only by centre(); closing it also ends that method's accept loop, since accept throws
	 * once its socket is closed.
	 */
	private ServerSocket centre;

	@After
	public void close() throws Exception {
		Host.closeAll(screens, services);
		if (fleet != null) {
			fleet.stop();
		}
		if (centre != null) {
			centre.close();
		}
	}

	@Test
	public void treeShowsTheGroupsAndCarsWithTheirStatesAndTracksTickedCars() throws Exception {
		open(Host.login("gdfleet", "fleet888", true));
		// The wait on 粤A10003's warning icon lets the car states reach the tree before any row or
		// icon is read.
		Host.until(new Host.Condition() {
			public boolean holds() {
				return icon("粤A10003") == R.drawable.ic_car_warn;
			}
		});
		List<String> expected = new ArrayList<String>();
		String[] rows = { "华南物流", "广州车队", "天河组", "粤A10003", "粤A10001", "粤A10002", "番禺车队", "粤A10004",
				"深圳车队", "粤B20005" };
		for (int i = 0; i < rows.length; i++) {
			expected.add(rows[i]);
		}
		// Only visible rows count, so the expected list is the expanded tree: each group, then its
		// subgroups and cars, with 粤A10003 listed ahead of 粤A10001.
		assertEquals(expected, shownRows());
		// Group rows carry icon_head, while car rows carry ic_car, ic_car_parking or ic_car_warn.
		assertEquals(R.drawable.icon_head, icon("广州车队"));
		assertEquals(R.drawable.ic_car, icon("粤A10001"));
		assertEquals(R.drawable.ic_car_parking, icon("粤A10002"));
		assertEquals(R.drawable.ic_car_warn, icon("粤A10003"));
		assertEquals(R.drawable.ic_car, icon("粤A10004"));
		assertEquals(R.drawable.ic_car_parking, icon("粤B20005"));
		// The ChatServer's validate answer is kept for the alarm query.
		final TSApplication application = (TSApplication) app;
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				return application.alarmMap.get("Token") != null && application.alarmMap.get("Uid") != null;
			}
		}));

		// Ticking two car rows raises the count on the track button to 2.
		Host.click(Host.row(screen, "粤A10001").findViewById(R.id.item_vehicle_list_checkbox));
		Host.click(Host.row(screen, "粤A10002").findViewById(R.id.item_vehicle_list_checkbox));
		assertEquals("跟踪[2]", track().getText().toString());
		// Tracking starts MonitorActivity and leaves the ticked cars in allPlate, keyed by plate
		// with the car id as the value.
		Host.click(track());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MonitorActivity.class.getName(), next.getComponent().getClassName());
		Map<String, String> ticked = new HashMap<String, String>();
		ticked.put("粤A10001", "10001");
		ticked.put("粤A10002", "10002");
		assertEquals(ticked, application.allPlate);
	}

	@Test
	public void informationShowsTheCarsRealTimeDetailsFromTheServer() throws Exception {
		open(Host.login("gdfleet", "fleet888", true));
		// The more icon of a row opens a popup menu whose information entry asks for that car's
		// details.
		Host.click(Host.row(screen, "粤A10001").findViewById(R.id.iv_more));
		View menu = Host.latestPopup().getContentView();
		Host.click(menu.findViewById(R.id.textViewVehicle_information));
		// A one-element array, so that the anonymous Condition can hand the dialog's text back
		// out.
		final String[] text = new String[1];
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				android.app.Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.dialog_info) == null) {
					return false;
				}
				text[0] = Host.texts(dialog.findViewById(android.R.id.content));
				return true;
			}
		}));
		// The dialog text is passed as the failure message, so a failed check shows everything the
		// dialog held.
		assertTrue(text[0], text[0].contains("粤A10001"));
		assertTrue(text[0], text[0].contains("113.327630"));
		assertTrue(text[0], text[0].contains("23.132410"));
		assertTrue(text[0], text[0].contains("12826.8"));
		assertTrue(text[0], text[0].contains("2024-05-21 09:10:00"));
	}

	/** 深圳车队 (group 201) with 29 more cars beside 粤B20005, on a tracking server of its own. */
	@Test
	@Config(qualifiers = "+zh")
	public void thirtyTickedCarsTurnTrackRedAndDisabled() throws Exception {
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/data.json").toPath()), "UTF-8"));
		JSONArray vehicles = data.getJSONArray("vehicles");
		JSONArray group = data.getJSONArray("groups").getJSONObject(1).getJSONArray("vehicles");
		// Each pass clones vehicles[4] under a new id and plate and adds the id to group 201: i =
		// 0 gives id 30001 and plate 粤B31001, and i = 28 gives 30029 and 粤B31029, so the group
		// holds 30 cars.
		for (int i = 0; i < 29; i++) {
			JSONObject car = vehicles.getJSONObject(4).clone();
			car.put("id", String.valueOf(30001 + i));
			car.put("plate", "粤B3" + (1001 + i));
			vehicles.add(car);
			group.add(car.getString("id"));
		}
		loginTo(data);

		// Ticking the group row ticks its 30 cars at once; at 30 the track button turns red and
		// disabled, and a more_than_car toast appears.
		Host.click(Host.row(screen, "深圳车队").findViewById(R.id.item_vehicle_list_checkbox));
		assertEquals("跟踪[30]", track().getText().toString());
		assertEquals(app.getResources().getColor(R.color.red), track().getCurrentTextColor());
		assertFalse(track().isEnabled());
		assertEquals(app.getString(R.string.more_than_car), ShadowToast.getTextOfLatestToast());

		// Unticking one car brings the count down to 29, which enables tracking again.
		Host.click(Host.row(screen, "粤B31001").findViewById(R.id.item_vehicle_list_checkbox));
		assertEquals("跟踪[29]", track().getText().toString());
		assertTrue(track().isEnabled());
		Host.click(track());
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Under the zh qualifier, tracking opens ZHMonitorActivity instead of MonitorActivity.
		assertEquals(ZHMonitorActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(29, ((TSApplication) app).allPlate.size());
	}

	@Test
	public void typingPartOfAPlateLeavesOnlyTheMatchingCars() throws Exception {
		VehiclesActivity vehicles = open(Host.login("gdfleet", "fleet888", true));
		TextView plate = (TextView) vehicles.findViewById(R.id.activity_v2_vehicles_autotext_plate);
		// A lowercase a still matches the A of the plates, so only the four 粤A1000x cars remain,
		// without their group rows.
		plate.setText("a1000");
		Host.until(new Host.Condition() {
			public boolean holds() {
				return shownRows().size() == 4;
			}
		});
		List<String> expected = new ArrayList<String>();
		String[] rows = { "粤A10003", "粤A10001", "粤A10002", "粤A10004" };
		for (int i = 0; i < rows.length; i++) {
			expected.add(rows[i]);
		}
		assertEquals(expected, shownRows());

		// The delete icon is visible while the field has text, and clicking it empties the field.
		View delete = vehicles.findViewById(R.id.activity_v2_vehicles_imageview_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		Host.click(delete);
		assertEquals("", plate.getText().toString());
		// An empty search folds the tree back to its top groups.
		Host.until(new Host.Condition() {
			public boolean holds() {
				return shownRows().size() == 2;
			}
		});
		expected.clear();
		expected.add("华南物流");
		expected.add("深圳车队");
		assertEquals(expected, shownRows());
	}

	@Test
	public void closingTheListUnbindsBothServices() throws Exception {
		open(Host.login("gdfleet", "fleet888", true));
		// Opening the list binds two services, and closeAll is expected to release both.
		assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
		Host.closeAll(screens, services);
		// The lists are cleared so that close() does not close the same controllers a second time.
		screens.clear();
		services.clear();
		assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
	}

	/** Groups below the third level, down to the sixth, each with a car of its own. */
	@Test
	public void groupsAndCarsOfEveryDepthAreShown() throws Exception {
		JSONObject data = data();
		JSONObject group = data.getJSONArray("groups").getJSONObject(0).getJSONArray("children").getJSONObject(0)
				.getJSONArray("children").getJSONObject(0); // 天河组, third level
		// Each pass clones the first car as id level+"0001" and plate "粤A"+level+"0001", and nests
		// a group "30"+level named level+"级组" in the previous group: level 4 gives car 40001,
		// plate 粤A40001 and group 304 under 天河组.
		for (int level = 4; level <= 6; level++) {
			JSONObject car = data.getJSONArray("vehicles").getJSONObject(0).clone();
			car.put("id", level + "0001");
			car.put("plate", "粤A" + level + "0001");
			data.getJSONArray("vehicles").add(car);
			JSONObject child = new JSONObject();
			child.put("id", "30" + level);
			child.put("name", level + "级组");
			child.put("vehicles", new JSONArray(Arrays.<Object>asList(car.getString("id"))));
			child.put("children", new JSONArray());
			group.getJSONArray("children").add(child);
			// Stepping into the new group makes the next level its child.
			group = child;
		}
		// The nested groups come first, down to 6级组, then the cars from the deepest up, 粤A60001
		// first, all before 天河组's own cars.
		assertTree(data, "华南物流", "广州车队", "天河组", "4级组", "5级组", "6级组", "粤A60001", "粤A50001", "粤A40001",
				"粤A10003", "粤A10001", "粤A10002", "番禺车队", "粤A10004", "深圳车队", "粤B20005");
	}

	@Test
	public void aCarWithoutAVideoFieldKeepsTheCarsAfterIt() throws Exception {
		JSONObject data = data();
		data.getJSONArray("vehicles").getJSONObject(0).remove("vedios"); // 粤A10001, before 粤A10002
		// The tree is the same as with full data, so a car without a vedios key drops neither
		// itself nor the cars after it.
		assertTree(data, "华南物流", "广州车队", "天河组", "粤A10003", "粤A10001", "粤A10002", "番禺车队", "粤A10004",
				"深圳车队", "粤B20005");
	}

	/** The first car's 30 s timer runs out while the second car's request waits. */
	@Test
	public void theFirstCarsTimerLeavesTheSecondCarsRequestWaiting() throws Exception {
		open(Host.login("gdfleet", "fleet888", true));
		// The first request goes to the default centre; its dialog is closed with the back button
		// once it shows.
		info("粤A10001");
		long first = System.currentTimeMillis();
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info) != null;
			}
		}));
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_real_back_textview));
		// From here on, a centre that never answers the detail request takes over.
		centre(null);
		// Timed from the first request: the second request starts at about 5 s, and the check runs
		// at 31 s, after the first timer (30 s) ends but before the second's (about 35 s) does.
		Thread.sleep(Math.max(0, first + 5000 - System.currentTimeMillis()));
		info("粤A10002");
		Thread.sleep(Math.max(0, first + 31000 - System.currentTimeMillis()));
		Host.idle();
		// A progress dialog still showing means the end of the first timer did not close the
		// second request's wait.
		assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void informationWithoutDetailsSaysThereIsNoData() throws Exception {
		open(Host.login("gdfleet", "fleet888", true));
		// The centre answers the detail request with an empty JSON object, which the screen is
		// expected to report as 暂无数据.
		centre("{}");
		info("粤A10001");
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				return "暂无数据".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	@Test
	public void informationEndsAtOnceWhenTheCentreDropsTheConnection() throws Exception {
		open(Host.login("gdfleet", "fleet888", true));
		// The centre answers the detail request with a reset; the test expects the timeout toast
		// and a closed dialog right away, without waiting for the timer.
		centre("reset");
		info("粤A10001");
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				return app.getString(R.string.Network_timeout).equals(ShadowToast.getTextOfLatestToast())
						&& !ShadowDialog.getLatestDialog().isShowing();
			}
		}));
	}

	// ---- helpers

	private static JSONObject data() throws Exception {
		return JSON.parseObject(new String(Files.readAllBytes(new File("stubs/data.json").toPath()), "UTF-8"));
	}

	/** A company login against a tracking server that has this data. */
	private void loginTo(JSONObject data) throws Exception {
		// The temp file is deleted when the JVM exits, and port 0 lets the TrackingServer take a
		// free port, which fleet.port() reads back.
		File file = File.createTempFile("fleet", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toJSONString().getBytes("UTF-8"));
		fleet = new TrackingServer(Data.load(file), 0);
		// The login screen takes its server from the user object when there is one.
		((TSApplication) app).objectUser = new org.json.JSONObject().put("server", "127.0.0.1:" + fleet.port());
		open(Host.login("gdfleet", "fleet888", true));
	}

	/** The tree a company login shows when the tracking server has this data. */
	private void assertTree(JSONObject data, String... rows) throws Exception {
		loginTo(data);
		final List<String> expected = Arrays.asList(rows);
		// The rows are asserted again after the wait, so a wait that runs out still fails with
		// both lists shown.
		Host.until(new Host.Condition() {
			public boolean holds() {
				return expected.equals(shownRows());
			}
		});
		assertEquals(expected, shownRows());
	}

	private void info(String plate) throws Exception {
		Host.click(Host.row(screen, plate).findViewById(R.id.iv_more));
		Host.click(Host.latestPopup().getContentView().findViewById(R.id.textViewVehicle_information));
	}

	/**
	 * A centre of its own for the car details: it accepts the login and answers the detail request
	 * with the reply, with a reset ("reset") or not at all (null).
	 */
	private void centre(final String reply) throws Exception {
		// Port 0 gives a free port with a backlog of 50 on loopback, and CenterTCP in objectUser
		// points the app at it.
		centre = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		((TSApplication) app).objectUser.put("CenterTCP", "127.0.0.1:" + centre.getLocalPort());
		// Each accepted connection gets a reader thread of its own, so several connections can be
		// open at once.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = centre.accept();
						new Thread(new Runnable() {
							public void run() {
								try {
									InputStream in = socket.getInputStream();
									byte[] bytes = new byte[8192];
									// A packet starts with "(TK01" at indexes 0–4 and has its two
									// type bytes at 5 and 6, so byte 6 is the type's low byte; a
									// read must give at least 8 bytes to be handled.
									while (in.read(bytes) > 7) {
										int type = bytes[6] & 0xff;
										// A type 4 request gets a 0x8004 reply with payload "1"; a
										// type 7 request gets a reset, the reply or, when reply is
										// null, nothing.
										if (type == 4) {
											socket.getOutputStream().write(packet(0x8004, "1"));
										} else if (type == 7 && "reset".equals(reply)) {
											// A linger time of 0 makes close() send a TCP reset
											// instead of an orderly close.
											socket.setSoLinger(true, 0);
											socket.close();
										} else if (type == 7 && reply != null) {
											socket.getOutputStream().write(packet(0x8007, reply));
										}
									}
								} catch (Exception e) {
								}
							}
						}).start();
					}
				} catch (Exception e) {
				}
			}
		});
		// The thread is a daemon, so the accept loop never keeps the JVM alive; closing centre in
		// close() ends it.
		thread.setDaemon(true);
		thread.start();
	}

	private static byte[] packet(int type, String payload) throws Exception {
		// Frames a packet as "(TK01", the type's high and low bytes, the payload and "*)": 0x8004
		// with "1" gives (TK01, 0x80, 0x04, 1, *). ISO-8859-1 writes each char from 0 to 255 as
		// one byte, so the type bytes keep their values.
		return ("(TK01" + (char) (type >> 8) + (char) (type & 0xff) + payload + "*)").getBytes("ISO-8859-1");
	}

	/** Opens the screen the login started, with the two services Android would bind to it. */
	private VehiclesActivity open(Intent next) throws Exception {
		screen = Host.vehicles(next, screens, services);
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				// More than one child row means the tree has been drawn, before any test reads it.
				return list() != null && list().getChildCount() > 1;
			}
		}));
		return screen;
	}

	private ListView list() {
		return (ListView) screen.findViewById(R.id.fragment_list_listview);
	}

	private TextView track() {
		return (TextView) screen.findViewById(R.id.activity_v2_vehicles_textview_track);
	}

	/** The texts of the rows the list shows. */
	private List<String> shownRows() {
		List<String> rows = new ArrayList<String>();
		ListView list = list();
		// ListView children are only the rows laid out on screen; the 2400dp height set by @Config
		// lets the whole tree fit.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView text = (TextView) row.findViewById(R.id.vehicle_item_text);
			// Rows or texts hidden by the adapter are left out.
			if (row.getVisibility() == View.VISIBLE && text.getVisibility() == View.VISIBLE) {
				rows.add(text.getText().toString());
			}
		}
		return rows;
	}

	private int icon(String text) {
		ImageView icon = (ImageView) Host.row(screen, text).findViewById(R.id.vehicle_item_img);
		// Compares the resource id that Robolectric's shadow records as the drawable's source.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}
}
