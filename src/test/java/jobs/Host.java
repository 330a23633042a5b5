package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galravio.activity.LoginActivity;
import com.galravio.vm.jiuyun.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;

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
}
