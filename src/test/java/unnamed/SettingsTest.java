package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.nordetec.MainMidlet;

/**
 * Settings from the main menu: music, effects, vibration, volume and name are saved and read back
 * from the store as a restart does.
 */
public class SettingsTest {

	@Test
	public void settingsAreStored() throws Exception {
		Emulator game = GameDriver.start(true);
		ProfileStore account = MainMidlet.account;
		boolean music = account.isMusicOn();
		boolean sfx = account.isSfxOn();
		boolean vibration = account.isVibrationOn();
		int volume = account.getSoundVolume();
		GameDriver.select("Settings");
		GameDriver.select("Music");
		GameDriver.select("Sound effects");
		GameDriver.select("Vibration");
		GameDriver.select("vol");
		GameDriver.key(GameDriver.LEFT);
		GameDriver.select("name");
		((TextBox) game.current()).setString("Neo");
		game.fire("OK");
		GameDriver.idle();
		GameDriver.key(GameDriver.SOFT1);
		assertTrue(GameDriver.frame() instanceof MainMenuFrame);
		for (int i = 0; i < 100 && !"Neo".equals(account.getAccountUser().getName()); i++) {
			Thread.sleep(20);
		}
		ProfileStore stored = (ProfileStore) RecordStoreHelper.loadFirstRecord("Acc", ProfileStore.class);
		assertEquals(!music, stored.isMusicOn());
		assertEquals(!sfx, stored.isSfxOn());
		assertEquals(!vibration, stored.isVibrationOn());
		assertTrue(stored.getSoundVolume() < volume);
		assertEquals("Neo", stored.getAccountUser().getName());
	}
}
