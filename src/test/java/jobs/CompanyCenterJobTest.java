/*
 * Drives the simple monitor, reached by tracking one ticked car after a company login, and the
 * settings screen it links to. The tests check the monitor's history menu and links. They check
 * that the alarm-notify switch writes its state to Preferences and stops or resumes push, and that
 * the state survives a parcelled restore. They also check that a resized SwitchView draws nothing
 * below its new track. Started screens are read with next(), and all controllers go into screens
 * and services for the @After cleanup.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.activity.menu.zh.ZHMonitorActivity;
import com.caldatix.activity.CompanyCenterActivity;
import com.caldatix.activity.MonitorActivity;
import com.caldatix.activity.VehiclesActivity;
import com.caldatix.data.Preferences;
import com.caldatix.widget.SwitchView;
import com.galravio.vm.jiuyun.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The simple monitor (track in the default English locale) and its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class CompanyCenterJobTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	@After
	public void close() {
		Host.closeAll(screens, services);
	}

	@Test
	public void simpleMonitorShowsItsHistoryMenuAndLinksToBothScreens() throws Exception {
		MonitorActivity monitor = monitor();
		assertNotNull(monitor.findViewById(R.id.activity_v2_monitor_mapview));

		Host.click(monitor.findViewById(R.id.activity_v2_monitor_textview_notes));
		PopupWindow history = Host.latestPopup();
		assertTrue(history.isShowing());
		String menu = Host.texts(history.getContentView());
		assertTrue(menu, menu.contains(app.getString(R.string.monitor_pathnotes)));
		assertTrue(menu, menu.contains(app.getString(R.string.monitor_alarmnotes)));
		history.dismiss();

		Host.click(monitor.findViewById(R.id.activity_v2_monitor_textview_guider));
		// next() takes the oldest intent the monitor started and removes it, so each click is
		// matched to the screen it launched.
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
		// The version line must end with the installed version name, read from the package
		// manager.
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		String shown = ((TextView) center.findViewById(R.id.activity_v2_companycenter_textview_version)).getText().toString();
		assertTrue(shown, shown.endsWith(version));
		// There is no stored AlarmNotify value, yet the switch starts on: a missing value counts
		// as on.
		assertNull(Preferences.getInstance(app).getValuesByKey("AlarmNotify"));
		assertTrue(switchView(center).isOpened());

		tap(switchView(center));
		assertFalse(switchView(center).isOpened());
		// The stored value is the string "false", and push is stopped along with it.
		assertEquals("false", Preferences.getInstance(app).getValuesByKey("AlarmNotify"));
		assertTrue(JPushInterface.isPushStopped(app));
		Host.click(center.findViewById(R.id.activity_v2_companycenter_imageview_back));
		assertTrue(center.isFinishing());

		// A fresh settings screen shows the switch off, as stored.
		center = center(monitor);
		assertFalse(switchView(center).isOpened());
		tap(switchView(center));
		assertTrue(switchView(center).isOpened());
		assertEquals("true", Preferences.getInstance(app).getValuesByKey("AlarmNotify"));
		assertFalse(JPushInterface.isPushStopped(app));

		// Yet another screen shows it on again, so the stored "true" is read back as well.
		assertTrue(switchView(center(monitor)).isOpened());
	}

	/** The settings screen rebuilt from its saved state once parcelled, as after the process was killed. */
	@Test
	public void theSettingsScreenComesBackFromItsParcelledState() throws Exception {
		tap(switchView(center(monitor())));
		// The controller of the settings screen just tapped, the last one center() added.
		ActivityController<?> center = screens.get(screens.size() - 1);
		Bundle saved = new Bundle();
		center.saveInstanceState(saved);
		// Writing the bundle to a Parcel and reading it back keeps only what can be parcelled, as
		// on a restore after the process was killed. setDataPosition(0) rewinds the parcel before
		// it is read.
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ActivityController<CompanyCenterActivity> again = Robolectric.buildActivity(CompanyCenterActivity.class,
				center.getIntent()).setup(parcel.readBundle(app.getClassLoader()));
		screens.add(again);
		// The rebuilt screen shows the switch off, as it was tapped before saving.
		assertFalse(switchView(again.get()).isOpened());
	}

	/** A switch laid out again at half its size draws nothing below its new track. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aSwitchResizedSmallerDrawsOnlyItsNewTrack() {
		SwitchView view = new SwitchView(app);
		// First laid out at 200 by 130, then at half that, so drawing still sized for the first
		// layout would reach past the second.
		view.layout(0, 0, 200, 130);
		view.layout(0, 0, 100, 65);
		Bitmap bitmap = Bitmap.createBitmap(100, 65, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Pixel (90, 62) lies near the bottom-right corner of the 100 by 65 bitmap and must stay
		// fully transparent (0).
		assertEquals(0, bitmap.getPixel(90, 62));
	}

	// ---- helpers

	/** Company login, one car ticked, track: the simple monitor in a non-Chinese locale. */
	private MonitorActivity monitor() throws Exception {
		VehiclesActivity vehicles = Host.vehicles(Host.login("gdfleet", "fleet888", true), screens, services);
		// Ticks that car's checkbox so track has one car to follow.
		Host.click(Host.row(vehicles, "粤A10001").findViewById(R.id.item_vehicle_list_checkbox));
		Host.click(vehicles.findViewById(R.id.activity_v2_vehicles_textview_track));
		return Host.open(MonitorActivity.class, next(vehicles), screens);
	}

	private CompanyCenterActivity center(MonitorActivity monitor) throws Exception {
		Host.click(monitor.findViewById(R.id.activity_v2_monitor_textview_center));
		return Host.open(CompanyCenterActivity.class, next(monitor), screens);
	}

	private static SwitchView switchView(Activity center) {
		return (SwitchView) center.findViewById(R.id.activity_v2_companycenter_switchview);
	}

	/** A finger's tap on the switch. */
	private static void tap(View view) {
		// Down at time 0 and up at time 50 on the same point (10, 10): a short press with no
		// movement, not a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Host.idle runs what the touch posted before the caller checks the switch.
		Host.idle();
	}

	private static Intent next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return intent;
	}
}
