package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldatix.activity.VehiclesActivity;
import com.galravio.activity.LoginActivity;
import com.galravio.service.AlarmService;
import com.galravio.service.CarOnLineService;
import com.galravio.vm.jiuyun.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import replacement.Servers;

/** Runs the app as a user does: from the launcher, against the replacement servers. */
public final class Host {

	public interface Condition {
		boolean holds();
	}

	private static Servers servers;

	private Host() {
	}

	/** The replacement servers (started once per sandbox), with the app's settings pointed at them. */
	public static Servers servers() throws IOException {
		if (servers == null) {
			servers = Servers.start(new File("stubs/data.json"));
		}
		servers.pointApp();
		return servers;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background threads and the main looper run until the condition holds (10 s at most). */
	public static boolean until(Condition condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.holds()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** A click as a user makes it: the app drops clicks that come too soon after the last one. */
	public static void click(View view) throws InterruptedException {
		Thread.sleep(550);
		view.performClick();
		idle();
	}

	public static ActivityController<LoginActivity> launch() {
		return Robolectric.buildActivity(LoginActivity.class).setup();
	}

	/** Logs in from the launcher and returns the intent of the screen the app opens next (null: none). */
	public static Intent login(String account, String pwd, boolean company) throws Exception {
		servers();
		final Activity login = launch().get();
		TextView button = (TextView) login.findViewById(R.id.fragment_login_textview_login);
		if (button.getText().toString().equals(login.getString(R.string.btn_login)) != company) {
			click(login.findViewById(R.id.fragment_login_check_RadioButton));
		}
		((EditText) login.findViewById(R.id.fragment_login_edittext_user)).setText(account);
		((EditText) login.findViewById(R.id.fragment_login_edittext_pwd)).setText(pwd);
		click(button);
		final Intent[] next = new Intent[1];
		until(new Condition() {
			public boolean holds() {
				next[0] = shadowOf(login).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Opens the screen of an intent the app started, with window focus as a user's screen gets it. */
	public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controller.windowFocusChanged(true);
		idle();
		return controller;
	}

	/** Opens a screen the app started (of that type) and keeps it in screens for closeAll. */
	public static <T extends Activity> T open(Class<T> type, Intent intent, List<ActivityController<?>> screens) {
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = open(type, intent);
		screens.add(controller);
		return controller.get();
	}

	/**
	 * Android's part of bindService for the app's two services: each is made and hands its binder
	 * (kept in services for closeAll).
	 */
	public static void provideServices(List<ServiceController<?>> services) {
		provide(services, CarOnLineService.class);
		provide(services, AlarmService.class);
	}

	private static <S extends Service> void provide(List<ServiceController<?>> services, Class<S> type) {
		ServiceController<S> service = Robolectric.buildService(type).create();
		services.add(service);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
				new ComponentName(app, type), service.get().onBind(null));
	}

	/** The vehicle list a company login started, opened with the services Android binds to it. */
	public static VehiclesActivity vehicles(Intent next, List<ActivityController<?>> screens,
			List<ServiceController<?>> services) {
		assertNotNull("nothing started", next);
		assertEquals(VehiclesActivity.class.getName(), next.getComponent().getClassName());
		provideServices(services);
		return open(VehiclesActivity.class, next, screens);
	}

	/**
	 * The tree row showing the text, once the list shows it (30 s at most). The list is found anew
	 * each time: its fragment is added after the screen opens.
	 */
	public static View row(Activity vehicles, String text) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			ListView list = (ListView) vehicles.findViewById(R.id.fragment_list_listview);
			for (int i = 0; list != null && i < list.getChildCount(); i++) {
				if (text.equals(text(list.getChildAt(i), R.id.vehicle_item_text))) {
					return list.getChildAt(i);
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no row " + text);
			}
			LockSupport.parkNanos(20000000L);
		}
	}

	/**
	 * Closes the screens (last opened first; a closed vehicle list stops its refresh loop) and ends
	 * the services Android made: those the app bound (handed its application).
	 */
	public static void closeAll(List<ActivityController<?>> screens, List<ServiceController<?>> services) {
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).windowFocusChanged(false);
			screens.get(i).pause().stop().destroy();
		}
		for (ServiceController<?> service : services) {
			if (ReflectionHelpers.getField(service.get(), "application") != null) {
				service.destroy();
			}
		}
		idle();
	}

	public static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts a view shows, one a line. */
	public static String texts(View view) {
		StringBuilder builder = new StringBuilder();
		if (view instanceof TextView) {
			builder.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				builder.append(texts(group.getChildAt(i)));
			}
		}
		return builder.toString();
	}
}
