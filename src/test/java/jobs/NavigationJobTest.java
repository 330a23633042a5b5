/*
 * Checks the navigation screen reached from a company user's vehicle tree, with external storage
 * reported mounted and a GPS fix set before each test. tracking opens the tree through
 * Host.vehicles, uses a car row's more menu and returns the intent its tracking item starts. Each
 * test opens the navigation screen from that intent and watches what it starts, toasts or shows.
 * Screens and services opened go into the two lists and are closed after each test.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.activity.menu.zh.BNDemoGuideActivity;
import com.activity.menu.zh.BNDemoMainActivity;
import com.caldatix.activity.VehiclesActivity;
import com.galravio.vm.jiuyun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Navigation from this device to a car, started from the tree's "tracking". */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobTest {

	/**
	 * The Robolectric application, whose location manager receives the fix and whose strings give
	 * the expected toast.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.12908);
		here.setLongitude(113.26436);
		here.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Every test starts with this fix at 23.12908, 113.26436; the guidance test expects these
		// coordinates in its start text, and the no-fix test clears it.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@After
	public void close() {
		Host.closeAll(screens, services);
	}

	@Test
	public void trackingACarPlansFromTheDeviceAndOpensGuidance() throws Exception {
		final BNDemoMainActivity navigation = Host.open(BNDemoMainActivity.class, tracking("粤A10001"), screens);
		final Intent[] next = new Intent[1];
		// Guidance is started only after a route is planned, so the next started activity is
		// polled, and the one-element array lets the anonymous condition hand the intent out.
		Host.until(new Host.Condition() {
			public boolean holds() {
				next[0] = shadowOf(navigation).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertTrue("the planning screen stays open", navigation.isFinishing());
		// Guidance is opened from the planner's own intent, so its start and car text come from
		// what planning passed on.
		BNDemoGuideActivity guide = Host.open(BNDemoGuideActivity.class, next[0], screens);
		String start = Host.text(guide, R.id.activity_bndemo_guide_textview_start);
		assertTrue(start, start.contains("113.26436") && start.contains("23.12908"));
		assertEquals("车辆:10001", Host.text(guide, R.id.activity_bndemo_guide_textview_car));

		Host.click(guide.findViewById(R.id.activity_bndemo_guide_imageview_back));
		assertTrue(guide.isFinishing());
	}

	/** No screen offers a plate that is not the user's; the tree's intent is given one. */
	@Test
	public void aPlateNotOfTheUsersCarsShowsNoCar() throws Exception {
		Intent intent = tracking("粤A10001");
		// The plate extra is replaced after the tree built the intent, giving a plate that no
		// screen would offer.
		intent.putExtra("plate", "粤A99999");
		BNDemoMainActivity navigation = Host.open(BNDemoMainActivity.class, intent, screens);
		assertEquals(app.getString(R.string.no_car), ShadowToast.getTextOfLatestToast());
		// No ProgressDialog among all the dialogs shown means planning never started.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse("a route is being planned", dialog instanceof ProgressDialog);
		}
		assertNull(shadowOf(navigation).getNextStartedActivity());
		assertFalse(navigation.isFinishing());
	}

	/** Without a location fix no route is planned: after a minute the wait ends with the failure. */
	@Test
	public void withoutALocationFixTheWaitEndsAfterAMinute() throws Exception {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Clears the fix set in device, so planning has no start point.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		BNDemoMainActivity navigation = Host.open(BNDemoMainActivity.class, tracking("粤A10001"), screens);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		// Advances the main looper clock by sixty seconds, letting the screen's timeout fire
		// without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("路径规划失败", ShadowToast.getTextOfLatestToast());
		assertFalse(wait.isShowing());
		assertNull(shadowOf(navigation).getNextStartedActivity());
	}

	// ---- helpers

	/** A company user's tree: a car row's "more", then "tracking"; the intent it starts. */
	private Intent tracking(String plate) throws Exception {
		// Host.vehicles opens the tree from the company login and is given both lists, so close
		// tears its screens and services down.
		VehiclesActivity vehicles = Host.vehicles(Host.login("gdfleet", "fleet888", true), screens, services);
		Host.click(Host.row(vehicles, plate).findViewById(R.id.iv_more));
		View menu = Host.latestPopup().getContentView();
		Host.click(menu.findViewById(R.id.textViewVehicle_tracking));
		// The intent the tracking item started, used by each test to open the navigation screen.
		return shadowOf(vehicles).getNextStartedActivity();
	}
}
