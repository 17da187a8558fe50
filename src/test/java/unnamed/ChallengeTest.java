package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Challenges in the lobby: bobby rejects alice's challenge, she withdraws the next one; then he
 * challenges her: she rejects, then accepts, and the session with him opens.
 */
public class ChallengeTest {

	@Test
	public void rejectWithdrawAccept() throws Exception {
		RelayPeer bob = RelayPeer.enter();
		bob.challenged();
		assertEquals("alice", bob.alice.getName());
		bob.connection.sendReply((byte) 2);
		StandIn.popup("Your challenge was rejected.");
		GameDriver.key(GameDriver.SOFT1);

		bob.challenged();
		RelayPeer.action("cancel");
		bob.expect(31);

		bob.connection.sendChallenge(bob.alice.getId());
		StandIn.popup("bobby challenges you. Accept?");
		GameDriver.key(GameDriver.SOFT2);
		assertEquals(2, bob.expect(25)[0]);
		bob.connection.sendChallenge(bob.alice.getId());
		StandIn.popup("bobby challenges you. Accept?");
		GameDriver.key(GameDriver.SOFT1);
		assertEquals(1, bob.expect(25)[0]);
		Phone.await(null, "ChallengeHandler");
		assertEquals("bobby", ChallengeHandler.getOpponent((ChallengeHandler) GameDriver.frame()).getName());
		StandIn.server.stop();
	}
}
