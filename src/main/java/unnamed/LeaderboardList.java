package unnamed;

public final class LeaderboardList
extends Entity {
	/**
	 * Adds a fixed subset in display order, and 104 and 107 are left out. Every id listed here is
	 * in CODES, so forId never returns null for them.
	 */
	public LeaderboardList() {
		LeaderboardEntry glbEntry = LeaderboardEntry.forId((byte)1);
		this.addItem("leaderboards", new Entry(glbEntry));
		LeaderboardEntry spdEntry = LeaderboardEntry.forId((byte)101);
		this.addItem("leaderboards", new Entry(spdEntry));
		LeaderboardEntry distEntry = LeaderboardEntry.forId((byte)102);
		this.addItem("leaderboards", new Entry(distEntry));
		LeaderboardEntry idleEntry = LeaderboardEntry.forId((byte)103);
		this.addItem("leaderboards", new Entry(idleEntry));
		LeaderboardEntry trainEntry = LeaderboardEntry.forId((byte)105);
		this.addItem("leaderboards", new Entry(trainEntry));
		LeaderboardEntry counterEntry = LeaderboardEntry.forId((byte)106);
		this.addItem("leaderboards", new Entry(counterEntry));
		LeaderboardEntry augmentEntry = LeaderboardEntry.forId((byte)108);
		this.addItem("leaderboards", new Entry(augmentEntry));
	}
}
