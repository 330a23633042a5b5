/*
 * Asks the package manager for the app's own launch intent, builds whichever activity class that
 * intent names and checks that the four login controls are shown: user, password, account-type
 * toggle and login button. Host.launch builds the login screen by class instead, so this is the
 * only check that the manifest's launcher entry leads to it.
 */
package jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galravio.vm.jiuyun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void theManifestsLauncherShowsTheLoginFields() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException when the launcher names a class that is not an
		// Activity, so a wrong entry fails here.
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch).setup();
		Activity screen = controller.get();
		assertTrue(screen.findViewById(R.id.fragment_login_edittext_user).isShown());
		assertTrue(screen.findViewById(R.id.fragment_login_edittext_pwd).isShown());
		assertTrue(screen.findViewById(R.id.fragment_login_check_RadioButton).isShown());
		assertTrue(screen.findViewById(R.id.fragment_login_textview_login).isShown());
		controller.destroy();
	}
}
