package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A host that declines the player who joined ends the challenge; the joiner is told and is back in
 * the main menu.
 */
public class BtDeclineTest {

	@Test
	public void declineEndsTheChallenge() throws Exception {
		Phone other = new Phone("Anna", "Bert");
		try {
			Phone.host(false);
			other.join("Anna");
			GameDriver.key(GameDriver.SOFT2);
			assertTrue(other.await("The challenge has ended.").startsWith("MainMenuFrame"));
		} finally {
			other.close();
		}
	}
}
