package unnamed;

/**
 * An item of the leaderboards list: its values are those of its leaderboard.
 */
final class Entry extends Entity {

	Entry(GameType entry) {
		addChild(entry);
	}
}
