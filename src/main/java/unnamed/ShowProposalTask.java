package unnamed;

/**
 * Asks the user to accept or reject the game the opponent proposed.
 */
final class ShowProposalTask implements Action {

	private final ChallengeHandler owner;

	ShowProposalTask(ChallengeHandler owner) {
		this.owner = owner;
	}

	public final boolean execute() {
		ChallengeHandler.setPendingRequest(owner, new ChallengeRequest(false, ChallengeHandler.getContext(owner).getAccountUser(),
				ChallengeHandler.getOpponent(owner), ChallengeHandler.getIncomingGame(owner)));
		ChallengeHandler.getFrameHandler(owner).pushFrame(ChallengeHandler.getPendingRequest(owner));
		return true;
	}
}
