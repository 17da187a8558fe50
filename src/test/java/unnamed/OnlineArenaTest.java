package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.kalmeo.kuix.core.Kuix;
import org.nordetec.MainMidlet;

/**
 * Into the online arena: the stored game result is uploaded when the relay asks and leaves the
 * store; the lobby lists bobby with his rank points and shared games; the friends filter hides
 * him; leaving ends the stay in the lobby, and "no" to the relay question stays in the main menu.
 * The arena shown again connects again, and a challenge there opens the session.
 */
public class OnlineArenaTest {

	@Test
	public void enterFilterAndLeave() throws Exception {
		RelayPeer bob = RelayPeer.enter();
		User listed = (User) ((NodeIterator) OnlineArenaFrame.getFilter(RelayPeer.arena).getValue("userList")).next();
		assertEquals("bobby", listed.getName());
		assertEquals(5, listed.getSharedGames());
		GamesTest.await(() -> MainMidlet.account.getGameResultsCount() == 0);
		assertEquals(0, MainMidlet.account.getGameResultsCount());
		assertEquals("10", RelayPeer.field("alice", "secret1", "rp"));

		RelayPeer.action("filter");
		GameDriver.select("Friends");
		GameDriver.key(GameDriver.SOFT1);
		StandIn.popup("Filter changed.");
		GameDriver.key(GameDriver.SOFT1);
		RelayPeer.action("update");
		Phone.await(null, "No other players are here yet.");
		assertEquals(1, Filter.getSelected());

		RelayPeer.action("exitArena");
		assertTrue(GameDriver.frame() instanceof MainMenuFrame);
		bob.connection.sendFilter((byte) 0);
		assertEquals(0, bob.expect(23)[0]);
		GameDriver.select("Online arena");
		StandIn.popup("Connect to the online arena?");
		GameDriver.key(GameDriver.SOFT2);
		assertTrue(GameDriver.frame() instanceof MainMenuFrame);

		GamesTest.ui(() -> Kuix.getFrameHandler().pushFrame(RelayPeer.arena));
		StandIn.popup("Connect to the online arena?");
		GameDriver.key(GameDriver.SOFT1);
		GamesTest.await(() -> OnlineArenaFrame.getConnection(RelayPeer.arena) != null && OnlineArenaFrame.getConnection(RelayPeer.arena).isReady());
		bob.connection.sendChallenge(MainMidlet.account.getAccountUser().getId());
		StandIn.popup("bobby challenges you. Accept?");
		GameDriver.key(GameDriver.SOFT1);
		Phone.await(null, "ChallengeHandler");
		StandIn.server.stop();
	}
}
