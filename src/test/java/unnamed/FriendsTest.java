package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.nordetec.MainMidlet;

/**
 * Friends from the main menu: the update (after its question) sends the friends met over
 * Bluetooth, then lists the server's friends; the list sorts by name and by rank points; a
 * friend's profile opens; the screen opened again lists the friends stored.
 */
public class FriendsTest {

	@Test
	public void updateSortAndProfile() throws Exception {
		StandIn.start();
		StandIn.addUser(StandIn.server, "zed", "secret1");
		StandIn.addUser(StandIn.server, "amy", "secret1");
		GameDriver.win("zed", 5001);
		GameDriver.startRegistered("friendly");
		// as a Bluetooth game leaves them
		MainMidlet.account.addP2pFriend(new User(1001, 0, "", "", "zed", "", "", "en", false, false, 0, 0, false, "", ""));
		MainMidlet.account.addP2pFriend(new User(1002, 0, "", "", "amy", "", "", "en", false, false, 0, 0, false, "", ""));
		GameDriver.select("Friends");
		update();
		assertEquals("zed amy ", GameDriver.items("friends", "name"));
		GameDriver.key(GameDriver.SOFT1);
		GameDriver.select("By name");
		assertEquals("amy zed ", GameDriver.items("friends", "name"));
		GameDriver.key(GameDriver.SOFT1);
		GameDriver.select("By rank points");
		assertEquals("zed amy ", GameDriver.items("friends", "name"));
		GameDriver.select("amy");
		assertTrue(GameDriver.frame() instanceof UserProfileFrame);
		assertTrue(GameDriver.text(GameDriver.screen()).startsWith("amy\nRookie\n0 RP\n"));
		assertEquals(0, MainMidlet.account.getP2pFdsCount());
		// opened again, the screen lists the stored friends, and an update lists each once
		GameDriver.key(GameDriver.SOFT2);
		GameDriver.key(GameDriver.SOFT2);
		GameDriver.select("Friends");
		GameDriver.key(GameDriver.SOFT1);
		GameDriver.select("By name");
		assertEquals("amy zed ", GameDriver.items("friends", "name"));
		update();
		assertEquals("amy zed ", GameDriver.items("friends", "name"));
	}

	/** Menu, Update, yes to its question, then OK once the friends are up to date. */
	private static void update() throws Exception {
		GameDriver.key(GameDriver.SOFT1);
		GameDriver.select("Update");
		StandIn.popup("Get the friends");
		GameDriver.key(GameDriver.SOFT1);
		StandIn.popup("up to date");
		GameDriver.key(GameDriver.SOFT1);
	}
}
