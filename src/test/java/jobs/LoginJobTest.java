/*
 * Drives the login screen through Host against the replacement servers and checks what a user
 * would see. The tests cover both account types, a refused password, restoring saved accounts,
 * enabling the button, the forgot and register pages, and the save tick. They also cover a late
 * push answer, a silent server and the provider that stores saved logins. Most tests click, then
 * poll with Host.until for a started screen or a toast. Tests that read saved data depend on
 * earlier logins in the same test having written it.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galravio.application.TSApplication;
import com.galravio.data.QueryData;

import cn.jpush.android.api.JPushInterface;

import com.activity.menu.zh.ZHMonitorActivity;
import com.caldatix.activity.VehiclesActivity;
import com.caldatix.activity.WebActivity;
import com.galravio.vm.jiuyun.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void eachAccountTypeOpensItsScreenAndRegistersItsPushAlias() throws Exception {
		// true asks for the company type; Host.login toggles the radio button only when the login
		// button's text shows the other type, then waits up to about 10 s for the next screen.
		Intent next = Host.login("gdfleet", "fleet888", true);
		assertEquals(VehiclesActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(JPushInterface.getAlias());
		// The alias registered with the push library must be the one the stub data lists under
		// "501"; the later check does the same for "10005" after the personal login.
		assertEquals(JPushInterface.getAlias(), Host.servers().data().pushAlias("501"));

		next = Host.login("粤B20005", "car2005", false);
		assertEquals(ZHMonitorActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(JPushInterface.getAlias(), Host.servers().data().pushAlias("10005"));
	}

	@Test
	public void aRefusedLoginStaysOnTheLoginScreenAndSaysSo() throws Exception {
		Host.servers();
		ActivityController<?> controller = Host.launch();
		final Activity screen = controller.get();
		type(screen, R.id.fragment_login_edittext_user, "gdfleet");
		type(screen, R.id.fragment_login_edittext_pwd, "fleet999");
		Host.click(screen.findViewById(R.id.fragment_login_textview_login));
		// until gives up after 500 rounds of idle plus 20 ms, returning false, so the assertion
		// fails if the failure toast never appears.
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				return screen.getString(R.string.rd_loginfail).equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// A null next intent means the refused login started no screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
		controller.destroy();
	}

	@Test
	public void theSavedAccountOfEachTypeComesBack() throws Exception {
		Host.login("gdfleet", "fleet888", true);
		Host.login("粤B20005", "car2005", false);

		ActivityController<?> controller = Host.launch();
		Activity screen = controller.get();
		// The personal login came last, so a new launch opens on the personal type with its fields
		// filled.
		assertEquals(screen.getString(R.string.btn_login_proson), Host.text(screen, R.id.fragment_login_textview_login));
		assertEquals("粤B20005", Host.text(screen, R.id.fragment_login_edittext_user));
		assertEquals("car2005", Host.text(screen, R.id.fragment_login_edittext_pwd));
		// Each click of the type toggle swaps in the saved account of the other type; a second
		// click brings the personal one back.
		Host.click(screen.findViewById(R.id.fragment_login_check_RadioButton));
		assertEquals(screen.getString(R.string.btn_login), Host.text(screen, R.id.fragment_login_textview_login));
		assertEquals("gdfleet", Host.text(screen, R.id.fragment_login_edittext_user));
		assertEquals("fleet888", Host.text(screen, R.id.fragment_login_edittext_pwd));
		Host.click(screen.findViewById(R.id.fragment_login_check_RadioButton));
		assertEquals("粤B20005", Host.text(screen, R.id.fragment_login_edittext_user));
		controller.destroy();
	}

	@Test
	public void anEmptyFieldKeepsTheLoginButtonDisabled() throws Exception {
		ActivityController<?> controller = Host.launch();
		Activity screen = controller.get();
		TextView login = (TextView) screen.findViewById(R.id.fragment_login_textview_login);
		// The button stays disabled until both fields hold text, and clearing either one disables
		// it again.
		assertFalse(login.isEnabled());
		type(screen, R.id.fragment_login_edittext_user, "gdfleet");
		assertFalse(login.isEnabled());
		type(screen, R.id.fragment_login_edittext_pwd, "fleet888");
		assertTrue(login.isEnabled());
		type(screen, R.id.fragment_login_edittext_pwd, "");
		assertFalse(login.isEnabled());
		controller.destroy();
	}

	@Test
	public void forgotAndRegisterOpenTheirPages() throws Exception {
		ActivityController<?> controller = Host.launch();
		Activity screen = controller.get();
		Host.click(screen.findViewById(R.id.fragment_login_textview_getpwd));
		ActivityController<WebActivity> forgot = Host.open(WebActivity.class, shadowOf(screen).getNextStartedActivity());
		assertEquals("找回密码", Host.text(forgot.get(), R.id.activity_web_textview_title));
		WebView page = (WebView) forgot.get().findViewById(R.id.activity_web_webview);
		// Only the scheme of the loaded page is checked, not its address.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http"));
		forgot.destroy();

		// the register link shows on the personal login only
		if (!Host.text(screen, R.id.fragment_login_textview_login).equals(screen.getString(R.string.btn_login_proson))) {
			Host.click(screen.findViewById(R.id.fragment_login_check_RadioButton));
		}
		assertTrue(screen.findViewById(R.id.fragment_login_textview_regist).isShown());
		Host.click(screen.findViewById(R.id.fragment_login_textview_regist));
		ActivityController<WebActivity> regist = Host.open(WebActivity.class, shadowOf(screen).getNextStartedActivity());
		assertEquals("注册账号", Host.text(regist.get(), R.id.activity_web_textview_title));
		page = (WebView) regist.get().findViewById(R.id.activity_web_webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http"));
		regist.destroy();
		controller.destroy();
	}

	/** Personal login (the first launch's type) with the given password, save ticked or not. */
	private static ActivityController<?> personal(String pwd, boolean save) throws Exception {
		Host.servers();
		ActivityController<?> controller = Host.launch();
		Activity screen = controller.get();
		type(screen, R.id.fragment_login_edittext_user, "粤B20005");
		type(screen, R.id.fragment_login_edittext_pwd, pwd);
		if (!save) {
			// The save row starts ticked, so a click clears it.
			Host.click(screen.findViewById(R.id.fragment_login_layout_save));
		}
		Host.click(screen.findViewById(R.id.fragment_login_textview_login));
		return controller;
	}

	@Test
	public void anUntickedSaveKeepsNoPassword() throws Exception {
		final Activity screen = personal("car2005", false).get();
		// Waiting for the next screen makes sure the login finished and its data was stored before
		// it is read.
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				return shadowOf(screen).getNextStartedActivity() != null;
			}
		}));
		// The stored customer record keeps the account name but not the password.
		String saved = new QueryData(screen).select("customer");
		assertTrue(saved, saved.contains("粤B20005"));
		assertFalse(saved, saved.contains("car2005"));
	}

	/** The push service's alias answer comes after the finished login screen is gone. */
	@Test
	public void theAliasAnswerAfterTheLoginScreenClosedIsNoCrash() throws Exception {
		ActivityController<?> controller = personal("car2005", true);
		Activity screen = controller.get();
		// the main thread runs task by task only until the login answer is handled (the wait is gone)
		ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
		// At most 2000 rounds; when the queue is empty the 5 ms sleep lets background threads post
		// the login answer. Stopping as soon as the popup hides leaves later tasks, such as the
		// alias answer, still queued.
		for (int i = 0; i < 2000 && Host.latestPopup().isShowing(); i++) {
			if (main.isIdle()) {
				Thread.sleep(5);
			} else {
				main.runOneTask();
			}
		}
		// This waits up to 500 × 20 ms for finish() without running the looper, so the screen is
		// destroyed before the queued tasks run. Host.idle then runs them, and the test passes if
		// none throws.
		for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
			Thread.sleep(20);
		}
		controller.pause().stop().destroy();
		Host.idle();
	}

	@Test
	public void aLoginServerThatNeverAnswersTimesOut() throws Exception {
		// Port 0 gets a free port; the socket accepts connections but never reads or answers. Its
		// address is put into the application's objectUser server field before the login starts.
		ServerSocket silent = new ServerSocket(0);
		((TSApplication) org.robolectric.RuntimeEnvironment.getApplication()).objectUser = new JSONObject()
				.put("server", "127.0.0.1:" + silent.getLocalPort());
		ActivityController<?> controller = personal("car2005", true);
		// Advances the main looper's clock by 12 s and runs what falls due; by then the timeout
		// toast must have shown and the wait popup closed.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		Activity screen = controller.get();
		assertEquals(screen.getString(R.string.Network_timeout), ShadowToast.getTextOfLatestToast());
		assertFalse(Host.latestPopup().isShowing());
		controller.destroy();
		silent.close();
	}

	/** The saved logins' provider on a row's own address (the key is id_auto), as a resolver uses it. */
	@Test
	public void aSavedLoginIsReadChangedAndRemovedByItsRowAddress() throws Exception {
		Host.login("gdfleet", "fleet888", true);
		Host.login("粤B20005", "car2005", false);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri table = Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName() + "/radish");
		// The type "user" row is the one named gdfleet, as the next query on its row address
		// confirms.
		Cursor cursor = resolver.query(table, new String[] { "id_auto" }, "type=?", new String[] { "user" }, null);
		assertTrue(cursor.moveToFirst());
		Uri row = ContentUris.withAppendedId(table, cursor.getLong(0));
		cursor.close();

		cursor = resolver.query(row, new String[] { "name" }, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("gdfleet", cursor.getString(0));
		cursor.close();
		ContentValues values = new ContentValues();
		values.put("name", "gdfleet2");
		// Update and delete on the row address each touch exactly one row.
		assertEquals(1, resolver.update(row, values, null, null));
		assertEquals(1, resolver.delete(row, null, null));
		cursor = resolver.query(table, new String[] { "name" }, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("粤B20005", cursor.getString(0));
		// Only the personal account remains, so the delete removed just the addressed row.
		assertFalse(cursor.moveToNext());
		cursor.close();
	}
}
