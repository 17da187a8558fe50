package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * About shows the version, the platform and the memory; back returns to the menu.
 */
public class AboutTest {

	@Test
	public void about() throws Exception {
		GameDriver.start(true);
		GameDriver.select("About");
		assertTrue(GameDriver.frame() instanceof AboutScreen);
		String about = GameDriver.text(GameDriver.screen());
		assertTrue(about, about.indexOf("Version\n" + System.getProperty("midlet.version", "1.0.0") + "\nPlatform\nMicroEmulator") >= 0);
		assertTrue(about, about.matches("(?s).*Free / total memory\n\\d+ / \\d+ KB\n.*"));
		// the centred title is drawn inside its bar
		TextLabel title = (TextLabel) GameDriver.screen().findChild("screentopbar").getChild();
		assertTrue(title.textY + " " + title.getHeight(), title.textY >= 0 && title.textY + title.getFont().getHeight() <= title.getHeight());
		GameDriver.key(GameDriver.SOFT2);
		assertTrue(GameDriver.frame() instanceof MainMenuFrame);
		assertEquals(GameDriver.screen(), ((MainMenuFrame) GameDriver.frame()).dialog);
	}
}
