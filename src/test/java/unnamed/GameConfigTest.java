/*
 * Checks that server settings and game values read from XML survive a save and a reload through
 * the record store, with unknown elements skipped and an unset game id read as -1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class GameConfigTest {

	private static void read(String xml) throws Exception {
		XmlReader reader = new XmlReader();
		reader.open(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
		reader.nextTag();
		GameConfig.instance.readFrom(reader);
	}

	@Test
	public void serverConfigIsReadAndKeptInTheStore() throws Exception {
		Emulator.start(null);
		GameConfig.load();
		read("<config>\n <var id=\"5\">localhost</var>\n <other><a/></other>\n <var id=\"6\">8080</var>\n</config>");
		read("<games><game id=\"103\">3</game></games>");
		RecordStoreHelper.saveRecord(GameConfig.instance);

		// The checks come after a second load, so they test the values as kept in the store.
		GameConfig.load();
		assertEquals("localhost", GameConfig.instance.getServerAddress());
		assertEquals(8080, GameConfig.instance.getServerPort());
		assertEquals(3, GameConfig.instance.getIntValue(103));
		assertEquals(-1, GameConfig.instance.getIntValue(101));
	}
}
