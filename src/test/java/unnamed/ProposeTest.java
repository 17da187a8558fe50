package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * Game proposals in a session: alice proposes Colour Rows; bobby's crossing proposal is refused,
 * then he rejects hers; his proposal of a game locked for alice is refused, and she rejects the
 * next one when asked; while the game he then accepts runs, his next proposal is refused.
 */
public class ProposeTest {

	@Test
	public void proposeAndRefuse() throws Exception {
		RelayPeer bob = RelayPeer.session();
		GameDriver.select("Colour Rows");
		GameDriver.select("Propose the game");
		StandIn.popup("Propose this game to your opponent?");
		GameDriver.key(GameDriver.SOFT1);
		assertEquals(101, bob.expect(27)[0] & 255);

		bob.connection.sendChallenge(bob.user, (byte) 102, 1L);
		assertEquals(2, bob.expect(28)[0]);
		bob.connection.sendReply(bob.user, (byte) 2, 1L);
		StandIn.popup("Your opponent rejected the game.");
		GameDriver.key(GameDriver.SOFT1);

		bob.connection.sendChallenge(bob.user, (byte) 108, 1L);
		assertEquals(2, bob.expect(28)[0]);
		bob.connection.sendChallenge(bob.user, (byte) 102, 1L);
		StandIn.popup("Your opponent proposes this game:");
		GameDriver.key(GameDriver.SOFT2);
		assertEquals(2, bob.expect(28)[0]);

		ChallengeHandler alice = (ChallengeHandler) GameDriver.frame();
		GameDriver.select("Propose the game");
		StandIn.popup("Propose this game to your opponent?");
		GameDriver.key(GameDriver.SOFT1);
		bob.expect(27);
		bob.connection.sendReply(bob.user, (byte) 1, 1L);
		GamesTest.await(() -> ChallengeHandler.getGameSession(alice) != null);
		bob.connection.sendChallenge(bob.user, (byte) 102, 1L);
		assertEquals(2, bob.expect(28)[0]);
		assertNotNull(ChallengeHandler.getGameSession(alice));
		StandIn.server.stop();
	}
}
