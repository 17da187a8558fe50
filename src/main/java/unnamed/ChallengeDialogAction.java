package unnamed;

import org.kalmeo.kuix.core.d;

final class ChallengeDialogAction implements Action {

	private final ChallengeRequest owner;

	ChallengeDialogAction(final ChallengeRequest owner) {
		this.owner = owner;
	}

	public final boolean execute() {
		// The popup is built between beginDialog and endDialog.
		Game.showBusy();
		final Widget info = d.a_8("/game_challenge_w.xml",
				ChallengeRequest.getMode(owner));
		// The asking side gets yes/no, the receiving side accept/reject, each with its own
		// commands.
		if (ChallengeRequest.isAsk(owner)) {
			ChallengeRequest.setPendingRequest(owner, d.a("bigpp",
					-1, info, d.a_13("YES"), "yesSG",
					d.a_13("NO"), "noSG", null));
		} else {
			ChallengeRequest.setPendingRequest(owner, d.a("bigpp",
					-1, info, d.a_13("ACCEPT"),
					"accSG", d.a_13("REJECT"), "rejSG", null));
		}
		ChallengeRequest.getPendingRequest(owner).setCleanupWhenRemoved(true);
		Game.hideBusy();
		
		return true;
	}
}
