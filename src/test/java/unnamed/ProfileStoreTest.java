/*
 * Exercises the account store. The Before method builds an account with a user, an active head and
 * a last opponent, and saves it under the store name Acc. Each test then reads back what was saved
 * or what the account's methods add to it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.nordetec.MainMidlet;

public class ProfileStoreTest {

	private ProfileStore account;

	@Before
	public void start() throws Exception {
		Emulator.start(null);
		GameConfig.load();
		MainMidlet.CLIENT_VERSION = new byte[] { 1, 0, 0 };
		account = new ProfileStore();
		account.setStoreName("Acc");
		account.setRecordId(1);
		User user = new User(5, 1, "", "pw", "Eve", "", "", "en", true, true, 0, 0, true, "", "");
		user.setActiveHead(new Record(3, user, 5, 3, "T-3", (byte) 12, 1L, (byte) 1, (byte) 0, 0));
		account.setAccountUser(user);
		account.setLastOpponent(new User(6, 1, "", "", "Fay", "", "", "en", false, false, 0, 0, false, "", ""));
		RecordStoreHelper.saveRecord(account);
	}

	@Test
	public void accountIsLoadedWithItsUserAndLastOpponent() {
		ProfileStore loaded = (ProfileStore) RecordStoreHelper.loadFirstRecord("Acc", ProfileStore.class);
		assertEquals("Eve", loaded.getAccountUser().getName());
		assertEquals("Fay", loaded.getLastOpponent().getName());
		assertEquals("Basic NTpwdw==", loaded.getAccountKey());
	}

	@Test
	public void pendingResultsAndFriendsAreKeptUntilCleared() {
		account.addGameResult(new GameResult((byte) 101, true, account.getAccountUser(), account.getLastOpponent(), 1, 2L, (byte) 0, (byte) 2, "s"));
		// The pending result carries the account user's active head, built in start with 3 as its
		// head id.
		assertEquals(3, ((GameResult) account.loadGameResults(1000).elementAt(0)).getHeadId());

		account.addP2pFriend(account.getLastOpponent());
		// The friend entry holds the opponent's id, 6 as built in start; clearing must empty the
		// store again.
		assertEquals(6, ((SavedRecord) account.loadP2pFriends().elementAt(0)).getValue());
		account.clearP2pFriends();
		assertEquals(0, account.loadP2pFriends().size());
	}
}
