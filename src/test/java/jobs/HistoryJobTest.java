/*
 * Drives the history track query, opened from a car's more popup in the vehicle tree, and the path
 * playback a result row opens. Tests pick a start and end on the date popup's wheel picker, then
 * search. They check the rows, the refusal of bad ranges and plates, and that loading ends on
 * failure. They also check the path overlays on the map and the timed moves of the car marker.
 * AlarmQueryJobTest also uses the static helpers range, custom, pick, search and vehicles, so
 * changing them affects both classes.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.menu.HistoryActivity;
import com.activity.menu.zh.ZHPathActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.caldatix.activity.VehiclesActivity;
import com.galravio.application.TSApplication;
import com.galravio.data.DataKey;
import com.galravio.datepicker.DatePickerPopWindow;
import com.galravio.tools.DateManager;
import com.galravio.vm.jiuyun.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The history track query, reached from the vehicle tree's "more" popup, and its playback. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {

	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@After
	public void close() {
		Host.closeAll(screens, services);
	}

	@Test
	public void aRangeWithPointsAddsOneRowAndTheSameQueryAgainIsRefused() throws Exception {
		HistoryActivity history = history();
		PopupWindow date = Host.latestPopup();
		// first focus opens the date popup; "custom" opens the wheel picker seeded with the start (today 00:00)
		assertTrue(date.isShowing());
		DatePickerPopWindow picker = custom(date);
		// The wheels must show today's date at hour 0, compared with a DateManager built now.
		DateManager today = new DateManager();
		assertEquals(Integer.parseInt(today.getNormalDateYear()), wheel(picker, R.id.popwindow_datepicker_year));
		assertEquals(Integer.parseInt(today.getNormalDateMonth()), wheel(picker, R.id.popwindow_datepicker_month));
		assertEquals(Integer.parseInt(today.getNormalDateDay()), wheel(picker, R.id.popwindow_datepicker_day));
		assertEquals(0, wheel(picker, R.id.popwindow_datepicker_hour));

		ListView list = query(history, date, picker);
		View row = list.getChildAt(0);
		assertEquals("粤A10001", Host.text(row, R.id.item_history_plate));
		// The start minute is shown with seconds 00 and the end minute with seconds 59, so 08:50
		// becomes 08:50:59 and the end covers that whole minute.
		assertEquals(history.getString(R.string.rd_starttime) + " : 2024-05-20 08:00:00", Host.text(row, R.id.item_history_start));
		assertEquals(history.getString(R.string.rd_endtime) + " : 2024-05-20 08:50:59", Host.text(row, R.id.item_history_end));

		// the same plate and range again: refused, the list keeps its one row
		ShadowToast.reset();
		// The date icon reopens the same date popup, still holding the earlier range.
		Host.click(history.findViewById(R.id.activity_history_imageview_date));
		assertTrue(date.isShowing());
		search(date);
		assertEquals(history.getString(R.string.rd_havegot), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void rangesOverThreeDaysOrNotAfterTheStartAreRefusedAndARangeWithoutPointsFails() throws Exception {
		HistoryActivity history = history();
		PopupWindow date = Host.latestPopup();
		DatePickerPopWindow picker = custom(date);
		// The popup's OK text doubles as the check: it reads check_date while the range is refused
		// and btn_ok once the range is valid.
		TextView ok = (TextView) date.getContentView().findViewById(R.id.layout_date_textview_ok);
		String refused = history.getString(R.string.check_date);

		// a start in 2024 against today's end is more than 3 days
		pick(picker, "2024-05-21 08:00");
		assertEquals(refused, ok.getText().toString());
		// an end before the start
		date.getContentView().findViewById(R.id.editTextTimeEnd).requestFocus();
		pick(picker, "2024-05-21 07:00");
		assertEquals(refused, ok.getText().toString());
		// Clicking OK while refused leaves the popup open.
		Host.click(ok);
		assertTrue(date.isShowing());

		// a valid range in which the car has no points: the failure message, no row
		pick(picker, "2024-05-21 08:59");
		assertEquals(history.getString(R.string.btn_ok), ok.getText().toString());
		ShadowToast.reset();
		search(date);
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}));
		// A valid range without points shows query_failed.
		assertEquals(history.getString(R.string.query_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) history.findViewById(R.id.activity_history_listview)).getAdapter().getCount());
	}

	@Test
	public void cleanEmptiesTheListAndAnEmptyOrUnknownPlateIsRefused() throws Exception {
		HistoryActivity history = history();
		PopupWindow date = Host.latestPopup();
		ListView list = query(history, date, custom(date));
		Host.click(history.findViewById(R.id.activity_history_textview_clean));
		assertEquals(0, list.getAdapter().getCount());

		TextView plate = (TextView) history.findViewById(R.id.activity_history_autotext_plate);
		// Pairs of plate text and the toast wanted: an empty field gives please_input_car, a plate
		// of no car gives no_car.
		String[][] refused = {{"", history.getString(R.string.please_input_car)},
				{"粤A99999", history.getString(R.string.no_car)}};
		for (String[] each : refused) {
			plate.setText(each[0]);
			ShadowToast.reset();
			Host.click(history.findViewById(R.id.activity_history_imageview_search));
			assertEquals(each[1], ShadowToast.getTextOfLatestToast());
		}
		// Neither refusal adds a row.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void anEmptyOrUnknownPlateOrNoServerEndsTheLoadingOfTheDatePopupsSearch() throws Exception {
		HistoryActivity history = history();
		PopupWindow date = Host.latestPopup();
		TextView plate = (TextView) history.findViewById(R.id.activity_history_autotext_plate);
		// With an empty or unknown plate, the popup's search must leave no loading popup showing;
		// the date icon then reopens the date popup for the next pass.
		for (String each : new String[] {"", "粤A99999"}) {
			plate.setText(each);
			search(date);
			assertFalse(Host.latestPopup().isShowing());
			Host.click(history.findViewById(R.id.activity_history_imageview_date));
		}
		plate.setText("粤A10001");
		((TSApplication) history.getApplication()).objectUser.put("server", "127.0.0.1:1");
		search(date);
		final PopupWindow loading = Host.latestPopup();
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				return !loading.isShowing();
			}
		}));
	}

	/** The data file's track of 粤A10001 from 08:00 to 08:50 on 2024-05-20: lat, lng, time, speed, mileage. */
	private static final String[][] TRACK = {
			{"23.125310", "113.281450", "2024-05-20 08:00:00", "0", "12820.1"},
			{"23.127880", "113.290560", "2024-05-20 08:10:00", "38", "12821.3"},
			{"23.129450", "113.300120", "2024-05-20 08:20:00", "52", "12822.9"},
			{"23.130870", "113.309840", "2024-05-20 08:30:00", "47", "12824.4"},
			{"23.131760", "113.318730", "2024-05-20 08:40:00", "41", "12825.8"},
			{"23.132010", "113.322150", "2024-05-20 08:50:00", "0", "12826.2"}};

	@Test
	public void aRowShowsItsPathAndPlayMovesTheCarAlongItsPoints() throws Exception {
		HistoryActivity history = history();
		PopupWindow date = Host.latestPopup();
		Host.click(query(history, date, custom(date)).getChildAt(0));
		Intent next = shadowOf(history).getNextStartedActivity();
		// The path extra is plate, start and end joined with no separator, the end already
		// carrying seconds 59.
		assertEquals("粤A100012024-05-20 08:00:002024-05-20 08:50:59", next.getStringExtra(DataKey.Activity_Path));
		ZHPathActivity path = Host.open(ZHPathActivity.class, next, screens);
		// Waits for three overlays, in order: the path polyline, then the start and end markers,
		// which the casts below rely on.
		final BaiduMap map = ((MapView) path.findViewById(R.id.bmapView)).getMap();
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				return map.getOverlays().size() == 3;
			}
		}));

		// the whole path (map coordinates: the data's GCJ-02 points moved to BD-09) with start and end marks
		List<LatLng> points = ((Polyline) map.getOverlays().get(0)).getPoints();
		assertEquals(TRACK.length, points.size());
		for (int i = 0; i < TRACK.length; i++) {
			// Each point is shifted by about +0.006 in latitude and +0.0065 in longitude, within
			// 0.001. Latitude 23.125310 is expected near 23.131310.
			assertEquals(Double.parseDouble(TRACK[i][0]) + 0.006, points.get(i).latitude, 0.001);
			assertEquals(Double.parseDouble(TRACK[i][1]) + 0.0065, points.get(i).longitude, 0.001);
		}
		Marker go = (Marker) map.getOverlays().get(1);
		Marker end = (Marker) map.getOverlays().get(2);
		assertEquals(R.drawable.ic_mark_go, go.getIcon().getResourceId());
		assertEquals(points.get(0), go.getPosition());
		assertEquals(R.drawable.ic_mark_end, end.getIcon().getResourceId());
		assertEquals(points.get(TRACK.length - 1), end.getPosition());

		// play: every 800 ms the car moves to the next point, the panel showing that point
		View panel = path.findViewById(R.id.activity_path_layout_state);
		// The state panel stays hidden until play is pressed.
		assertEquals(View.INVISIBLE, panel.getVisibility());
		Host.click(path.findViewById(R.id.activity_path_imageview_play));
		for (int i = 0; i < TRACK.length; i++) {
			// Point 0 is checked 10 ms after play and each later point 800 ms after the one
			// before. idleFor advances the main looper's clock by that much, so point 3 is checked
			// at 10 + 3 × 800 = 2410 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 10 : 800));
			Marker car = car(map);
			// The car marker and the map's centre both sit on the current point.
			assertEquals(points.get(i), car.getPosition());
			assertEquals(points.get(i), map.getMapStatus().target);
			assertEquals(View.VISIBLE, panel.getVisibility());
			assertEquals(TRACK[i][2], Host.text(panel, R.id.activity_path_textview_time));
			assertEquals(TRACK[i][3] + "KM/H", Host.text(panel, R.id.activity_path_textview_speed));
			assertEquals(TRACK[i][4] + "KM", Host.text(panel, R.id.activity_path_textview_mile));
		}
		// past the last point the playing stops
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		// Past the last point the panel hides again, and the car stays on the end point.
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertEquals(points.get(TRACK.length - 1), car(map).getPosition());
	}

	@Test
	public void leavingThePlaybackWithinItsFirstSecondEndsIt() throws Exception {
		HistoryActivity history = history();
		PopupWindow date = Host.latestPopup();
		Host.click(query(history, date, custom(date)).getChildAt(0));
		// Built directly rather than through Host.open, so the test can pause, stop and destroy
		// the controller by hand.
		ActivityController<ZHPathActivity> path = Robolectric.buildActivity(ZHPathActivity.class,
				shadowOf(history).getNextStartedActivity()).setup();
		path.get().onBackPressed();
		path.pause().stop().destroy();
		// Sleeps 1200 ms of real time, past the first second, then runs the main looper's queued
		// work before checking that the screen is finishing.
		Thread.sleep(1200);
		Host.idle();
		assertTrue(path.get().isFinishing());
	}

	/** The one marker left on the map while playing: the car. */
	private static Marker car(BaiduMap map) {
		// Fails on a second marker, so the start and end markers must be gone while playing.
		Marker car = null;
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof Marker) {
				assertNull(car);
				car = (Marker) overlay;
			}
		}
		assertNotNull(car);
		return car;
	}

	/** 粤A10001 from 08:00 to 08:50 on 2024-05-20 searched: the list, once it shows one row. */
	private static ListView query(HistoryActivity history, PopupWindow date, DatePickerPopWindow picker)
			throws InterruptedException {
		range(date, picker, "2024-05-20 08:00", "2024-05-20 08:50");
		search(date);
		final ListView list = (ListView) history.findViewById(R.id.activity_history_listview);
		// Waits for one laid-out row, not just one adapter item.
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				return list.getChildCount() == 1;
			}
		}));
		return list;
	}

	/** Company login, the tree loaded, the car's "more" popup → history: the history screen. */
	private HistoryActivity history() throws Exception {
		VehiclesActivity vehicles = vehicles(screens, services);
		// iv_more on the car's row opens the more popup; its textViewVehicle_braking_state entry
		// is the one that starts the history screen.
		Host.click(Host.row(vehicles, "粤A10001").findViewById(R.id.iv_more));
		Host.click(Host.latestPopup().getContentView().findViewById(R.id.textViewVehicle_braking_state));
		Intent next = shadowOf(vehicles).getNextStartedActivity();
		assertEquals("粤A10001", next.getStringExtra("plate"));
		return Host.open(HistoryActivity.class, next, screens);
	}

	/** The date popup's "custom" entry: the wheel picker it opens. */
	static DatePickerPopWindow custom(PopupWindow date) {
		((Spinner) date.getContentView().findViewById(R.id.layout_date_spinner)).setSelection(2);
		Host.idle();
		return (DatePickerPopWindow) Host.latestPopup();
	}

	/** Start and end picked with the wheel picker; the popup's button then reads OK. */
	static void range(PopupWindow date, DatePickerPopWindow picker, String start, String end) {
		View content = date.getContentView();
		// The focused field decides which one the picker's OK writes: start first, then end.
		content.findViewById(R.id.editTextTimeStart).requestFocus();
		pick(picker, start);
		content.findViewById(R.id.editTextTimeEnd).requestFocus();
		pick(picker, end);
		// The fields hold exactly the text picked, to the minute and without seconds.
		assertEquals(start, ((EditText) content.findViewById(R.id.editTextTimeStart)).getText().toString());
		assertEquals(end, ((EditText) content.findViewById(R.id.editTextTimeEnd)).getText().toString());
		assertEquals(content.getContext().getString(R.string.btn_ok),
				((TextView) content.findViewById(R.id.layout_date_textview_ok)).getText().toString());
	}

	/** "yyyy-MM-dd HH:mm" turned on the wheels, then the picker's OK. */
	static void pick(DatePickerPopWindow picker, String date) {
		// Fixed positions in "yyyy-MM-dd HH:mm": year 0–4, month 5–7, day 8–10, hour 11–13, minute
		// 14–16. Each part is parsed as an int, so "08" sets the wheel to 8.
		setWheel(picker, R.id.popwindow_datepicker_year, date.substring(0, 4));
		setWheel(picker, R.id.popwindow_datepicker_month, date.substring(5, 7));
		setWheel(picker, R.id.popwindow_datepicker_day, date.substring(8, 10));
		setWheel(picker, R.id.popwindow_datepicker_hour, date.substring(11, 13));
		setWheel(picker, R.id.popwindow_datepicker_minute, date.substring(14, 16));
		// The picker's own OK copies the wheels into the focused field.
		picker.getContentView().findViewById(R.id.popwindow_datepicker_ok).performClick();
		Host.idle();
	}

	/** The date popup's OK; the search follows a second later (real time: the app drops quick clicks). */
	static void search(PopupWindow date) throws InterruptedException {
		// Two real-time pauses of 550 ms, each just over a 500 ms gap such as ClickFilter's
		// INTERVAL. They keep the OK click, and any click after this helper, from landing within
		// half a second of the click before.
		Thread.sleep(550);
		date.getContentView().findViewById(R.id.layout_date_textview_ok).performClick();
		Thread.sleep(550);
		// Advances the main looper by one second so the search that follows the OK runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void setWheel(DatePickerPopWindow picker, int id, String value) {
		((NumberPicker) picker.getContentView().findViewById(id)).setValue(Integer.parseInt(value));
	}

	private static int wheel(DatePickerPopWindow picker, int id) {
		return ((NumberPicker) picker.getContentView().findViewById(id)).getValue();
	}

	/** Company login and the vehicle screen it opens, with its tree and the ChatServer Uid/Token loaded. */
	static VehiclesActivity vehicles(List<ActivityController<?>> screens, List<ServiceController<?>> services)
			throws Exception {
		// Returns once the tree list shows more than five rows and alarmMap holds a Token, which
		// callers need before they query.
		final VehiclesActivity vehicles = Host.vehicles(Host.login("gdfleet", "fleet888", true), screens, services);
		final TSApplication app = (TSApplication) vehicles.getApplication();
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				ListView tree = (ListView) vehicles.findViewById(R.id.fragment_list_listview);
				return tree != null && tree.getChildCount() > 5 && app.alarmMap.get("Token") != null;
			}
		}));
		return vehicles;
	}
}
