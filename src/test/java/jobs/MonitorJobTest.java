/*
 * Drives the Chinese-locale monitor screen under Robolectric against the replacement servers,
 * checking car markers, the drawn fence, the fence radius setting, oil commands, map controls and
 * the expired-service block. Most tests reach the monitor through track, which logs a company user
 * in, ticks plates in the vehicle tree and opens the monitor from the intent its track button
 * starts. The personal tests log a car account in directly through expiredPersonalMonitor.
 * Monitors opened with the screens list and services set up before each test are torn down
 * together in close. Map state is read straight from the BaiduMap overlays and info window, and
 * waits on server replies go through waitFor. expiredPersonalMonitor and blockedAction are
 * package-visible so PaymentJobTest can reuse them with its own MonitorJobTest instance.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.menu.CarAlarmActivity;
import com.activity.menu.HistoryActivity;
import com.activity.menu.zh.BNDemoMainActivity;
import com.activity.menu.zh.ZHMonitorActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.caldatix.activity.PaymentActivity;
import com.caldatix.activity.StreetActivity;
import com.caldatix.activity.VehiclesActivity;
import com.caldatix.data.Preferences;
import com.galravio.activity.LoginActivity;
import com.galravio.data.DataKey;
import com.galravio.vm.jiuyun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import replacement.Data;

/** The Chinese-locale monitor: markers, fence, oil command, expiry check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MonitorJobTest {

	/**
	 * Filled by Host.provideServices before each test and handed to Host.closeAll afterwards, so
	 * services set up for one test end with it.
	 */
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
	/**
	 * Monitors opened through Host.open with this list are closed in close; expiredPersonalMonitor
	 * takes a MonitorJobTest so that a caller in another class shares its list.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Android's part of bindService: the app's services exist and hand over their binders. */
	@Before
	public void provideServices() {
		Host.provideServices(services);
	}

	/**
	 * Runs after every test, pass or fail, so a monitor or service left open cannot leak into the
	 * next test.
	 */
	@After
	public void close() {
		Host.closeAll(screens, services);
	}

	@Test
	public void companyTracksTwoTickedCars() throws Exception {
		// The checks below expect the first plate to show a moving car and the second a stopped
		// one.
		ZHMonitorActivity activity = track("粤A10001", "粤A10002");
		final BaiduMap map = map(activity);
		Marker driving = car(map, "粤A10001");
		Marker parked = car(map, "粤A10002");
		// Expected positions go through bd09 first, the same conversion the markers' positions
		// must have had, and assertAt compares them closely.
		assertAt(bd09(23.132410, 113.327630), driving.getPosition());
		assertAt(bd09(23.098760, 113.318920), parked.getPosition());
		// Robolectric's bitmap description names the drawable the bitmap came from, which is how
		// the icon chosen for each car state is checked.
		assertTrue(shadowOf(driving.getIcon().getBitmap()).getDescription().contains("drawable/car_green"));
		assertTrue(shadowOf(parked.getIcon().getBitmap()).getDescription().contains("drawable/car_stop"));

		// The first car's info window opens by itself; next and previous move between the cars
		// (10002's fence of 500 m is read and drawn).
		assertEquals("车牌:粤A10001", infoTitle(map));
		Host.click(activity.findViewById(R.id.activity_monitor_imageview_right));
		assertEquals("车牌:粤A10002", infoTitle(map));
		// The map target moving to the parked car shows that next also recentres the view, not
		// only swaps the info window.
		assertAt(parked.getPosition(), map.getMapStatus().target);
		// The fence arrives from the server after the switch, so it is awaited rather than
		// asserted at once; a radius other than 500 keeps the wait going.
		waitFor(new Host.Condition() {
			public boolean holds() {
				return fence(map) != null && fence(map).getRadius() == 500;
			}
		});
		// The left arrow goes back from the second car to the first.
		Host.click(activity.findViewById(R.id.activity_monitor_imageview_left));
		assertEquals("车牌:粤A10001", infoTitle(map));

		// A tap on a marker opens its window; a tap on the window loads the details and the address.
		map.getOnMarkerClickListener().onMarkerClick(car(map, "粤A10002"));
		// A marker tap replaces the info window even while another car's window is open.
		assertEquals("车牌:粤A10002", infoTitle(map));
		// details taps the window and waits until the loaded text holds the address label, then
		// the parked status is checked in that same text.
		assertTrue(details(map, "地址：").contains("车辆状态:停车"));
	}

	@Test
	public void fenceIsSetAtTheCarReadBackAndDeleted() throws Exception {
		// The replacement server's stored data is read directly, so the fence the screen sets can
		// be checked on the server side and cleared in finally.
		Data data = Host.servers().data();
		try {
			ZHMonitorActivity activity = track("粤A10001");
			final BaiduMap map = map(activity);
			final View pen = activity.findViewById(R.id.img_pen_btn);
			Host.Condition penShown = new Host.Condition() {
				public boolean holds() {
					return pen.getVisibility() == View.VISIBLE;
				}
			};
			// The pen is not used until it is shown, so the clicks below act on a visible,
			// unselected pen.
			waitFor(penShown);
			assertFalse(pen.isSelected());
			// The radius is saved in the pen setting first, so the fence drawn by the next pen
			// click uses 800.
			type(openPenSetting(activity), "800");

			Host.click(pen);
			waitFor(new Host.Condition() {
				public boolean holds() {
					return fence(map) != null;
				}
			});
			// The drawn fence has the typed radius and is centred on the marker, while the server
			// holds the same radius with the car's raw latitude 23.132410, not the converted
			// marker latitude.
			assertEquals(800, fence(map).getRadius());
			assertAt(car(map, "粤A10001").getPosition(), fence(map).getCenter());
			assertTrue(pen.isSelected());
			assertEquals(800, data.fence("10001").getIntValue("Radius"));
			assertEquals(23.132410, data.fence("10001").getDoubleValue("Latitude"), 1e-9);

			// A second click on the selected pen deletes the fence; the pen is awaited as shown
			// again before the overlay, selection and server record are checked.
			Host.click(pen);
			waitFor(penShown);
			assertNull(fence(map));
			assertFalse(pen.isSelected());
			assertNull(data.fence("10001"));
		} finally {
			// Clears the server-side fence whatever the outcome, so a failed run cannot leave a
			// fence for later tests.
			data.setFence("10001", null);
		}
	}

	@Test
	public void radiusIsKeptOnlyFrom200To5000() throws Exception {
		ZHMonitorActivity activity = track("粤A10001");
		PopupWindow window = openPenSetting(activity);
		TextView remind = (TextView) window.getContentView().findViewById(R.id.layout_v2_pensetting_remind);
		// Five tries in order: 50, 199 and 5001 lie outside 200 to 5000 and must be refused, while
		// 200 and 5000 are the inclusive bounds and are saved.
		String[] typed = {"50", "199", "5001", "200", "5000"};
		String[] kept = {null, null, null, "200", "5000"};
		int faint = Color.parseColor("#80ff0000");
		// Expected hint colours per try: plain red for 50, the faint red for 199 and 5001, and the
		// dark grey for the two accepted values.
		int[] colours = {Color.RED, faint, faint, Color.parseColor("#a0232323"), Color.parseColor("#a0232323")};
		for (int i = 0; i < typed.length; i++) {
			// An accepted radius closes the popup, so it is reopened before the next try; a
			// refused one leaves it open for retyping.
			if (!window.isShowing()) {
				window = openPenSetting(activity);
			}
			type(window, typed[i]);
			assertEquals(typed[i], colours[i], remind.getCurrentTextColor());
			assertEquals(typed[i], kept[i] == null, window.isShowing());
			// PenRadius stays null through the refused tries, since nothing valid was saved yet in
			// this test, then holds the last accepted value as a string.
			assertEquals(kept[i], Preferences.getInstance(activity).getValuesByKey("PenRadius"));
		}
	}

	@Test
	public void oilCutReachesTheCarAndShowsInItsDetails() throws Exception {
		Data data = Host.servers().data();
		try {
			ZHMonitorActivity activity = track("粤A10001");
			// The centre's oil-close item sends the cut command; the server's stored oil state for
			// 10001 is then polled until it reads cut.
			centreItem(activity, R.id.layout_v2_companycenter_oilclose);
			oil(data, "cut");
			// Once the server holds the cut state, the loading popup is expected to report that
			// the command was sent.
			assertEquals("指令已下发!", Host.text(Host.latestPopup().getContentView(), R.id.layout_loading_textview_remind));
			// The returned text is not needed: details itself fails the wait unless the car's
			// details show the cut oil line.
			details(map(activity), "车辆油路状态:油路断开");

			// Opening the oil again must bring the stored state back to normal.
			centreItem(activity, R.id.layout_v2_companycenter_oilopen);
			oil(data, "normal");
		} finally {
			// Restores normal oil on the server even if an assertion failed, so other tests see
			// the usual car state.
			data.setOil("10001", "normal");
		}
	}

	@Test
	public void expiredPersonalServiceBlocksActionsForPayment() throws Exception {
		// expiredPersonalMonitor has already waited for the expiry notice, so the service is known
		// to be expired here.
		ZHMonitorActivity activity = expiredPersonalMonitor(this);
		assertAt(bd09(22.541230, 114.057860), car(map(activity), "粤B20005").getPosition());
		// The history link, which opens HistoryActivity for the company user in the map test,
		// opens payment instead while the service is expired.
		Intent payment = blockedAction(activity, R.id.activity_v2_monitor_textview_pathmnotes);
		// Payment receives the flag 1, the car id 10005 and the end date that PaymentJobTest finds
		// shown on the payment screen.
		assertEquals(1, payment.getIntExtra("payment", 0));
		assertEquals("10005", payment.getStringExtra("id"));
		assertEquals("2024-02-29", payment.getStringExtra("date"));
	}

	@Test
	public void mapTypeTrafficAndLinksFollowTheButtons() throws Exception {
		// The device's last GPS fix is set before the monitor opens, so the screen can measure the
		// distance to the car and centre on the device.
		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.122410);
		here.setLongitude(113.327630);
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		try {
			ZHMonitorActivity activity = track("粤A10001");
			BaiduMap map = map(activity);
			LatLng carAt = car(map, "粤A10001").getPosition();
			// About 1.1 km from the car: its distance shows; people/car moves the view between us.
			String distance = Host.text(activity, R.id.activity_v2_monitor_textview_mileage);
			// The device is 0.01 degree of latitude south of the car at the same longitude, about
			// 1112 m, so the pattern accepts any two-decimal metre value from 1100.00 to 1119.99.
			assertTrue(distance, distance.matches("距离:11[01]\\d\\.\\d\\d米"));
			View peoCar = activity.findViewById(R.id.img_peo_car);
			// The first people/car click centres on the device and the second on the car again, so
			// the button switches between the two.
			Host.click(peoCar);
			assertAt(bd09(23.122410, 113.327630), map.getMapStatus().target);
			Host.click(peoCar);
			assertAt(carAt, map.getMapStatus().target);

			View type = activity.findViewById(R.id.img_maptype_btn);
			View traffic = activity.findViewById(R.id.img_traffic_btn);
			// Map type and traffic are each clicked once and then again, checking both that they
			// switch on and that a second click switches them back off.
			Host.click(type);
			Host.click(traffic);
			assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
			assertTrue(map.isTrafficEnabled() && traffic.isSelected());
			Host.click(type);
			Host.click(traffic);
			assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
			assertFalse(map.isTrafficEnabled() || traffic.isSelected());

			// Each link must start its screen carrying the current car's plate, while street view
			// gets the marker's position as latitude,longitude instead.
			assertEquals("粤A10001", link(activity, R.id.activity_v2_monitor_textview_guider, BNDemoMainActivity.class, "plate"));
			assertEquals("粤A10001", link(activity, R.id.activity_v2_monitor_textview_pathmnotes, HistoryActivity.class, "plate"));
			assertEquals("粤A10001", link(activity, R.id.activity_v2_monitor_textview_alarmnotes, CarAlarmActivity.class, "plate"));
			assertEquals(carAt.latitude + "," + carAt.longitude, link(activity, R.id.img_street_btn, StreetActivity.class, "street"));
		} finally {
			// The fix is removed even when an assertion failed.
			gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		}
	}

	@Test
	public void onlyBackClosesTheCompanyMonitor() throws Exception {
		ZHMonitorActivity activity = track("粤A10001");
		// A key other than back must not finish the monitor; back then finishes it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	/** The service check cannot reach its server: the personal centre's service item still opens renewal. */
	@Test
	public void serviceOpensRenewalAfterTheServiceCheckFailed() throws Exception {
		Intent next = Host.login("粤B20005", "car2005", false);
		// Changed after login and before the monitor opens, so the login still works while the
		// monitor's service check cannot connect.
		DataKey.installServer = "127.0.0.1:1";
		try {
			ZHMonitorActivity activity = Host.open(ZHMonitorActivity.class, next, screens);
			final BaiduMap map = map(activity);
			// The info window appearing shows the monitor has loaded the car before the centre is
			// used.
			waitFor(new Host.Condition() {
				public boolean holds() {
					return map.getInfoWindow() != null;
				}
			});
			Host.click(activity.findViewById(R.id.activity_v2_monitor_textview_center));
			// In the personal centre popup, the service item still leads to payment for car 10005
			// although no expiry answer came back.
			Host.click(Host.latestPopup().getContentView().findViewById(R.id.layout_v2_personnalcenter_service));
			Intent payment = shadowOf(activity).getNextStartedActivity();
			assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
			assertEquals("10005", payment.getStringExtra("id"));
		} finally {
			Host.servers();
		}
	}

	@Test
	public void aPersonalUserBackAtTheMonitorHasTheAlarmServiceBoundAgain() throws Exception {
		// Robolectric records bound service connections, so the monitor's binding can be counted
		// going and coming back.
		final ShadowApplication android = shadowOf(RuntimeEnvironment.getApplication());
		ZHMonitorActivity first = expiredPersonalMonitor(this);
		final int bound = android.getBoundServiceConnections().size();
		// Back on a personal monitor starts the login screen.
		Host.click(first.findViewById(R.id.activity_monitor_imageview_back));
		assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// The monitor is taken off screens before it is destroyed, so close does not destroy it a
		// second time; destroying it must drop exactly one binding.
		screens.remove(screens.size() - 1).pause().stop().destroy();
		assertEquals(bound - 1, android.getBoundServiceConnections().size());
		// A fresh login and monitor must bind again; the count is awaited because the binding need
		// not be back at once.
		Host.open(ZHMonitorActivity.class, Host.login("粤B20005", "car2005", false), screens);
		waitFor(new Host.Condition() {
			public boolean holds() {
				return android.getBoundServiceConnections().size() == bound;
			}
		});
	}

	/** Clicks a monitor link: the extra of the screen it opens. */
	private static String link(ZHMonitorActivity activity, int view, Class<?> screen, String extra) throws Exception {
		// Clicks the link and checks the started component before handing back the requested
		// extra.
		Host.click(activity.findViewById(view));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next.getStringExtra(extra);
	}

	/** Personal login: the monitor with the own car, once the first info window's check said expired. */
	static ZHMonitorActivity expiredPersonalMonitor(MonitorJobTest test) throws Exception {
		Intent next = Host.login("粤B20005", "car2005", false);
		assertEquals(ZHMonitorActivity.class.getName(), next.getComponent().getClassName());
		// Opened into the given test's screens list, so that test's close tears the monitor down.
		final ZHMonitorActivity activity = Host.open(ZHMonitorActivity.class, next, test.screens);
		// Waits for a showing popup whose layout has the expiry text view, telling it apart from
		// any other popup.
		waitFor(new Host.Condition() {
			public boolean holds() {
				PopupWindow popup = Host.latestPopup();
				return popup != null && popup.isShowing()
						&& popup.getContentView().findViewById(R.id.layout_invalid_textview_content) != null;
			}
		});
		assertEquals("车牌:粤B20005", infoTitle(map(activity)));
		assertEquals("您的服务已到期,请您续费!", Host.text(Host.latestPopup().getContentView(), R.id.layout_invalid_textview_content));
		return activity;
	}

	/** Clicks a monitor action of an expired service: the payment screen it opens. */
	static Intent blockedAction(ZHMonitorActivity activity, int action) throws Exception {
		Host.click(activity.findViewById(action));
		// Fails unless the click started the payment screen, whatever the action normally opens.
		Intent payment = shadowOf(activity).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
		return payment;
	}

	private static void waitFor(Host.Condition condition) throws InterruptedException {
		// Host.until's result is asserted, so a condition that never holds fails here instead of
		// letting later checks run on stale state.
		assertTrue(Host.until(condition));
	}

	private static void oil(final Data data, final String state) throws InterruptedException {
		waitFor(new Host.Condition() {
			public boolean holds() {
				// data.oil reads the server's stored oil state for car 10001, the only car the oil
				// test uses.
				return state.equals(data.oil("10001"));
			}
		});
	}

	/** Taps the info window: the details it loads, once they hold the text. */
	private static String details(BaiduMap map, final String text) throws Exception {
		// The view is fetched again after the click and the text is polled on it, since the
		// details arrive from the server after the tap.
		Host.click(map.getInfoWindow().getView());
		final View window = map.getInfoWindow().getView();
		waitFor(new Host.Condition() {
			public boolean holds() {
				return Host.text(window, R.id.layout_infowindow_textview_content).contains(text);
			}
		});
		// Returns the whole content, of which the caller may check further parts.
		return Host.text(window, R.id.layout_infowindow_textview_content);
	}

	private static PopupWindow openPenSetting(ZHMonitorActivity activity) throws Exception {
		centreItem(activity, R.id.layout_v2_companycenter_pen);
		// Taken right after the pen item's click, so it is the pen setting popup that item opened.
		return Host.latestPopup();
	}

	private static void type(PopupWindow window, String radius) throws Exception {
		((EditText) window.getContentView().findViewById(R.id.layout_v2_pensetting_edittext)).setText(radius);
		// Saving is a click on the popup's save view; whether the popup closes depends on the
		// radius typed.
		Host.click(window.getContentView().findViewById(R.id.layout_v2_pensetting_save));
	}

	/** Clicks an item of the company centre popup. */
	private static void centreItem(ZHMonitorActivity activity, int item) throws Exception {
		// The centre text view opens the centre popup, and the item is looked up in the latest
		// popup.
		Host.click(activity.findViewById(R.id.activity_v2_monitor_textview_center));
		Host.click(Host.latestPopup().getContentView().findViewById(item));
	}

	private static LatLng bd09(double lat, double lng) {
		// Converts from the SDK's COMMON coordinate type into the map's own coordinates, so
		// expected positions match what the markers hold.
		return new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(new LatLng(lat, lng)).convert();
	}

	private static void assertAt(LatLng expected, LatLng actual) {
		// A tolerance of 1e-9 degree only absorbs floating-point noise; any real difference in
		// position fails.
		assertEquals(expected.latitude, actual.latitude, 1e-9);
		assertEquals(expected.longitude, actual.longitude, 1e-9);
	}

	private static BaiduMap map(ZHMonitorActivity activity) {
		return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
	}

	private static String infoTitle(BaiduMap map) {
		return Host.text(map.getInfoWindow().getView(), R.id.layout_infowindow_textview_title);
	}

	/** The car's marker (title "id:plate"), or null. */
	private static Marker car(BaiduMap map, String plate) {
		for (Overlay overlay : map.getOverlays()) {
			// Matching ':' plus the whole plate at the end of the title means a plate matches only
			// its own marker; circles and other overlays are skipped, and the first match is
			// returned.
			if (overlay instanceof Marker && ((Marker) overlay).getTitle().endsWith(":" + plate)) {
				return (Marker) overlay;
			}
		}
		// Null means the marker is not drawn yet, which track's wait relies on.
		return null;
	}

	private static Circle fence(BaiduMap map) {
		for (Overlay overlay : map.getOverlays()) {
			// The first circle overlay is taken as the fence; null means none is drawn, which the
			// delete check relies on.
			if (overlay instanceof Circle) {
				return (Circle) overlay;
			}
		}
		return null;
	}

	/** Company login, ticks the cars' rows in the vehicle tree and clicks track: the monitor with their markers. */
	private ZHMonitorActivity track(final String... plates) throws Exception {
		// The tree is opened without the screens list and is destroyed here by hand once it has
		// started the monitor.
		ActivityController<VehiclesActivity> tree = Host.open(VehiclesActivity.class,
				Host.login("gdfleet", "fleet888", true));
		VehiclesActivity vehicles = tree.get();
		for (String plate : plates) {
			// Every plate is ticked before track, so the monitor receives all of them in one
			// intent.
			Host.click(Host.row(vehicles, plate).findViewById(R.id.item_vehicle_list_checkbox));
		}
		Host.click(vehicles.findViewById(R.id.activity_v2_vehicles_textview_track));
		Intent next = shadowOf(vehicles).getNextStartedActivity();
		tree.windowFocusChanged(false);
		tree.pause().stop().destroy();
		ZHMonitorActivity monitor = Host.open(ZHMonitorActivity.class, next, screens);
		final BaiduMap map = map(monitor);
		// Markers appear only after the monitor's own server replies, so the helper returns once
		// each requested plate has its marker.
		waitFor(new Host.Condition() {
			public boolean holds() {
				for (String plate : plates) {
					if (car(map, plate) == null) {
						return false;
					}
				}
				return true;
			}
		});
		return monitor;
	}
}
