/*
 * Reads the account's sound settings, flips music, effects and vibration on the settings screen,
 * lowers the volume, types a name and confirms. It then loads the first "Acc" record and checks
 * that each flag is inverted, the volume is lower and the name is stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.nordetec.MainMidlet;

/**
 * Settings from the main menu: music, effects, vibration, volume and name are saved and read back
 * from the store as a restart does.
 */
public class SettingsTest {

	@Test
	public void settingsAreStored() throws Exception {
		// The returned emulator is needed by StandIn.type to fill the name text box.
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
		// LEFT on the volume control lowers it by an unstated step, so the check is only "less
		// than".
		GameDriver.key(GameDriver.LEFT);
		StandIn.type(game, "name", "Neo");
		GameDriver.key(GameDriver.SOFT1);
		assertTrue(GameDriver.frame() instanceof MainMenuFrame);
		// The name may change after the menu shows, so poll before reading the store.
		GamesTest.await(() -> "Neo".equals(account.getAccountUser().getName()));
		ProfileStore stored = (ProfileStore) RecordStoreHelper.loadFirstRecord("Acc", ProfileStore.class);
		assertEquals(!music, stored.isMusicOn());
		assertEquals(!sfx, stored.isSfxOn());
		assertEquals(!vibration, stored.isVibrationOn());
		assertTrue(stored.getSoundVolume() < volume);
		assertEquals("Neo", stored.getAccountUser().getName());
	}
}
