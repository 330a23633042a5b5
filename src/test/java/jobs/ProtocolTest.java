/*
 * Exercises the app's own socket and packet classes against the replacement tracking server
 * started by Host.servers. ask opens a SocketTCP to DataKey.server, sends the request from the
 * connect callback, collects reply packets, then closes and decodes the first reply's payload as
 * GBK JSON. The history test logs in first and puts the ID and token on the application's user
 * before MakeBytes builds the history request. The last test sends during the connect and counts
 * the callback types.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galravio.application.TSApplication;
import com.galravio.data.DataKey;
import com.galravio.interfas.SocketResult;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/** The app's SocketTCP and MakeBytes against the replacement tracking server. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	/** Connects, sends the request once connected, and gives the payload of the first reply. */
	private static JSONObject ask(final byte[] request) throws Exception {
		// Starts the replacement servers before connecting.
		Host.servers();
		final List<byte[]> packets = new ArrayList<byte[]>();
		final SocketTCP[] socket = new SocketTCP[1];
		// Type 0 is answered by sending the request, and every type 32 packet is kept; other types
		// are ignored.
		socket[0] = new SocketTCP(DataKey.server, new SocketResult() {
			public void result(int type, byte[] result) {
				if (type == 0) {
					socket[0].sendMsg(request);
				} else if (type == 32) {
					packets.add(result);
				}
			}
		});
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				return !packets.isEmpty();
			}
		}));
		socket[0].close();
		// Only the first reply is decoded; getMsg takes the payload out of the packet before it is
		// read as GBK text.
		return new JSONObject(new String(new MakeBytes().getMsg(packets.get(0)), "GBK"));
	}

	@Test
	public void loginIsAcceptedOnlyWithTheRightPassword() throws Exception {
		JSONObject accepted = ask(new MakeBytes().loginServer("1", "gdfleet", "fleet888"));
		assertEquals("1", accepted.getString("Result"));
		assertEquals("501", accepted.getString("ID"));
		assertFalse(accepted.getString("Token").isEmpty());
		assertFalse(accepted.getString("CenterTCP").isEmpty());

		JSONObject refused = ask(new MakeBytes().loginServer("1", "gdfleet", "fleet999"));
		// A wrong password gets a result other than 1 and an empty token.
		assertFalse("1".equals(refused.getString("Result")));
		assertEquals("", refused.getString("Token"));
	}

	@Test
	public void historyHoldsOnlyTheRecordsInsideTheRange() throws Exception {
		JSONObject login = ask(new MakeBytes().loginServer("1", "gdfleet", "fleet888"));
		TSApplication app = (TSApplication) RuntimeEnvironment.getApplication();
		// The history request is built with MakeBytes(app), so the login's ID and token are put on
		// the application's user first.
		app.objectUser = new JSONObject().put("ID", login.getString("ID")).put("Token", login.getString("Token"));

		JSONObject history = ask(new MakeBytes(app).historyPkg("10001", "2024-05-20 08:15:00", "2024-05-21 09:05:00"));
		assertEquals("1", history.getString("Result"));
		JSONArray points = history.getJSONArray("VehHistorical");
		List<String> times = new ArrayList<String>();
		for (int i = 0; i < points.length(); i++) {
			times.add(points.getJSONObject(i).getString("Time"));
		}
		// Only records inside the requested range come back, in time order; records just before
		// the start or after the end are left out.
		assertEquals("[2024-05-20 08:20:00, 2024-05-20 08:30:00, 2024-05-20 08:40:00, "
				+ "2024-05-20 08:50:00, 2024-05-21 09:00:00]", times.toString());
	}

	/** A request sent before the connect has ended starts no second connection. */
	@Test
	public void aSendWhileConnectingMakesNoSecondConnection() throws Exception {
		Host.servers();
		final byte[] login = new MakeBytes().loginServer("1", "gdfleet", "fleet888");
		final List<Integer> results = new Vector<Integer>();
		final SocketTCP[] socket = new SocketTCP[1];
		socket[0] = new SocketTCP(DataKey.server, new SocketResult() {
			public void result(int type, byte[] result) {
				results.add(type);
				if (type == 0) {
					socket[0].sendMsg(login);
				}
			}
		});
		// Sent right after construction while the connect is under way, and again from the type 0
		// callback.
		socket[0].sendMsg(login);
		assertTrue(Host.until(new Host.Condition() {
			public boolean holds() {
				return results.contains(32);
			}
		}));
		// A short real pause and an idle let any late callbacks arrive before the counts are
		// checked.
		Thread.sleep(500);
		Host.idle();
		socket[0].close();
		// Exactly one type 0 and no type 1 or 33 means the early send started no second
		// connection.
		assertEquals(results.toString(), 1, Collections.frequency(results, 0));
		assertFalse(results.toString(), results.contains(1) || results.contains(33));
	}
}
