package unnamed;

import java.util.TimerTask;

/**
 * Ends a GameBoardScreen round when its time is up (result 3).
 */
final class BoardTimeoutTask extends TimerTask {

	private final GameBoardScreen owner;

	BoardTimeoutTask(GameBoardScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.endGame(3);
	}
}
