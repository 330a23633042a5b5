/*
 * Checks the street screen started from the monitor's street button for three cars: one whose
 * panorama loads, one with no panorama nearby, and one whose panorama name holds quotes. street
 * logs a company user in, ticks and tracks one plate, clicks the monitor's street button until it
 * starts a screen, and opens that screen. The tests then watch the screen's wait popup and the web
 * view's last loaded URL. Screens and services opened go into the two lists and are closed after
 * each test.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.menu.zh.ZHMonitorActivity;
import com.caldatix.activity.StreetActivity;
import com.caldatix.activity.VehiclesActivity;
import com.galravio.data.DataKey;
import com.galravio.vm.jiuyun.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Street view of the monitor's current car. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+zh")
public class StreetJobTest {

	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	@After
	public void close() {
		// Runs after every test, so the tree, monitor and street screens and their services do not
		// outlive it.
		Host.closeAll(screens, services);
	}

	@Test
	public void streetButtonLoadsThePanoramaNearTheCar() throws Exception {
		final StreetActivity street = street("粤A10001");
		final WebView webView = (WebView) street.findViewById(R.id.activity_street_webview);
		// The URL is loaded once the server's panorama answer arrives, so it is waited for.
		Host.until(new Host.Condition() {
			public boolean holds() {
				return shadowOf(webView).getLastLoadedUrl() != null;
			}
		});
		String url = shadowOf(webView).getLastLoadedUrl();
		assertNotNull("no panorama page loaded", url);
		// The URL must point at the map server's street view with the panorama id the server gives
		// for this car.
		assertTrue(url, url.startsWith("http://" + DataKey.mapServer
				+ "/uri/v1/streetview?pano=10011501120802180635300&"));
		// The wait popup must be closed once the page is loaded.
		assertFalse("the wait is still shown", street.getPopwindow().isShowing());
	}

	@Test
	public void aCarFarFromEveryPanoramaShowsTheServersMessage() throws Exception {
		final StreetActivity street = street("粤A10002");
		final String[] shown = new String[1];
		Host.until(new Host.Condition() {
			public boolean holds() {
				PopupWindow popup = street.getPopwindow();
				TextView remind = (TextView) popup.getContentView().findViewById(R.id.layout_loading_textview_remind);
				// The text is captured only while the popup shows, so the wait ends once the
				// showing popup carries a message.
				shown[0] = popup.isShowing() ? remind.getText().toString() : "";
				return shown[0].length() > 0;
			}
		});
		assertEquals("半径200米内没有街景", shown[0]);
		WebView webView = (WebView) street.findViewById(R.id.activity_street_webview);
		// No page is loaded when the server sends a message instead of a panorama.
		assertNull(shadowOf(webView).getLastLoadedUrl());
	}

	/** 粤B20005's panorama has a name in quotes, which the answer sends escaped. */
	@Test
	@Config(qualifiers = "+h2400dp")
	public void aPanoramaNamedInQuotesEndsTheWait() throws Exception {
		final StreetActivity street = street("粤B20005");
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				// Each check advances the main looper by a second, so delayed work on the screen
				// runs between checks.
				shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
				return !street.getPopwindow().isShowing();
			}
		}));
		// The wait ends without the screen finishing and without loading any page.
		assertFalse(street.isFinishing());
		assertNull(shadowOf((WebView) street.findViewById(R.id.activity_street_webview)).getLastLoadedUrl());
	}

	// ---- helpers

	/**
	 * A company user ticks one car in the tree, tracks it and presses the monitor's street button
	 * once the car is shown; opens the street screen it starts.
	 */
	private StreetActivity street(String plate) throws Exception {
		VehiclesActivity vehicles = Host.vehicles(Host.login("gdfleet", "fleet888", true), screens, services);
		// Only this one plate is ticked, so the monitor's current car is the one whose street view
		// is asked for.
		Host.click(Host.row(vehicles, plate).findViewById(R.id.item_vehicle_list_checkbox));
		Host.click(vehicles.findViewById(R.id.activity_v2_vehicles_textview_track));
		final Activity monitor = Host.open(ZHMonitorActivity.class, shadowOf(vehicles).getNextStartedActivity(), screens);
		final View button = monitor.findViewById(R.id.img_street_btn);
		final Intent[] next = new Intent[1];
		// The button is clicked again on each check, since clicks before the car is shown start
		// nothing, and the loop stops at the first started intent.
		Host.until(new Host.Condition() {
			public boolean holds() {
				button.performClick();
				next[0] = shadowOf(monitor).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return Host.open(StreetActivity.class, next[0], screens);
	}
}
