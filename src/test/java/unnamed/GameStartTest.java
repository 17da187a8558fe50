package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.kalmeo.kuix.core.Kuix;

/**
 * A game proposed and accepted over the relay is played to a saved result on both sides: alice
 * proposes Three in a Row; bobby's side is a ChallengeHandler of its own on his connection, which
 * asks him and accepts; both get ready, and each shows its game, alice's as the primary side. The
 * moves pass the relay; each side saves the same winner among its pending results, and each head
 * lost one condition point.
 */
public class GameStartTest {

	@Test
	public void acceptedGameIsPlayedToASavedResult() throws Exception {
		RelayPeer bob = RelayPeer.session();
		ChallengeHandler alice = (ChallengeHandler) GameDriver.frame();
		bob.session = new ChallengeHandler(GamesTest.account("bobby", bob.user.getId()));
		bob.session.startSession(bob.connection, bob.alice);
		GameDriver.select("Three in a Row");
		GameDriver.select("Propose the game");
		StandIn.popup("Propose this game to your opponent?");
		GameDriver.key(GameDriver.SOFT1);
		StandIn.popup("Your opponent proposes this game:");
		GamesTest.ui(() -> bob.session.handleAction("accSG", null));
		Vector<?> frames = (Vector<?>) GamesTest.field(Kuix.getFrameHandler(), "frames");
		GamesTest.await(() -> frames.contains(ChallengeHandler.getGameSession(alice)) && frames.contains(ChallengeHandler.getGameSession(bob.session)));
		BaseGameScreen[] games = { ChallengeHandler.getGameSession(alice), ChallengeHandler.getGameSession(bob.session) };
		assertTrue(games[0] instanceof TurnGame);
		assertTrue(games[0].isPrimary);
		assertTrue(!games[1].isPrimary);
		int[] conditions = { games[0].playerInfo.getActiveHead().getCondition(), games[1].playerInfo.getActiveHead().getCondition() };
		int first = GamesTest.threeInARow(games);
		for (int i = 0; i < 2; i++) {
			ProfileStore store = games[i].profile;
			Record head = games[i].playerInfo.getActiveHead();
			int condition = conditions[i];
			// SaveAction stores the result, then lowers the head's condition.
			GamesTest.await(() -> saved(store) != null && head.getCondition() < condition);
			assertEquals(i == first ? "1" : "0", saved(store).split(",")[1]);
			assertEquals(condition - 1, head.getCondition());
		}
		StandIn.server.stop();
	}

	/** The stored result of a game of Three in a Row, or null. */
	static String saved(ProfileStore store) {
		Vector<?> results = store.loadGameResults(9);
		for (int i = 0; i < results.size(); i++) {
			if (((GameResult) results.elementAt(i)).getGameId() == 103) {
				return ((GameResult) results.elementAt(i)).getQueryPart();
			}
		}
		return null;
	}
}
