package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Heads from the main menu: the user's heads, sortable; a head code out of 12-14 characters gives
 * the field error, an unknown one the server's error, a good one adds its head; a head opens; the
 * shop link.
 */
public class HeadsTest {

	@Test
	public void listAddSortOpenAndShop() throws Exception {
		Emulator game = GameDriver.startRegistered("collector");
		GameDriver.select("Heads");
		assertEquals("Jasper Raza Shizue ", GameDriver.items("heads", "chrName"));
		add(game, "HEAD-0001", "Invalid head code: 12 to 14 characters");
		add(game, "HEAD-0009-ZZZ", "Unknown head code");
		add(game, "HEAD-0001-AAA", "The head was added.");
		assertEquals("Jasper Raza Shizue Sharp ", GameDriver.items("heads", "chrName"));
		GameDriver.key(GameDriver.SOFT1);
		GameDriver.select("By name");
		assertEquals("Jasper Raza Sharp Shizue ", GameDriver.items("heads", "chrName"));
		GameDriver.selectItem("heads", 2);
		assertTrue(GameDriver.frame() instanceof HeadFrame);
		assertTrue(GameDriver.text(GameDriver.screen()).indexOf("Head code: HEAD-0001-AAA\n") >= 0);
		GameDriver.key(GameDriver.SOFT2);
		GameDriver.select("More heads");
		assertTrue(GameDriver.frame() instanceof MoreHeadzFrame);
	}

	/** Enters a head code in the add-head popup, and waits for the message. */
	private static void add(Emulator game, String code, String message) throws Exception {
		GameDriver.select("Add a head");
		StandIn.type(game, "code", code);
		GameDriver.key(GameDriver.SOFT1);
		StandIn.popup(message);
		GameDriver.key(GameDriver.SOFT1);
	}
}
