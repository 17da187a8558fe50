package unnamed;

import org.junit.Test;

/**
 * The PC bridge turned on in the settings with no bridge around: the search tells so, and a
 * request then fails with the same message instead of going out directly.
 */
public class BridgeNotFoundTest {

	@Test
	public void noBridge() throws Exception {
		GameDriver.start(true);
		GameDriver.select("Settings");
		GameDriver.select("PC bridge");
		GameDriver.key(GameDriver.SOFT1);
		Phone.await(null, "The PC bridge has no online arena relay.");
		GameDriver.key(GameDriver.SOFT1);
		Phone.await(null, "No PC bridge found.");
		GameDriver.key(GameDriver.SOFT1);
		GameDriver.select("News");
		GameDriver.key(GameDriver.SOFT1);
		Phone.await(null, "No PC bridge found.");
	}
}
