// The README's start command (not a test): brings up the replacement servers from stubs/, points
// the app's settings at them, has Robolectric launch the manifest's launcher activity and prints
// what its screen shows.
package start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import replacement.Servers;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		// Set before JUnitCore starts the Robolectric runner, so it applies to this run.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(StartApp.class);
		if (!result.wasSuccessful()) {
			System.out.println(result.getFailures());
		}
		// Robolectric keeps a non-daemon main thread alive.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		// The servers are built from stubs/data.json, and pointApp aims the app at them before any
		// activity starts.
		Servers servers = Servers.start(new File("stubs/data.json"));
		servers.pointApp();
		// The launcher activity comes from the manifest through the package manager, so no class
		// name is fixed here.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup() takes the activity through create, start and resume, so the window has views to
		// print.
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		System.out.println("Launcher: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "");
		servers.stop();
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only positive ids can name a resource entry, and safeName gives an empty string when the
		// lookup fails.
		String id = view.getId() > 0 && view.getResources() != null ? safeName(view) : "";
		// EditText is tested first because it is also a TextView.
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			System.out.println(indent + "[field " + id + "] \"" + edit.getText() + "\" (hint: " + edit.getHint() + ")");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + "[" + (view.isClickable() ? "button " : "text ") + id + "] "
					+ ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	/**
	 * Resources throws a RuntimeException for an id it does not know, which becomes an empty name
	 * here.
	 */
	private static String safeName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}
}
