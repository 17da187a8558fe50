/*
 * Removes the owner's game handler frame, then shows the owner's user list and clears the status
 * line.
 */
package unnamed;

import org.kalmeo.kuix.core.Kuix;

/**
 * Closes the session, back to the lobby's users.
 */
final class CloseSessionAction implements Action {

	private final OnlineArenaFrame owner;

	CloseSessionAction(OnlineArenaFrame owner) {
		this.owner = owner;
	}

	public final boolean execute() {
		Kuix.getFrameHandler().removeFrame(OnlineArenaFrame.getGameHandler(owner));
		OnlineArenaFrame.showUsersWidget(owner);
		// hideStatus also resets the busy count to zero.
		Game.hideStatus();
		return true;
	}
}
