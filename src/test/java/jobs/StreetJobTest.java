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
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.menu.zh.ZHMonitorActivity;
import com.caldatix.activity.StreetActivity;
import com.caldatix.activity.VehiclesActivity;
import com.galravio.data.DataKey;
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** J9: street view of the monitor's current car. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+zh")
public class StreetJobTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	@After
	public void close() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).pause().stop().destroy();
		}
		for (ServiceController<?> service : services) {
			service.destroy();
		}
		Host.idle();
	}

	@Test
	public void streetButtonLoadsThePanoramaNearTheCar() throws Exception {
		final StreetActivity street = street("粤A10001");
		final WebView webView = (WebView) street.findViewById(R.id.activity_street_webview);
		Host.until(new Host.Condition() {
			public boolean holds() {
				return shadowOf(webView).getLastLoadedUrl() != null;
			}
		});
		String url = shadowOf(webView).getLastLoadedUrl();
		assertNotNull("no panorama page loaded", url);
		assertTrue(url, url.startsWith("http://" + DataKey.mapServer
				+ "/uri/v1/streetview?pano=10011501120802180635300&"));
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
				shown[0] = popup.isShowing() ? remind.getText().toString() : "";
				return shown[0].length() > 0;
			}
		});
		assertEquals("半径200米内没有街景", shown[0]);
		WebView webView = (WebView) street.findViewById(R.id.activity_street_webview);
		assertNull(shadowOf(webView).getLastLoadedUrl());
	}

	// ---- helpers

	/** Opens a screen the app started, with the services Android would bind to it. */
	private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		if (services.isEmpty()) {
			bind(CarOnLineService.class, Robolectric.buildService(CarOnLineService.class).create());
			bind(AlarmService.class, Robolectric.buildService(AlarmService.class).create());
		}
		ActivityController<T> controller = Host.open(type, intent);
		screens.add(controller);
		return controller.get();
	}

	private void bind(Class<?> type, ServiceController<? extends android.app.Service> service) {
		services.add(service);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
				new ComponentName(app, type), service.get().onBind(null));
	}

	/**
	 * A company user ticks one car in the tree, tracks it and presses the monitor's street button
	 * once the car is shown; opens the street screen it starts.
	 */
	private StreetActivity street(String plate) throws Exception {
		VehiclesActivity vehicles = open(VehiclesActivity.class, Host.login("gdfleet", "fleet888", true));
		Host.click(row(vehicles, plate).findViewById(R.id.item_vehicle_list_checkbox));
		Host.click(vehicles.findViewById(R.id.activity_v2_vehicles_textview_track));
		final Activity monitor = open(ZHMonitorActivity.class, shadowOf(vehicles).getNextStartedActivity());
		final View button = monitor.findViewById(R.id.img_street_btn);
		final Intent[] next = new Intent[1];
		Host.until(new Host.Condition() {
			public boolean holds() {
				button.performClick();
				next[0] = shadowOf(monitor).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return open(StreetActivity.class, next[0]);
	}

	/** The tree row of a plate, once the list shows it. */
	private static View row(VehiclesActivity vehicles, final String plate) throws Exception {
		final ListView list = (ListView) vehicles.findViewById(R.id.fragment_list_listview);
		final View[] row = new View[1];
		Host.Condition shown = new Host.Condition() {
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
		};
		// The tree's load can take more than one wait on a busy machine.
		if (!Host.until(shown)) {
			Host.until(shown);
		}
		assertNotNull("no row " + plate, row[0]);
		return row[0];
	}
}
