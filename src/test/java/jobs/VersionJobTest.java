/*
 * Robolectric tests of the upgrade check that the vehicle list runs on opening, against the
 * version offer of Host.servers() or of a local HttpServer. versionDialog waits until no thread
 * runs CheakVersionTools code, moves the main looper 3 s on and picks out the upgrade AlertDialog.
 * Pressing its positive button starts a download, and progressMessages collects its ProgressDialog
 * messages by stepping the looper. A watcher thread records how large the downloaded file grows,
 * and packageLength fetches the same file to compare sizes.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.galravio.data.DataKey;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.galravio.vm.jiuyun.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import replacement.Data;

/** The version check that the vehicle list runs when it opens (app version 1.0.0). */
@RunWith(RobolectricTestRunner.class)
public class VersionJobTest {

	/**
	 * Filled by Host.vehicles; close() releases everything they hold.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	@After
	public void close() {
		Host.closeAll(screens, services);
	}

	@Test
	public void newerVersionOffersTheUpgradeAndRefusesAForeignPackage() throws Exception {
		Data data = Host.servers().data(); // offers V9.9.9, flag 0
		Activity vehicles = openVehicles();
		AlertDialog offer = versionDialog(vehicles);
		assertNotNull("no upgrade dialog", offer);
		assertEquals(vehicles.getString(R.string.upgrade_select), shadowOf(offer).getMessage().toString());
		assertTrue(offer.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());

		// The download is expected at external storage/package name/apk/versionFile.
		File apk = new File(Environment.getExternalStorageDirectory(),
				vehicles.getPackageName() + "/apk/" + data.versionFile());
		// Stays -1 if the file never appears.
		AtomicLong largest = new AtomicLong(-1);
		AtomicBoolean stop = new AtomicBoolean();
		Thread watcher = watch(apk, largest, stop);
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Blocks until the progress dialog closes, so the watcher stops only after the download
		// has ended.
		List<String> shown = progressMessages();
		stop.set(true);
		watcher.join();
		// The messages run from is_loading through have_downloaded up to 100% and end with
		// load_fail: the package arrived in full, yet it was removed and no installer was started.
		assertEquals(vehicles.getString(R.string.is_loading), shown.get(0));
		assertEquals(vehicles.getString(R.string.have_downloaded) + "100%", shown.get(shown.size() - 2));
		assertEquals(vehicles.getString(R.string.load_fail), shown.get(shown.size() - 1));
		assertEquals("the package was not downloaded into the apk folder", packageLength(data), largest.get());
		assertFalse("the refused package was kept", apk.exists());
		assertNull(shadowOf(vehicles).getNextStartedActivity()); // no installer
	}

	@Test
	public void olderVersionOffersNothing() throws Exception {
		Data data = Host.servers().data();
		String flag = data.versionFlag();
		String name = data.versionName();
		// V0.0.1 is older than the app's 1.0.0, so no dialog is expected, and the finally block
		// restores the offer even if the assertion fails.
		data.setVersion("0", "V0.0.1");
		try {
			assertNull(versionDialog(openVehicles()));
		} finally {
			data.setVersion(flag, name);
		}
	}

	/** A version server whose download address is not http: the wait ends with the failure. */
	@Test
	public void anAddressThatCannotBeFetchedEndsTheWaitWithTheFailure() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The same flag and version as the stub's offer, but with an ftp address.
				byte[] page = "<b>0,V9.9.9,ftp://files.example/update.apk</b>\n".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, page.length);
				exchange.getResponseBody().write(page);
				exchange.close();
			}
		});
		server.start();
		try {
			android.content.Intent next = Host.login("gdfleet", "fleet888", true);
			// Set after the login and before the list opens, because the check runs when the list
			// opens.
			DataKey.versionServer = "127.0.0.1:" + server.getAddress().getPort();
			Activity vehicles = Host.vehicles(next, screens, services);
			versionDialog(vehicles).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			List<String> shown = progressMessages();
			assertEquals(vehicles.getString(R.string.is_loading), shown.get(0));
			assertEquals(vehicles.getString(R.string.load_fail), shown.get(shown.size() - 1));
		} finally {
			server.stop(0);
		}
	}

	/** Logs in and opens the screen the login started, with the two services Android binds to it. */
	private Activity openVehicles() throws Exception {
		return Host.vehicles(Host.login("gdfleet", "fleet888", true), screens, services);
	}

	/** Waits for the check's thread to end, lets the 3 s delay pass, then gives the upgrade dialog. */
	private static AlertDialog versionDialog(Activity activity) throws Exception {
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				// While any stack still holds a CheakVersionTools frame, the check has not
				// finished.
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement frame : stack) {
						if (frame.getClassName().startsWith("com.galravio.tools.CheakVersionTools")) {
							return false;
						}
					}
				}
				return true;
			}
		}));
		// The dialog comes 3 s after the check, so the main looper's clock is moved on by that
		// much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is a subclass of AlertDialog, so it is left out explicitly; the title
			// picks the upgrade dialog out of any others.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
					&& activity.getString(R.string.version_upgrade).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/**
	 * Runs the main looper one message at a time until the download's progress dialog has closed,
	 * and gives each message it showed.
	 */
	private static List<String> progressMessages() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		List<String> shown = new ArrayList<String>();
		// At most 2000 passes; with 5 ms sleeps on idle passes, that is about 10 s of waiting
		// before the AssertionError.
		for (int i = 0; i < 2000; i++) {
			Dialog latest = ShadowDialog.getLatestDialog();
			if (latest instanceof ProgressDialog) {
				String text = ((TextView) latest.findViewById(android.R.id.message)).getText().toString();
				// Consecutive repeats are dropped, so each message is recorded once for each
				// change.
				if (shown.isEmpty() || !text.equals(shown.get(shown.size() - 1))) {
					shown.add(text);
				}
				if (!latest.isShowing()) {
					return shown;
				}
			}
			// An idle looper means the download thread has not posted anything yet, so the loop
			// sleeps instead of spinning.
			if (looper.isIdle()) {
				Thread.sleep(5);
			} else {
				looper.runOneTask();
			}
		}
		throw new AssertionError("the progress dialog stayed open: " + shown);
	}

	/** Records the largest size the file reaches while the download runs. */
	private static Thread watch(final File file, final AtomicLong largest, final AtomicBoolean stop) {
		Thread watcher = new Thread(new Runnable() {
			public void run() {
				while (!stop.get()) {
					if (file.exists()) {
						// Polled every 1 ms, keeping the maximum, because the file can disappear
						// once the download ends.
						largest.set(Math.max(largest.get(), file.length()));
					}
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		watcher.start();
		return watcher;
	}

	private static long packageLength(Data data) throws Exception {
		// Counts the bytes the server sends for the same file name, one read at a time.
		InputStream in = new URL("http://" + DataKey.versionServer + "/download/" + data.versionFile()).openStream();
		long length = 0;
		while (in.read() != -1) {
			length++;
		}
		in.close();
		return length;
	}
}
