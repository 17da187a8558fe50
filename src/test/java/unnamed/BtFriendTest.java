package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Players who met over Bluetooth are friends once the friends are updated (the meeting's friend
 * is uploaded, and the friends come back with their phones' addresses); then the joiner finds a
 * friend's game hosted for friends only, by choosing the friend.
 */
public class BtFriendTest {

	@Test
	public void joinFriend() throws Exception {
		Phone other = new Phone("Anna", "Bert");
		try {
			other.meet();
			other.call("key " + GameDriver.SOFT1);
			other.call("key " + GameDriver.SOFT2);
			Phone.await(null, "The challenge has ended.");
			GameDriver.key(GameDriver.SOFT1);
			other.call("key " + GameDriver.SOFT1);
			other.select("Friends");
			other.call("key " + GameDriver.SOFT1);
			other.select("Update");
			other.await("Get the friends");
			other.call("key " + GameDriver.SOFT1);
			other.await("up to date");
			other.call("key " + GameDriver.SOFT1);
			other.call("key " + GameDriver.SOFT2);

			Phone.host(true);
			other.select("Bluetooth arena");
			other.select("Join a game");
			other.select("A friend");
			// the friend is listed once
			other.await("Choose a friend Anna Cancel");
			other.select("Anna");
			assertTrue(other.await("challengers found").indexOf("1 challengers found") >= 0);
			other.select("Anna");
			Phone.await(null, "Bert challenges you. Accept?");
		} finally {
			other.close();
		}
	}
}
