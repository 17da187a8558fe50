package unnamed;

import java.util.TimerTask;

/**
 * Ends a MemoryGameScreen round when its time is up (reason 3).
 */
final class TimeoutTask extends TimerTask {

	private final MemoryGameScreen owner;

	TimeoutTask(MemoryGameScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.endGame(3);
	}
}
