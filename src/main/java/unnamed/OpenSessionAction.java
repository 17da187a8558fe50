/*
 * Takes the owner's challenge handler, starts its session over the owner's connection with the
 * challenged user, builds its UI, then pushes it as a frame.
 */
package unnamed;

import org.kalmeo.kuix.core.Kuix;

/**
 * Opens the session with the challenged or challenging user.
 */
final class OpenSessionAction implements Action {

	private final OnlineArenaFrame owner;

	OpenSessionAction(OnlineArenaFrame owner) {
		this.owner = owner;
	}

	public final boolean execute() {
		ChallengeHandler handler = OnlineArenaFrame.getGameHandler(owner);
		handler.startSession(OnlineArenaFrame.getConnection(owner), OnlineArenaFrame.getChallengedUser(owner));
		handler.buildUi();
		Kuix.getFrameHandler().pushFrame(handler);
		return true;
	}
}
