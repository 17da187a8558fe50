package unnamed;

import java.util.TimerTask;

/**
 * The GameBoardScreen turn timer: once a second while the player may drop, the timer icon moves
 * on one phase; after its last phase the held tile drops by itself.
 */
final class TickTask extends TimerTask {

	private final GameBoardScreen owner;

	TickTask(GameBoardScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		if (GameBoardScreen.getState(owner) == 0) {
			if (GameBoardScreen.getIconPhase(owner) < 4) {
				GameBoardScreen.nextIconPhase(owner);
			} else {
				GameBoardScreen.requestDrop(owner);
			}
			owner.refresh();
			GameBoardScreen.getCanvas(owner).repaintNow();
		}
	}
}
