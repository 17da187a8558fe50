package unnamed;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Pause and resume keep the game where it was; the menu's Exit (!exit) ends the MIDlet.
 */
public class GameExitTest {

	@Test
	public void pauseResumeExit() throws Exception {
		Emulator game = GameDriver.start(true);
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		GameDriver.select("About");
		assertTrue(GameDriver.frame() instanceof AboutScreen);
		GameDriver.key(GameDriver.SOFT2);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(GameDriver.SOFT2);
		GamesTest.await(() -> MIDletBridge.getCurrentMIDlet() != game.midlet);
		assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
