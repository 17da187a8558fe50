package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The map with a location set: the map image with this user and the friends whose locations the
 * server holds; selecting a friend shows them in the user window; update, with a marker selected,
 * fetches the map again.
 */
public class MapTest {

	@Test
	public void mapWithFriends() throws Exception {
		MapDriver.openMap("52.52 13.405", "52.53 13.41");
		StandIn.popup("Share your location?");
		GameDriver.key(GameDriver.SOFT1);
		assertNotNull(MapDriver.waitFor("Friend", -1));
		assertNotNull(MapDriver.item("Mapper"));
		assertNotNull(MapDriver.image());
		assertEquals(String.valueOf(GameDriver.screen().findComponent("mc").getWidth()), GameDriver.screen().getDataProvider().resolve("mapImgW"));
		GameDriver.select("Friend");
		assertEquals(0xff9900, MapDriver.item("Friend").getBackground().getRgb());
		assertTrue(GameDriver.text(GameDriver.screen().findComponent("uc")).startsWith("Friend\n"));

		int y = MapDriver.item("Friend").getY();
		MapDriver.moveFriend("52.52 13.41");
		// the focus leaves the selected marker for the next one as the update removes them
		GameDriver.select("Mapper");
		GameDriver.key(GameDriver.SOFT1);
		GameDriver.key(GameDriver.FIRE);
		assertTrue(MapDriver.waitFor("Friend", y).getY() > y);
		assertNotNull(MapDriver.item("Mapper"));
	}
}
