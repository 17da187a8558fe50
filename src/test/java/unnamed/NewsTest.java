package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.nordetec.MainMidlet;

/**
 * News from the main menu: the new-news count shows on the menu; asked to fetch, the list shows
 * the server's news; an item opens with its text and its link goes to platformRequest.
 */
public class NewsTest {

	@Test
	public void fetchOpenAndFollowLink() throws Exception {
		GameDriver.startRegistered("newsreader");
		String menu = GameDriver.text(GameDriver.screen());
		assertTrue(menu, menu.indexOf("News\n3\n") >= 0);
		GameDriver.select("News");
		StandIn.popup("Get the news");
		GameDriver.key(GameDriver.SOFT1);
		String list = Phone.await(null, "2024-09-10");
		assertTrue(list, list.indexOf(" Welcome 2024-03-01 New heads 2024-05-20 ") >= 0);
		assertEquals(0, MainMidlet.account.getNewNewsCount());
		GameDriver.select("New heads");
		assertTrue(GameDriver.frame() instanceof NewsItemFrame);
		assertTrue(GameDriver.text(GameDriver.screen()).indexOf("Five new heads") >= 0);
		GameDriver.select("More on the web");
		assertEquals("http://portal.example/news/2", GameDriver.requests.lastElement());
	}
}
