package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Leaving: bobby leaves the session, alice is told and back in the lobby; she leaves the next
 * session, and he is told; then the relay goes away and she is told the connection was lost.
 */
public class LeaveTest {

	@Test
	public void leaveAndLoseTheConnection() throws Exception {
		RelayPeer bob = RelayPeer.session();
		bob.connection.sendLeave();
		StandIn.popup("The challenge has ended.");
		GameDriver.key(GameDriver.SOFT1);
		Phone.await(null, "OnlineArenaFrame Players:");

		bob.connection.sendJoin(bob.user, (byte) 0);
		RelayPeer.action("update");
		Phone.await(null, "Players: 1");
		bob.accepted();
		RelayPeer.action("exitChl");
		bob.expect(31);
		StandIn.popup("The challenge has ended.");
		GameDriver.key(GameDriver.SOFT1);
		Phone.await(null, "OnlineArenaFrame Players:");

		StandIn.server.stop();
		StandIn.popup("The connection was lost.");
		GameDriver.key(GameDriver.SOFT1);
		assertTrue(GameDriver.frame() instanceof MainMenuFrame);
	}
}
