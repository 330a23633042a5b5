package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.activity.menu.zh.ZHMonitorActivity;
import com.caldatix.activity.CompanyCenterActivity;
import com.caldatix.activity.MonitorActivity;
import com.caldatix.activity.VehiclesActivity;
import com.caldatix.data.Preferences;
import com.caldatix.widget.SwitchView;
import com.galravio.service.AlarmService;
import com.galravio.service.CarOnLineService;
import com.galravio.vm.jiuyun.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** J15 and J16: the simple monitor (track in the default English locale) and its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class CompanyCenterJobTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	@After
	public void close() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).pause().stop().destroy();
		}
		for (int i = 0; i < services.size(); i++) {
			services.get(i).destroy();
		}
		Host.idle();
	}

	@Test
	public void simpleMonitorShowsItsHistoryMenuAndLinksToBothScreens() throws Exception {
		MonitorActivity monitor = monitor();
		assertNotNull(monitor.findViewById(R.id.activity_v2_monitor_mapview));

		Host.click(monitor.findViewById(R.id.activity_v2_monitor_textview_notes));
		PopupWindow history = shadowOf(app).getLatestPopupWindow();
		assertTrue(history.isShowing());
		String menu = texts(history.getContentView());
		assertTrue(menu, menu.contains(app.getString(R.string.monitor_pathnotes)));
		assertTrue(menu, menu.contains(app.getString(R.string.monitor_alarmnotes)));
		history.dismiss();

		Host.click(monitor.findViewById(R.id.activity_v2_monitor_textview_guider));
		assertEquals(ZHMonitorActivity.class.getName(), next(monitor).getComponent().getClassName());
		Host.click(monitor.findViewById(R.id.activity_v2_monitor_textview_center));
		assertEquals(CompanyCenterActivity.class.getName(), next(monitor).getComponent().getClassName());
		Host.click(monitor.findViewById(R.id.activity_v2_monitor_imageview_back));
		assertTrue(monitor.isFinishing());
	}

	@Test
	public void alarmNotifySwitchStoresItsStateAndStopsOrResumesPush() throws Exception {
		MonitorActivity monitor = monitor();
		CompanyCenterActivity center = center(monitor);
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		String shown = ((TextView) center.findViewById(R.id.activity_v2_companycenter_textview_version)).getText().toString();
		assertTrue(shown, shown.endsWith(version));
		assertNull(Preferences.getInstance(app).getValuesByKey("AlarmNotify"));
		assertTrue(switchView(center).isOpened());

		tap(switchView(center));
		assertFalse(switchView(center).isOpened());
		assertEquals("false", Preferences.getInstance(app).getValuesByKey("AlarmNotify"));
		assertTrue(JPushInterface.isPushStopped(app));
		Host.click(center.findViewById(R.id.activity_v2_companycenter_imageview_back));
		assertTrue(center.isFinishing());

		center = center(monitor);
		assertFalse(switchView(center).isOpened());
		tap(switchView(center));
		assertTrue(switchView(center).isOpened());
		assertEquals("true", Preferences.getInstance(app).getValuesByKey("AlarmNotify"));
		assertFalse(JPushInterface.isPushStopped(app));

		assertTrue(switchView(center(monitor)).isOpened());
	}

	// ---- helpers

	/** Company login, one car ticked, track: the simple monitor in a non-Chinese locale. */
	private MonitorActivity monitor() throws Exception {
		Intent next = Host.login("gdfleet", "fleet888", true);
		assertEquals(VehiclesActivity.class.getName(), next.getComponent().getClassName());
		bind(CarOnLineService.class, Robolectric.buildService(CarOnLineService.class).create());
		bind(AlarmService.class, Robolectric.buildService(AlarmService.class).create());
		VehiclesActivity vehicles = open(VehiclesActivity.class, next);
		Host.click(row(vehicles, "粤A10001").findViewById(R.id.item_vehicle_list_checkbox));
		Host.click(vehicles.findViewById(R.id.activity_v2_vehicles_textview_track));
		return open(MonitorActivity.class, next(vehicles));
	}

	private CompanyCenterActivity center(MonitorActivity monitor) throws Exception {
		Host.click(monitor.findViewById(R.id.activity_v2_monitor_textview_center));
		return open(CompanyCenterActivity.class, next(monitor));
	}

	private static SwitchView switchView(Activity center) {
		return (SwitchView) center.findViewById(R.id.activity_v2_companycenter_switchview);
	}

	/** A finger's tap on the switch. */
	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Host.idle();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Host.open(type, intent);
		screens.add(controller);
		return controller.get();
	}

	private void bind(Class<?> type, ServiceController<? extends android.app.Service> service) {
		services.add(service);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
				new ComponentName(app, type), service.get().onBind(null));
	}

	private static Intent next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return intent;
	}

	/** The tree row of a plate, once the list shows it. */
	private static View row(VehiclesActivity vehicles, final String plate) throws Exception {
		final ListView list = (ListView) vehicles.findViewById(R.id.fragment_list_listview);
		final View[] row = new View[1];
		Host.until(new Host.Condition() {
			public boolean holds() {
				for (int i = 0; list != null && i < list.getChildCount(); i++) {
					TextView text = (TextView) list.getChildAt(i).findViewById(R.id.vehicle_item_text);
					if (plate.equals(text.getText().toString())) {
						row[0] = list.getChildAt(i);
						return true;
					}
				}
				return false;
			}
		});
		assertNotNull("no row " + plate, row[0]);
		return row[0];
	}

	private static String texts(View view) {
		StringBuilder builder = new StringBuilder();
		if (view instanceof TextView) {
			builder.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				builder.append(texts(group.getChildAt(i)));
			}
		}
		return builder.toString();
	}
}
