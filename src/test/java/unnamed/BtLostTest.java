package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A phone that vanishes in the session (its program ends): the other reports the connection lost
 * and goes back to the main menu.
 */
public class BtLostTest {

	@Test
	public void otherPhoneGone() throws Exception {
		Phone other = new Phone("Anna", "Bert");
		other.meet();
		other.close();
		Phone.await(null, "The connection was lost.");
		GameDriver.key(GameDriver.SOFT1);
		assertTrue(Phone.await(null, "MainMenuFrame").startsWith("MainMenuFrame"));
	}
}
