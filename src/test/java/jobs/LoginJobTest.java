package jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.caldatix.activity.VehiclesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	@Test
	public void companyLoginOpensTheVehicleList() throws Exception {
		Intent next = Host.login("gdfleet", "fleet888", true);
		assertEquals(VehiclesActivity.class.getName(), next.getComponent().getClassName());
	}
}
