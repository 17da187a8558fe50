package unnamed;

/**
 * Runs when the game of a session is created: the wait for the opponent's answer is over.
 */
final class OpenChallengeTask implements Action {

	OpenChallengeTask(ChallengeHandler owner) {
	}

	public final boolean execute() {
		Game.hideStatus();
		return true;
	}
}
