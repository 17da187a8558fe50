package unnamed;

import java.util.TimerTask;

/**
 * Ends a GameBoardScreen round when its time is up (result 3).
 */
final class BonusTask extends TimerTask {

	private final GameBoardScreen owner;

	BonusTask(GameBoardScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.endGame(3);
	}
}
