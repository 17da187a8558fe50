package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Ranks from the main menu: the user's rank with its picture, and the portal link.
 */
public class RanksTest {

	@Test
	public void rankPictureAndPortal() throws Exception {
		GameDriver.startRegistered("ranker");
		GameDriver.select("Ranks");
		assertTrue(GameDriver.frame() instanceof UserRanksFrame);
		assertTrue(GameDriver.text(GameDriver.screen()).indexOf("ranker\nRookie\n0 RP\n") >= 0);
		assertEquals(32, GameDriver.screen().findComponent("pic").getHeight());
		GameDriver.select("All ranks on the web");
		assertEquals("http://portal.example/ranker/Account/Userranks/", GameDriver.requests.lastElement());
	}
}
