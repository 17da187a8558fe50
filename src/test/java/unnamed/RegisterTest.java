package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.nordetec.MainMidlet;

import com.sun.net.httpserver.HttpServer;

/**
 * First run, sign-up: the fields are checked, a nickname the server has is refused with its
 * message, a second submit while one is pending is ignored; then the chain of requests stores
 * the player and the news count, "done" opens the main menu, and the next start goes straight to it.
 * The sign-up sends the nickname and password in its body, not in its address.
 */
public class RegisterTest {

	@Test
	public void newPlayer() throws Exception {
		Emulator game = StandIn.firstRun();
		String[] query = { "none sent" };
		((HttpServer) GamesTest.field(StandIn.server, "http")).createContext("/addUser.xml", x -> {
			query[0] = x.getRequestURI().getRawQuery();
			StandIn.server.handle(x);
		});
		GameDriver.select("New player");
		StandIn.submit(game, "bobby", "12345", "Create player");
		StandIn.popup("Password: at least 6 characters");
		GameDriver.key(GameDriver.SOFT1);
		StandIn.submit(game, "bob", "secret2", "Create player");
		StandIn.popup("Nickname: at least 4 characters");
		GameDriver.key(GameDriver.SOFT1);
		String shown = GameDriver.text(GameDriver.screen());
		assertTrue(shown, shown.indexOf("*******") >= 0 && shown.indexOf("secret2") < 0);
		StandIn.submit(game, "Alice", null, "Create player");
		StandIn.popup("The nickname Alice is already taken");
		GameDriver.key(GameDriver.SOFT1);

		StandIn.submit(game, "bobby", null, "Create player");
		GameDriver.select("Create player");
		StandIn.popup("Done! Your player is ready.");
		assertNull(query[0]);
		GameDriver.key(GameDriver.SOFT1);
		assertTrue(GameDriver.frame() instanceof MainMenuFrame);
		User user = MainMidlet.account.getAccountUser();
		assertEquals("bobby", user.getName());
		assertEquals(user.getLastHeadId(), user.getActiveHead().getHeadId());
		assertEquals(3, MainMidlet.account.getNewNewsCount());
		assertEquals(3, RecordStore.openRecordStore("AccUsrHds", false).getNumRecords());

		Callback menu = GameDriver.frame();
		GameDriver.key(GameDriver.SOFT2);
		Emulator.start("org.nordetec.MainMidlet");
		GameDriver.idle();
		assertTrue(GameDriver.frame() instanceof MainMenuFrame);
		assertNotSame(menu, GameDriver.frame());
		StandIn.server.stop();
	}
}
