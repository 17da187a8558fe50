/*
 * Shuts the game down when executed and always returns true.
 */
package unnamed;

final class ShutdownAction implements Action {
	public final boolean execute() {
		Game.shutdown();

		return true;
	}
}
