/*
 * Builds a fixed "leaderboards" list with one Entry per game mode listed here. Ids 104 and 107 are
 * left out, and every listed id is one that forId recognises.
 */
package unnamed;

public final class LeaderboardList
extends Entity {
	public LeaderboardList() {
		this.addItem("leaderboards", new Entry(GameType.forId((byte)1)));
		this.addItem("leaderboards", new Entry(GameType.forId((byte)101)));
		this.addItem("leaderboards", new Entry(GameType.forId((byte)102)));
		this.addItem("leaderboards", new Entry(GameType.forId((byte)103)));
		this.addItem("leaderboards", new Entry(GameType.forId((byte)105)));
		this.addItem("leaderboards", new Entry(GameType.forId((byte)106)));
		this.addItem("leaderboards", new Entry(GameType.forId((byte)108)));
	}
}
