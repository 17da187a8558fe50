package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.nordetec.MainMidlet;

/**
 * Sign-in of a player the server has, on a new phone: a wrong password shows the error; the right
 * one stores the player with its heads and opens the main menu.
 */
public class SignInTest {

	@Test
	public void existingPlayer() throws Exception {
		Emulator game = StandIn.firstRun();
		GameDriver.select("Sign in");
		StandIn.submit(game, "ALICE", "secret2", "Sign in");
		StandIn.popup("Wrong nickname or password.");
		GameDriver.key(GameDriver.SOFT1);

		StandIn.submit(game, null, "secret1", "Sign in");
		StandIn.popup("Done!");
		GameDriver.key(GameDriver.SOFT1);
		assertTrue(GameDriver.frame() instanceof MainMenuFrame);
		User user = MainMidlet.account.getAccountUser();
		assertEquals("alice", user.getName());
		assertEquals("secret1", user.getPassword());
		assertEquals(3, RecordStore.openRecordStore("AccUsrHds", false).getNumRecords());
		StandIn.server.stop();
	}
}
