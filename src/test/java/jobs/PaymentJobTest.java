/*
 * Checks the payment screen opened from an expired personal monitor: its start state, how the
 * counters add up to the total, and what happens when the payment client answers unpaid or paid.
 * The monitor comes from MonitorJobTest's helpers, run on a MonitorJobTest instance whose service
 * setup and teardown this class calls, so the monitor lands in that instance's screens list. The
 * payment screen is opened separately and kept in payment so close can destroy it. PayClient.paid
 * is static and decides the payment answer, so close sets it back to false.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.activity.menu.zh.ZHMonitorActivity;
import com.caldatix.activity.PaymentActivity;
import com.galravio.vm.jiuyun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import billing.PayClient;

/** Renewing an expired service from the monitor's blocked action. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class PaymentJobTest {

	/**
	 * Lends this class its service setup, teardown and screens list; its own test methods are
	 * never run through it.
	 */
	private final MonitorJobTest monitorJob = new MonitorJobTest();
	/**
	 * Null until a test opens payment, which close checks before destroying.
	 */
	private ActivityController<PaymentActivity> payment;

	@Before
	public void provideServices() {
		monitorJob.provideServices();
	}

	@After
	public void close() {
		// Reset after each test because the static flag would otherwise make the next test's
		// payment succeed.
		PayClient.paid = false;
		if (payment != null) {
			payment.pause().stop().destroy();
		}
		monitorJob.close();
	}

	@Test
	public void renewalIsPaidOnlyWhenTheProviderSaysSo() throws Exception {
		ZHMonitorActivity monitor = MonitorJobTest.expiredPersonalMonitor(monitorJob);
		// The centre action of an expired monitor opens payment; the intent is kept so the result
		// can be returned to the monitor later.
		Intent blocked = MonitorJobTest.blockedAction(monitor, R.id.activity_v2_monitor_textview_center);
		PaymentActivity screen = open(blocked);
		assertEquals("2024-02-29", Host.text(screen, R.id.activity_v2_payment_enddate));
		assertEquals("服务已到期,请续费", Host.text(screen, R.id.activity_v2_vehicles_textview_title));
		// Nothing is chosen yet, so the total starts at 0.
		assertEquals("0", total(screen));

		// Month goes up twice and down once and year up once, leaving one of each, which together
		// total 110.
		tap(screen, R.id.activity_v2_payment_textview_electric_month_add, R.id.activity_v2_payment_textview_electric_month_add,
				R.id.activity_v2_payment_textview_electric_year_add, R.id.activity_v2_payment_textview_electric_month_reduce);
		assertEquals("1", Host.text(screen, R.id.activity_v2_payment_textview_electric_month));
		assertEquals("1", Host.text(screen, R.id.activity_v2_payment_textview_electric_year));
		assertEquals("110", total(screen));

		tap(screen, R.id.layout_payment_layout_weixin);
		// With paid false, the first option reports failure, the amount 110 still reaches
		// PayClient, and the screen stays open.
		assertEquals("支付未成功,服务未续费", ShadowToast.getTextOfLatestToast());
		assertEquals(110, PayClient.lastAmount);
		assertFalse(screen.isFinishing());

		// Paid (only a test can make the provider say so): result 240 goes back to the monitor,
		// which asks the server again and, the service still being expired, shows the notice again.
		PayClient.paid = true;
		tap(screen, R.id.layout_payment_layout_zfb);
		assertTrue(screen.isFinishing());
		assertEquals(240, shadowOf(screen).getResultCode());
		final PopupWindow notice = Host.latestPopup();
		// The expiry notice is dismissed first, so seeing it show again proves a new check after
		// the result.
		notice.getContentView().findViewById(R.id.layout_invalid_textview_gotit).performClick();
		assertFalse(notice.isShowing());
		// Robolectric delivers result 240 to the monitor as the activity result for the blocked
		// intent.
		shadowOf(monitor).receiveResult(blocked, 240, null);
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				return notice.isShowing();
			}
		}));
	}

	@Test
	public void insuranceCountsOnlyWhileTicked() throws Exception {
		ZHMonitorActivity monitor = MonitorJobTest.expiredPersonalMonitor(monitorJob);
		// The pen action also opens payment, used here for the insurance counters.
		PaymentActivity screen = open(MonitorJobTest.blockedAction(monitor, R.id.img_pen_btn));
		View insurance = screen.findViewById(R.id.activity_v2_payment_layout_insurance);
		assertEquals(View.GONE, insurance.getVisibility());
		// One add and two reduces leave the vehicle year at 0, so the counter does not go below
		// zero.
		tap(screen, R.id.activity_v2_payment_textview_vehicle_year_add, R.id.activity_v2_payment_textview_vehicle_year_reduce,
				R.id.activity_v2_payment_textview_vehicle_year_reduce);
		assertEquals("0", Host.text(screen, R.id.activity_v2_payment_textview_vehicle_year));
		tap(screen, R.id.activity_v2_payment_textview_vehicle_year_add);
		// One vehicle year alone gives 30.
		assertEquals("30", total(screen));

		tap(screen, R.id.activity_v2_payment_checkbox_insurance);
		assertEquals(View.VISIBLE, insurance.getVisibility());
		// Two insurance adds raise 30 to 130, so they add 100 between them.
		tap(screen, R.id.activity_v2_payment_textview_insurance_add, R.id.activity_v2_payment_textview_insurance_add);
		assertEquals("130", total(screen));

		tap(screen, R.id.activity_v2_payment_checkbox_insurance);
		assertEquals(View.GONE, insurance.getVisibility());
		// Unticking hides insurance and drops it from the total; ticking again brings back 130, so
		// the count is kept while unticked.
		assertEquals("30", total(screen));
		tap(screen, R.id.activity_v2_payment_checkbox_insurance);
		assertEquals("130", total(screen));
	}

	private PaymentActivity open(Intent intent) {
		// Opened without a screens list, so close destroys it on its own.
		payment = Host.open(PaymentActivity.class, intent);
		return payment.get();
	}

	/** Taps in turn; the screen has no click filter, so no wait is needed between taps. */
	private static void tap(PaymentActivity screen, int... ids) {
		for (int id : ids) {
			screen.findViewById(id).performClick();
			// Idles after each tap so the screen's handling of one tap is done before the next.
			Host.idle();
		}
	}

	private static String total(PaymentActivity screen) {
		return Host.text(screen, R.id.activity_v2_payment_textview_total);
	}
}
