package unnamed;

/**
 * Both sides are ready: the session's game is shown.
 */
final class ShowGameTask implements Action {

	private final ChallengeHandler owner;

	ShowGameTask(ChallengeHandler owner) {
		this.owner = owner;
	}

	public final boolean execute() {
		ChallengeHandler.getFrameHandler(owner).pushFrame(ChallengeHandler.getGameSession(owner));
		Game.hideStatus();
		return true;
	}
}
