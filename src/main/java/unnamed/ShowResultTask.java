package unnamed;

import java.util.TimerTask;

/**
 * Timer task that calls back its game screen.
 */
final class ShowResultTask extends TimerTask {

	/**
	 * The parent game screen.
	 */
	private final BaseGameScreen owner;

	/**
	 * Creates the task.
	 * 
	 * @param owner
	 */
	ShowResultTask(BaseGameScreen owner) {
		super();
		this.owner = owner;
	}

	/** {@inheritDoc} */
	public final void run() {
		// Runs on the Timer's thread, not on the UI thread.
		owner.showGameOverPopup();
	}
}
