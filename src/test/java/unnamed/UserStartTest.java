package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A start with a user (Add User of the debug MIDlet) shows the main menu with its entries.
 */
public class UserStartTest {

	@Test
	public void mainMenu() throws Exception {
		GameDriver.start(true);
		assertTrue(GameDriver.frame() instanceof MainMenuFrame);
		String menu = GameDriver.text(GameDriver.screen());
		String[] entries = { "News", "Friends", "Heads", "Achievements", "Ranks", "Friends map", "Bluetooth arena", "Online arena", "Settings", "Help", "About", "More heads", "Exit" };
		for (int i = 0; i < entries.length; i++) {
			assertTrue(entries[i] + " in " + menu, menu.indexOf(entries[i] + "\n") >= 0);
		}
	}
}
