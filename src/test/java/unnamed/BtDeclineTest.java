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
		Phone other = new Phone();
		try {
			Phone.host(false);
			other.search();
			other.select("Mr Headz 1");
			Phone.await(null, "Mr Headz 2 challenges you. Accept?");
			GameDriver.key(GameDriver.SOFT2);
			assertTrue(other.await("The challenge has ended.").startsWith("MainMenuFrame"));
		} finally {
			other.close();
		}
	}
}
