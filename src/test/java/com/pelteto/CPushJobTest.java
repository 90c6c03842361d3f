/*
 * Push tests: with push switched on, the service's push client connects to the stub push server.
 * Tests wait on the stub's ConnectedTo and on info log lines to check nonce login, syncing on a
 * mail alert, custom messages, refused logins, reconnecting after a dropped line, and stopping at
 * awkward moments.
 */
package com.pelteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** J13 to J16 through the service and the stand-in push server. */
public class CPushJobTest extends AStubJobTest {

	void AwaitConnected() {
		// ConnectedTo gives a non-null value while alice holds a push connection.
		Await(() -> m_Stub.getPush().ConnectedTo("alice") != null, "alice's push connection");
	}

	@Test
	public void authenticatesWithANonceAndSyncsOnAMailAlert() throws Exception {
		Settings("alice", "wonderland", true);
		CPelteToFrame frame = Start();
		AwaitConnected();
		// The first login fails once and retries with a new nonce, then succeeds.
		assertEquals(1, Log("Failed Auth : retry new nonce").size());
		assertEquals(1, Log("authenticated successfully").size());
		assertNotNull(frame.GetNonce());
		Await(() -> Log("received -> back to receive state").size() == 1, "the heartbeat's answer");

		SendAs("bob", "alice", "Pushed news");
		// No Sync was sent, so the mail alert itself starts the first sync.
		assertEquals("2005 EndSync 0 ", AwaitSync(1));
		assertEquals(1, Log("3101 OnReceiveMailMsg").size());
		assertNotNull(Mail("Pushed news"));
	}

	@Test
	public void aRestartLogsInWithTheKeptNonce() throws Exception {
		Settings("alice", "wonderland", true);
		Start();
		AwaitConnected();
		m_Service.destroy();
		Await(() -> m_Stub.getPush().ConnectedTo("alice") == null, "push to stop");
		Start();
		AwaitConnected();
		assertEquals(2, Log("authenticated successfully").size());
		// After the restart there are two successful logins but still only one retry, so the kept
		// nonce was accepted.
		assertEquals(1, Log("Failed Auth : retry new nonce").size());
	}

	@Test
	public void customAlertReachesTheApp() throws Exception {
		Settings("alice", "wonderland", true);
		Start();
		AwaitConnected();
		// The query is URL-encoded: %20 is a space and %25 a percent sign.
		new URL(Url() + "/MinkTotal/push?userid=alice&custom=meeting%20at%2010%25").openStream().close();
		Await(() -> Log("3102 OnReceiveCustomMsg custom^meeting at 10%").size() == 1, "the custom message");
		// two alerts that arrive in one read both reach the app
		new URL(Url() + "/MinkTotal/push?userid=alice&custom=first&custom=second").openStream().close();
		Await(() -> Log("3102 OnReceiveCustomMsg custom^second").size() == 1, "the second alert");
		assertEquals(1, Log("3102 OnReceiveCustomMsg custom^first").size());
		// Custom alerts never start a sync.
		assertEquals(0, Log("2005 EndSync").size());
	}

	@Test
	public void refusalsEndPushAndADroppedLineIsRestored() throws Exception {
		Settings("dave", "x", true);
		Start();
		// The first user is refused outright; the second is refused as unauthorized, which is
		// logged under MinkError.
		Await(() -> Log("Authentication forbidden by the Server").size() == 1, "forbidden");
		m_Service.destroy();
		Settings("carol", "singer", true);
		Start();
		Await(() -> ShadowLog.getLogsForTag("MinkError").stream()
				.anyMatch(i -> i.msg.equals("Code=-1 failed unauthorized by the server")), "unauthorized");
		m_Service.destroy();

		Settings("alice", "wonderland", true);
		Start();
		AwaitConnected();
		// After the drop the client must reconnect and log in again by itself.
		m_Stub.getPush().DropAll();
		Await(() -> Log("Socket connection closed by Server, exiting").size() == 1, "the drop");
		AwaitConnected();
		assertFalse(Log("authenticated successfully").size() < 2);
		m_Service.destroy();
		// Cleared so that stopStub does not destroy the service a second time.
		m_Service = null;
		Await(() -> m_Stub.getPush().ConnectedTo("alice") == null, "push to stop");
	}

	@Test
	public void stopDuringLoginOrRightAfterAStartEndsPush() throws Exception {
		Settings("alice", "wonderland", true);
		CPelteToFrame frame = Start();
		for (int i = 0; i < 3; i++) {
			// Polls every millisecond so the stop lands while the login may still be running.
			while (m_Stub.getPush().ConnectedTo("alice") == null)
				Thread.sleep(1);
			frame.m_Push.Stop();
			Await(() -> m_Stub.getPush().ConnectedTo("alice") == null, "push to stop");
			frame.m_Push.Start();
		}
		// and a stop right after a start
		frame.m_Push.Stop();
		Await(() -> m_Stub.getPush().ConnectedTo("alice") == null, "push to stop");
		frame.m_Push.Start();
		frame.m_Push.Stop();
		// Waits long enough for a late connection to show up, but none should.
		Thread.sleep(1500);
		assertNull(m_Stub.getPush().ConnectedTo("alice"));
	}
}
