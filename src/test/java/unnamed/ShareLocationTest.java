package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.nordetec.MainMidlet;

/**
 * Sharing the location: the first use of the map asks; no (back) leaves, yes loads the map.
 */
public class ShareLocationTest {

	@Test
	public void firstUseAsks() throws Exception {
		MapDriver.openMap("52.52 13.405", null);
		StandIn.popup("Your location is sent to the server, and your friends see you on their map. Share your location?");
		GameDriver.key(GameDriver.SOFT2);
		assertTrue(GameDriver.frame() instanceof MainMenuFrame);
		GameDriver.select("Friends map");
		StandIn.popup("Share your location?");
		GameDriver.key(GameDriver.SOFT1);
		assertNotNull(MapDriver.image());
		assertEquals("52.52 13.405", MainMidlet.account.getAccountUser().getLocation());
	}
}
