package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Host and join over the emulated Bluetooth: the test's phone (Mr Headz 1) hosts, the other phone
 * (Mr Headz 2) finds and joins it; the host is asked and accepts, and both are in the challenge
 * session.
 */
public class BtArenaTest {

	@Test
	public void hostJoinAccept() throws Exception {
		Phone other = new Phone();
		try {
			Phone.host(false);
			assertTrue(other.search().indexOf("1 challengers found") >= 0);
			other.select("Mr Headz 1");
			Phone.await(null, "Mr Headz 2 challenges you. Accept?");
			GameDriver.key(GameDriver.SOFT1);
			assertTrue(Phone.state().startsWith("GameChallengeScreen"));
			assertTrue(other.await("GameChallengeScreen").startsWith("GameChallengeScreen"));
		} finally {
			other.close();
		}
	}
}
