package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.nordetec.MainMidlet;

/**
 * A results upload that the server refuses (a head that is not the user's) shows the server's
 * message, closes, and keeps the results for a later upload.
 */
public class ResultsRefusedTest {

	@Test
	public void refusedResultsStay() throws Exception {
		GameDriver.startRegistered("loser");
		ProfileStore account = MainMidlet.account;
		User other = new User(7, 0, "", "", "other", "", "", "en", false, false, 0, 0, false, "", "");
		other.setActiveHead(new Record(9999, other, 7, 3, "", (byte) 12, 0, (byte) 1, (byte) 0, 100));
		account.addGameResult(new GameResult((byte) 101, false, account.getAccountUser(), other, 60000, 0, (byte) 0, (byte) 2, "<RESULT_SECRET>"));
		GameDriver.select("Upload results");
		GameDriver.key(GameDriver.SOFT1);
		StandIn.popup("Unknown head 9999");
		assertTrue(GameDriver.frame() instanceof MainMenuFrame);
		assertEquals(1, account.loadGameResults(1000).size());
	}
}
