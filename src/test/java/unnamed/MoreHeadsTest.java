package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * More heads: the shop link goes to platformRequest; back returns to the menu.
 */
public class MoreHeadsTest {

	@Test
	public void shopLink() throws Exception {
		GameDriver.start(true);
		GameDriver.select("More heads");
		assertTrue(GameDriver.frame() instanceof MoreHeadzFrame);
		GameDriver.select("Go to the shop");
		assertEquals("http://www.game-server.example/shop", GameDriver.requests.lastElement());
		GameDriver.key(GameDriver.SOFT2);
		assertTrue(GameDriver.frame() instanceof MainMenuFrame);
	}
}
