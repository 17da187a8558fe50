package unnamed;

final class ClearDialogAction implements Action {

	private final ChallengeRequest owner;

	ClearDialogAction(final ChallengeRequest owner) {
		this.owner = owner;
	}

	public final boolean execute() {
		// Closes and removes the popup, then clears it so a second run does nothing.
		if (ChallengeRequest.getPendingRequest(owner) != null) {
			ChallengeRequest.getPendingRequest(owner).detach();
			ChallengeRequest.setPendingRequest(owner, null);
		}

		return true;
	}
}
