package unnamed;

import org.kalmeo.kuix.core.Kuix;

/**
 * Leaves the online arena, back to the main menu.
 */
final class ExitArenaAction implements Action {

	private final OnlineArenaFrame owner;

	ExitArenaAction(OnlineArenaFrame owner) {
		this.owner = owner;
	}

	public final boolean execute() {
		Kuix.getFrameHandler().removeFrame(owner);
		return true;
	}
}
