package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.activity.menu.CarAlarmNotifActvitiy;
import com.galravio.application.TSApplication;
import com.galravio.service.AlarmService;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The alarm notification of the service the vehicle list binds, and the screen it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class AlarmNotifyJobTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
	private ServerSocket centre;
	private final AtomicInteger asked = new AtomicInteger();
	private final AtomicInteger open = new AtomicInteger();

	@After
	public void close() throws Exception {
		Host.closeAll(screens, services);
		if (centre != null) {
			centre.close();
		}
	}

	@Test
	public void companyLoginNotifiesAndTheNotificationListsTheUsersAlarms() throws Exception {
		Host.vehicles(Host.login("gdfleet", "fleet888", true), screens, services);
		assertEquals(Arrays.asList(
				"车牌号:粤A10001|车辆类型:厢式货车|报警时间:2024-05-20 08:22:05|报警:超速报警 ",
				"车牌号:粤A10003|车辆类型:重型半挂牵引车|报警时间:2024-05-20 08:35:12|报警:终端主电源欠压 ",
				"车牌号:粤A10003|车辆类型:重型半挂牵引车|报警时间:2024-05-20 10:05:40|报警:终端主电源欠压 .\n终端主电源掉电 ",
				"车牌号:粤B20005|车辆类型:小型轿车|报警时间:2024-05-20 19:40:00|报警:车辆非法位移 ",
				"车牌号:粤A10004|车辆类型:轻型厢式货车|报警时间:2024-05-21 14:18:30|报警:紧急报警 "),
				notifiedRows());
	}

	/**
	 * A centre that sends two records in one packet (one without codes), a record cut short before
	 * its codes and a whole one, in one read, and the end of the batch in a later read.
	 */
	@Test
	public void recordsAreCollectedAcrossReadsAndACutShortRecordIsLeftOut() throws Exception {
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		records.write(packet(0x800a, "7101*粤A10001*厢式货车*2024-05-22 07:00:00*[113.300000,23.100000]*[2]*|"
				+ "7102*粤A10002*小型普通客车*2024-05-22 07:05:00*[113.300000,23.100000]*[]*|"));
		records.write(packet(0x800a, "7103*粤A10004*轻型厢式货车*2024-05-22 07:10:00*[113.30|"));
		records.write(packet(0x800a, "7104*粤A10003*重型半挂牵引车*2024-05-22 07:20:00*[113.300000,23.100000]*[9,61]*|"));
		centre(records.toByteArray(), packet(0x000b, ""));
		Intent next = Host.login("gdfleet", "fleet888", true);
		((TSApplication) app).objectUser.put("CenterTCP", "127.0.0.1:" + centre.getLocalPort());
		Host.vehicles(next, screens, services);
		assertEquals(Arrays.asList(
				"车牌号:粤A10001|车辆类型:厢式货车|报警时间:2024-05-22 07:00:00|报警:超速预警 ",
				"车牌号:粤A10002|车辆类型:小型普通客车|报警时间:2024-05-22 07:05:00|",
				"车牌号:粤A10003|车辆类型:重型半挂牵引车|报警时间:2024-05-22 07:20:00|报警:终端主电源欠压 .\n震动提醒 "),
				notifiedRows());
	}

	/** A user without alarms: each poll (every 30 s) closes the connection of the poll before. */
	@Test
	public void eachPollClosesTheConnectionOfThePollBefore() throws Exception {
		centre(packet(0x000b, ""));
		Intent next = Host.login("gdfleet", "fleet888", true);
		((TSApplication) app).objectUser.put("CenterTCP", "127.0.0.1:" + centre.getLocalPort());
		Host.vehicles(next, screens, services);
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				return asked.get() == 1;
			}
		}));
		Thread.sleep(31000);
		assertTrue(open.get() + " open", Host.until(new Host.Condition() {
			public boolean holds() {
				return asked.get() == 2 && open.get() == 1;
			}
		}));
	}

	/** Android ends the service when the screen that bound it closes before its first poll. */
	@Test
	public void theServiceEndsBeforeItsFirstPoll() {
		Robolectric.buildService(AlarmService.class).create().destroy();
	}

	// ---- helpers

	/** Waits for notification 1, opens the screen its tap starts and gives the rows it lists. */
	private List<String> notifiedRows() throws Exception {
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue("no notification", Host.until(new Host.Condition() {
			public boolean holds() {
				return shadowOf(manager).getNotification(1) != null;
			}
		}));
		Notification notification = shadowOf(manager).getNotification(1);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		ListView list = (ListView) Host.open(CarAlarmNotifActvitiy.class, tap, screens).findViewById(R.id.activity_alarm_notif_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(Host.text(row, R.id.item_alarm_notif_plate) + "|" + Host.text(row, R.id.item_alarm_notif_type) + "|"
					+ Host.text(row, R.id.item_alarm_notif_time) + "|" + Host.text(row, R.id.item_alarm_notif_warm));
		}
		return rows;
	}

	/** A packet as the centre sends it (the payloads here hold no byte that needs escaping). */
	private static byte[] packet(int type, String payload) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("(TK01".getBytes("US-ASCII"));
		out.write(type >> 8);
		out.write(type & 0xff);
		out.write(payload.getBytes("GBK"));
		out.write("*)".getBytes("US-ASCII"));
		return out.toByteArray();
	}

	/** A centre that accepts any login and answers the alarm request with the reads given. */
	private void centre(final byte[]... reads) throws Exception {
		centre = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = centre.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(socket, reads);
							}
						}).start();
					}
				} catch (Exception e) {
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * One connection (the vehicle list's online service also logs in here: it gets no other answer);
	 * those that asked for alarms are counted, and while open.
	 */
	private void serve(Socket socket, byte[][] reads) {
		boolean alarms = false;
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			byte[] bytes = new byte[8192];
			while (in.read(bytes) > 7) {
				int type = ((bytes[5] & 0xff) << 8) | (bytes[6] & 0xff);
				if (type == 0x0004) {
					out.write(packet(0x8004, "1"));
				} else if (type == 0x000a) {
					alarms = true;
					asked.incrementAndGet();
					open.incrementAndGet();
					for (int i = 0; i < reads.length; i++) {
						out.write(reads[i]);
						out.flush();
						Thread.sleep(300);
					}
				}
			}
			socket.close();
		} catch (Exception e) {
		}
		if (alarms) {
			open.decrementAndGet();
		}
	}
}
