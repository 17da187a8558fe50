package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A game hosted for friends only is not listed on the phone of a player who is no friend.
 */
public class BtFriendsOnlyTest {

	@Test
	public void hiddenFromNonFriend() throws Exception {
		Phone other = new Phone("Anna", "Bert");
		try {
			Phone.host(true);
			String found = other.search("Any host");
			assertTrue(found, found.indexOf("0 challengers found") >= 0 && found.indexOf("Anna") < 0);
		} finally {
			other.close();
		}
	}
}
