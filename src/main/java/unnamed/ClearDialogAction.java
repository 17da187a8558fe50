/*
 * Action that detaches the request's challenge popup and clears the stored reference, so a second
 * run does nothing.
 */
package unnamed;

final class ClearDialogAction implements Action {

	private final ChallengeRequest owner;

	ClearDialogAction(final ChallengeRequest owner) {
		this.owner = owner;
	}

	public final boolean execute() {
		if (ChallengeRequest.getPopup(owner) != null) {
			ChallengeRequest.getPopup(owner).detach();
			ChallengeRequest.setPopup(owner, null);
		}

		return true;
	}
}
