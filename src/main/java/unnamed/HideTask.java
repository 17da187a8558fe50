package unnamed;

import java.util.TimerTask;

/**
 * Turns a missed pair of the MemoryGameScreen face down again.
 */
final class HideTask extends TimerTask {

	private final MemoryGameScreen owner;

	HideTask(MemoryGameScreen owner) {
		this.owner = owner;
	}

	public final void run() {
		MemoryGameScreen.hidePicks(owner);
		owner.refresh();
		MemoryGameScreen.getCanvas(owner).repaintNow();
	}
}
