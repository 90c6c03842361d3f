/*
 * With the stub's jump listener on, the push client must follow the server's jump request and
 * reconnect to the host and port it names.
 */
package com.pelteto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J16: the push server sends the client to a listener on another host. */
public class CPushJumpTest extends AStubJobTest {

	@Override
	protected int JumpPort() {
		// Any value of 0 or more turns the jump listener on.
		return 0;
	}

	@Test
	public void jumpReconnectsToTheHostAndPortItNames() {
		Settings("alice", "wonderland", true);
		Start();
		Await(() -> m_Stub.getPush().ConnectedTo("alice") != null, "alice's push connection");
		assertEquals("127.0.0.2", m_Stub.getPush().ConnectedTo("alice"));
		assertEquals(1, Log("Server requested a jump").size());
	}
}
