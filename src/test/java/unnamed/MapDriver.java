package unnamed;

import java.net.URLEncoder;

import org.nordetec.MainMidlet;

import gameserver.GameServer;

/**
 * The friends map from the main menu of a registered player ("Mapper"), with the stand-in
 * in-process; the test is the phone of a friend ("Friend", password secret1). The phone's
 * position is the location setting.
 */
final class MapDriver {

	/**
	 * Signs Mapper up, makes Friend (at a location, when not null) a friend, and opens the map.
	 */
	static void openMap(String position, String friendAt) throws Exception {
		setPosition(position);
		StandIn.addUser(StandIn.start(), "Friend", "secret1");
		if (friendAt != null) {
			moveFriend(friendAt);
		}
		GameDriver.startRegistered("Mapper");
		String id = MainMidlet.account.getAccountUser().getUserId();
		StandIn.call("Friend", "secret1", "/addP2PFriends.xml", "count=1&user_ids=" + id + "&checksum=" + GameServer.md5(id + GameServer.CHECKSUM_SALT));
		GameDriver.select("Friends map");
	}

	static void setPosition(String position) {
		if (position != null) {
			System.setProperty("location.fix", position);
		} else {
			System.clearProperty("location.fix");
		}
	}

	/**
	 * Friend's phone sends its location, as its map request does.
	 */
	static void moveFriend(String location) throws Exception {
		StandIn.call("Friend", "secret1", "/getMap.xml?width=1&height=1&location=" + URLEncoder.encode(location, "UTF-8"), null);
	}

	/**
	 * The map item of a user, or null.
	 */
	static Widget item(String name) {
		Widget list = GameDriver.screen().findComponent("mc").getChild().nextSibling;
		for (Widget item = list.getChild(); item != null; item = item.nextSibling) {
			if (GameDriver.text(item).equals(name + "\n")) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Waits until the map shows a user placed below the height y (a new item is at 0 until it is
	 * laid out); its item.
	 */
	static Widget waitFor(final String name, final int y) throws Exception {
		GamesTest.await(() -> item(name) != null && item(name).getY() > y);
		return item(name);
	}

	/**
	 * Waits until the map image has come.
	 */
	static Object image() throws Exception {
		final Entity map = GameDriver.screen().getDataProvider();
		GamesTest.await(() -> map.getValue("mapImg") != null);
		return map.getValue("mapImg");
	}
}
