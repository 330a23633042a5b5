/*
 * Drives the car-alarm query screen under Robolectric. Each test logs in as the company, waits for
 * the tree and the ChatServer token through HistoryJobTest.vehicles, then opens CarAlarmActivity
 * for one plate. Ranges are picked and searched with HistoryJobTest's range and search helpers.
 * Rows are read from the list once Host.until sees the count wanted. Every controller goes into
 * screens or services so the @After method can close them before the next test.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.menu.CarAlarmActivity;
import com.caldatix.activity.VehiclesActivity;
import com.galravio.application.TSApplication;
import com.galravio.vm.jiuyun.R;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Alarms of a car or a group in a date range, from the ChatServer. */
@RunWith(RobolectricTestRunner.class)
public class AlarmQueryJobTest {

	/**
	 * Every service and activity controller a test starts is added here, including those started
	 * through HistoryJobTest.vehicles and Host, so close() can end them all.
	 */
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@After
	public void close() {
		Host.closeAll(screens, services);
	}

	@Test
	public void aCarListsItsAlarmsInsideTheRangeAndAGroupItsCarsAlarms() throws Exception {
		CarAlarmActivity alarms = alarms("粤A10003");
		PopupWindow date = Host.latestPopup();
		assertTrue(date.isShowing());
		HistoryJobTest.range(date, HistoryJobTest.custom(date), "2024-05-20 08:00", "2024-05-20 09:00");
		HistoryJobTest.search(date);
		// 7001 at 08:35:12; 7003 (10:05:40) lies outside
		ListView list = (ListView) alarms.findViewById(R.id.activity_history_listview);
		assertTrue(Host.until(rows(list, 1)));
		assertRow(list.getChildAt(0), "粤A10003", "2024-05-20 08:35:12", "0", "终端主电源欠压");

		// the group, picked from the plate field's suggestions: the alarms of its cars and its subgroup's
		AutoCompleteTextView plate = (AutoCompleteTextView) alarms.findViewById(R.id.activity_history_autotext_plate);
		// Only part of the group's name is typed; only one suggestion should hold it, which the
		// count of one below checks.
		plate.setText("广州");
		// the suggestions: the group holding the typed text (typing opens them on a device; under the
		// test host the screen's window reports itself not visible, so they are opened here)
		plate.showDropDown();
		ListPopupWindow suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
		ListView shown = suggestions.getListView();
		// Host.idle lets the suggestion list be laid out before its count and first child are
		// read.
		Host.idle();
		assertEquals(1, shown.getCount());
		// More than half a second since the previous click, so this pick is not dropped as a
		// too-quick click.
		Thread.sleep(550);
		shown.performItemClick(shown.getChildAt(0), 0, 0);
		// Picking the suggestion fills the field with the group name plus the car_group text and
		// starts the search itself. No search click follows, yet two rows arrive, ordered by time.
		assertEquals("广州车队" + alarms.getString(R.string.car_group), plate.getText().toString());
		assertTrue(Host.until(rows(list, 2)));
		assertRow(list.getChildAt(0), "粤A10001", "2024-05-20 08:22:05", "86", "超速报警");
		assertRow(list.getChildAt(1), "粤A10003", "2024-05-20 08:35:12", "0", "终端主电源欠压");
	}

	@Test
	public void aRangeWithoutAlarmsSaysSo() throws Exception {
		CarAlarmActivity alarms = alarms("粤A10001");
		PopupWindow date = Host.latestPopup();
		HistoryJobTest.range(date, HistoryJobTest.custom(date), "2024-05-20 09:00", "2024-05-20 23:59");
		ShadowToast.reset();
		HistoryJobTest.search(date);
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}));
		assertEquals("没有搜索到报警信息", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) alarms.findViewById(R.id.activity_history_listview)).getAdapter().getCount());
	}

	@Test
	public void theSameQueryAgainIsRefusedAndCleanEmptiesTheList() throws Exception {
		CarAlarmActivity alarms = alarms("粤A10003");
		PopupWindow date = Host.latestPopup();
		HistoryJobTest.range(date, HistoryJobTest.custom(date), "2024-05-20 08:00", "2024-05-20 09:00");
		HistoryJobTest.search(date);
		ListView list = (ListView) alarms.findViewById(R.id.activity_history_listview);
		Host.Condition oneRow = rows(list, 1);
		assertTrue(Host.until(oneRow));
		View search = alarms.findViewById(R.id.activity_history_imageview_search);
		ShadowToast.reset();
		Host.click(search);
		// The repeated plate and range are refused at once with rd_havegot, with no wait, and the
		// one row stays.
		assertEquals(alarms.getString(R.string.rd_havegot), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());

		// clean empties the list and forgets the query, so the same one runs again
		Host.click(alarms.findViewById(R.id.activity_history_textview_clean));
		assertEquals(0, list.getAdapter().getCount());
		Host.click(search);
		assertTrue(Host.until(oneRow));
	}

	@Test
	public void theListViewFollowsItsRowsAndAnUnknownPlateIsRefused() throws Exception {
		CarAlarmActivity alarms = alarms("粤A10003");
		PopupWindow date = Host.latestPopup();
		HistoryJobTest.range(date, HistoryJobTest.custom(date), "2024-05-20 08:00", "2024-05-20 09:00");
		HistoryJobTest.search(date);
		ListView list = (ListView) alarms.findViewById(R.id.activity_history_listview);
		assertTrue(Host.until(rows(list, 1)));
		// the group's search: while it runs, the list view counts the rows its adapter has (else its next layout throws)
		TextView plate = (TextView) alarms.findViewById(R.id.activity_history_autotext_plate);
		plate.setText("广州车队" + alarms.getString(R.string.car_group));
		View search = alarms.findViewById(R.id.activity_history_imageview_search);
		// Over half a second since the date popup's last click, so the search click counts.
		Thread.sleep(550);
		search.performClick();
		// Checked right after the click and again two seconds later, while the group's answer may
		// still be arriving, so a moment when the view and its adapter disagree would show.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		Thread.sleep(2000);
		assertEquals(list.getAdapter().getCount(), list.getCount());
		assertTrue(Host.until(rows(list, 2)));

		// a plate of no car or group: refused, the rows stay
		plate.setText("粤A99999");
		ShadowToast.reset();
		Host.click(search);
		// The unknown plate is refused with no_car, and the adapter still holds the group's two
		// rows.
		assertEquals(alarms.getString(R.string.no_car), ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void anEmptyOrNoAnswerFromTheChatServerEndsTheLoading() throws Exception {
		// A local HTTP server on a port the system picks (port 0). Every answer is status 200 with
		// length -1, which makes the server send no body.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		empty.start();
		CarAlarmActivity alarms = alarms("粤A10003");
		PopupWindow date = Host.latestPopup();
		HistoryJobTest.range(date, HistoryJobTest.custom(date), "2024-05-20 08:00", "2024-05-20 09:00");
		JSONObject user = ((TSApplication) alarms.getApplication()).objectUser;
		// an empty body, then no server at all: the loading leaves the screen
		for (String server : new String[] {"127.0.0.1:" + empty.getAddress().getPort(), "127.0.0.1:1"}) {
			// The server is changed after the screen opened and takes effect on the next search.
			// The second value is port 1 on the local host, where nothing is expected to listen.
			user.put("ChatServer", server);
			HistoryJobTest.search(date);
			// The popup shown right after searching is the loading indicator; the wait ends once
			// its content is no longer attached to a window.
			final PopupWindow loading = Host.latestPopup();
			assertTrue(Host.until(new Host.Condition() {
				public boolean holds() {
					return !loading.getContentView().isAttachedToWindow();
				}
			}));
			// Reopens the date popup so the next pass can search again.
			Host.click(alarms.findViewById(R.id.activity_history_imageview_date));
		}
		empty.stop(0);
	}

	/**
	 * Counts laid-out child views rather than adapter items, so it holds only once the rows are on
	 * screen.
	 */
	private static Host.Condition rows(final ListView list, final int count) {
		return new Host.Condition() {
			public boolean holds() {
				return list.getChildCount() == count;
			}
		};
	}

	/**
	 * Each field carries its label prefix, and speed a km/h suffix: speed "0" must read "速度 :
	 * 0km/h".
	 */
	private static void assertRow(View row, String plate, String time, String speed, String alarm) {
		assertEquals("车牌 : " + plate, Host.text(row, R.id.item_car_alarm_plate));
		assertEquals("时间 : " + time, Host.text(row, R.id.item_car_alarm_time));
		assertEquals("速度 : " + speed + "km/h", Host.text(row, R.id.item_car_alarm_speed));
		assertEquals("报警 : " + alarm, Host.text(row, R.id.item_car_alarm_alarm));
	}

	/** Company login, the tree and the ChatServer Uid/Token loaded, then the monitor's alarm notes for the car. */
	private CarAlarmActivity alarms(String plate) throws Exception {
		// Returns once the tree shows over five rows and the ChatServer token is stored, so the
		// alarm screen can query at once.
		VehiclesActivity vehicles = HistoryJobTest.vehicles(screens, services);
		// as ZHMonitorActivity's alarm notes start it for its car
		Intent intent = new Intent(vehicles, CarAlarmActivity.class);
		intent.putExtra("plate", plate);
		return Host.open(CarAlarmActivity.class, intent, screens);
	}
}
