package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.nordetec.MainMidlet;

/**
 * Results upload from the main menu: the pending results of games played with the active head
 * are sent; the rank change and the head's update show and the head opens; the sent results are
 * gone from the store.
 */
public class ResultsUploadTest {

	@Test
	public void uploadShowsUpdatesOnce() throws Exception {
		GameDriver.startRegistered("player");
		GameDriver.select("Heads");
		GameDriver.selectItem("heads", 0);
		GameDriver.key(GameDriver.SOFT2);
		GameDriver.key(GameDriver.SOFT2);
		// as the games leave them
		ProfileStore account = MainMidlet.account;
		User opponent = new User(7, 0, "", "", "opp", "", "", "en", false, false, 0, 0, false, "", "");
		for (int i = 0; i < 2; i++) {
			account.addGameResult(new GameResult((byte) 101, true, account.getAccountUser(), opponent, 60000, 0, (byte) 0, (byte) 2, "<RESULT_SECRET>"));
		}
		GameDriver.select("Upload results");
		StandIn.popup("Send 2 game results");
		GameDriver.key(GameDriver.SOFT1);
		StandIn.popup("Results sent Your rank: Rookie Games won: 2 [+2] Heads changed: 1 Jasper Level 1 80%");
		assertEquals(0, account.getGameResultsCount());
		assertEquals(0, account.loadGameResults(1000).size());
		GameDriver.select("Jasper");
		assertTrue(GameDriver.frame() instanceof HeadFrame);
	}
}
