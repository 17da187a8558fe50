package unnamed;

/**
 * Debug switches of the game.
 */
public final class DebugSettings {

	public static boolean debugEnabled;

	private DebugSettings() {
	}
}
