package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * No location: the location error shows and the map stays usable; cancel stops a fix; a fix
 * without coordinates is an error too.
 */
public class NoFixTest {

	@Test
	public void errorCancelAndInvalidFix() throws Exception {
		MapDriver.openMap(null, null);
		StandIn.popup("Share your location?");
		GameDriver.key(GameDriver.SOFT1);
		StandIn.popup("Your location could not be found.");
		GameDriver.key(GameDriver.SOFT1);
		assertTrue(GameDriver.frame() instanceof MapScreen);

		GameDriver.key(GameDriver.SOFT1);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.key(GameDriver.SOFT1);
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.FIRE);
		Thread.sleep(1500);
		GameDriver.idle();
		assertNull(GameDriver.popup());

		MapDriver.setPosition("here");
		GameDriver.key(GameDriver.SOFT1);
		GameDriver.key(GameDriver.FIRE);
		StandIn.popup("No valid location was found.");
	}
}
