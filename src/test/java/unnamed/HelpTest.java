package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Help: a topic opens in a popup, its link goes to platformRequest, the popup closes, and the
 * more-heads screen opens.
 */
public class HelpTest {

	@Test
	public void topicsLinkAndMoreHeads() throws Exception {
		GameDriver.start(true);
		GameDriver.select("Help");
		assertTrue(GameDriver.frame() instanceof HelpScreen);
		GameDriver.select("The game");
		String topic = GameDriver.text(GameDriver.popup());
		assertTrue(topic, topic.startsWith("The game\nCollect heads,"));
		GameDriver.select("the web site");
		assertEquals("http://www.game-server.example/help", GameDriver.requests.lastElement());
		GameDriver.key(GameDriver.SOFT1);
		assertNull(GameDriver.popup());
		GameDriver.select("More heads");
		assertTrue(GameDriver.frame() instanceof MoreHeadzFrame);
	}
}
