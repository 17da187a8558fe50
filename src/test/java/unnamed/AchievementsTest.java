package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Achievements from the main menu: fetched after the question, listed by rank points (an
 * unearned secret one only counted), then sorted by name and by earned.
 */
public class AchievementsTest {

	@Test
	public void fetchAndSort() throws Exception {
		GameDriver.startRegistered("achiever");
		GameDriver.win("achiever", 5001);
		GameDriver.select("Achievements");
		StandIn.popup("Get the achievements");
		GameDriver.key(GameDriver.SOFT1);
		Phone.await(null, "2 of 5 earned");
		assertEquals("Champion Collector Winner First game ", GameDriver.items("achievements", "name"));
		GameDriver.key(GameDriver.SOFT1);
		GameDriver.select("By name");
		assertEquals("Champion Collector First game Winner ", GameDriver.items("achievements", "name"));
		GameDriver.key(GameDriver.SOFT1);
		GameDriver.select("Earned first");
		assertEquals("First game Winner Champion Collector ", GameDriver.items("achievements", "name"));
	}
}
