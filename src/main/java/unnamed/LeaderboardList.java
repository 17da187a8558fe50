package unnamed;

public final class LeaderboardList
extends Entity {
	/**
	 * Adds a fixed subset in display order, and 104 and 107 are left out. Every id listed here is
	 * in CODES, so forId never returns null for them.
	 */
	public LeaderboardList() {
		GameType glbEntry = GameType.forId((byte)1);
		this.addItem("leaderboards", new Entry(glbEntry));
		GameType spdEntry = GameType.forId((byte)101);
		this.addItem("leaderboards", new Entry(spdEntry));
		GameType distEntry = GameType.forId((byte)102);
		this.addItem("leaderboards", new Entry(distEntry));
		GameType idleEntry = GameType.forId((byte)103);
		this.addItem("leaderboards", new Entry(idleEntry));
		GameType trainEntry = GameType.forId((byte)105);
		this.addItem("leaderboards", new Entry(trainEntry));
		GameType counterEntry = GameType.forId((byte)106);
		this.addItem("leaderboards", new Entry(counterEntry));
		GameType augmentEntry = GameType.forId((byte)108);
		this.addItem("leaderboards", new Entry(augmentEntry));
	}
}
