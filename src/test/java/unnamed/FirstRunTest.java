package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * First start: the language list; choosing a language shows the welcome screen in it.
 */
public class FirstRunTest {

	@Test
	public void languageListThenWelcome() throws Exception {
		GameDriver.start(false);
		assertTrue(GameDriver.frame() instanceof AccountScreen);
		assertTrue(GameDriver.text(GameDriver.screen()).indexOf("Language\n") >= 0);
		GameDriver.select("English");
		String welcome = GameDriver.text(GameDriver.screen());
		assertTrue(welcome, welcome.indexOf("Welcome\n") >= 0 && welcome.indexOf("New player\nSign in\n") >= 0);
	}
}
