package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.kalmeo.kuix.core.d;

/**
 * A game proposed and accepted over the relay starts on both sides: alice proposes Colour Rows;
 * bobby's side is a ChallengeHandler of its own on his connection, which asks him and accepts;
 * both get ready, and each shows its game, alice's as the primary side.
 */
public class GameStartTest {

	@Test
	public void acceptedGameStarts() throws Exception {
		RelayPeer bob = RelayPeer.session();
		ChallengeHandler alice = (ChallengeHandler) GameDriver.frame();
		bob.session = new ChallengeHandler(GamesTest.account("bobby", bob.user.getId()));
		bob.session.startSession(bob.connection, bob.alice);
		GameDriver.select("Colour Rows");
		GameDriver.select("Propose the game");
		StandIn.popup("Propose this game to your opponent?");
		GameDriver.key(GameDriver.SOFT1);
		StandIn.popup("Your opponent proposes this game:");
		GamesTest.ui(() -> bob.session.handleAction("accSG", null));
		Vector<?> frames = (Vector<?>) GamesTest.field(d.a(), "frames");
		GamesTest.await(() -> frames.contains(ChallengeHandler.getGameSession(alice)) && frames.contains(ChallengeHandler.getGameSession(bob.session)));
		assertTrue(ChallengeHandler.getGameSession(alice) instanceof GameBoardScreen);
		assertTrue(ChallengeHandler.getGameSession(alice).isPrimary);
		assertTrue(!ChallengeHandler.getGameSession(bob.session).isPrimary);
		StandIn.server.stop();
	}
}
