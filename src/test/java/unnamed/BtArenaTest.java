package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Host and join over the emulated Bluetooth: the test's phone (Anna) hosts, the other phone (Bert)
 * finds and joins it; the host is asked and accepts, and both are in the challenge session. The
 * joiner leaves, and the host is told.
 */
public class BtArenaTest {

	@Test
	public void hostJoinAcceptLeave() throws Exception {
		Phone other = new Phone("Anna", "Bert");
		try {
			Phone.host(false);
			assertTrue(other.join("Anna").indexOf("1 challengers found") >= 0);
			assertTrue(Phone.state().indexOf("Bert challenges") >= 0);
			GameDriver.key(GameDriver.SOFT1);
			assertTrue(Phone.state().startsWith("GameChallengeScreen"));
			assertTrue(other.await("GameChallengeScreen").startsWith("GameChallengeScreen"));
			other.call("key " + GameDriver.SOFT1);
			other.call("key " + GameDriver.SOFT2);
			assertTrue(Phone.await(null, "The challenge has ended.").startsWith("MainMenuFrame"));
		} finally {
			other.close();
		}
	}
}
