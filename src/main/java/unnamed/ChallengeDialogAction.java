/*
 * Action that shows the challenge popup for a ChallengeRequest, with the request's match info
 * loaded into a widget template and stored back on the request as its popup; it finishes in one
 * run.
 */
package unnamed;

import org.kalmeo.kuix.core.Kuix;

final class ChallengeDialogAction implements Action {

	private final ChallengeRequest owner;

	ChallengeDialogAction(final ChallengeRequest owner) {
		this.owner = owner;
	}

	public final boolean execute() {
		// The popup is built between Game.showBusy and Game.hideBusy.
		Game.showBusy();
		final Widget info = Kuix.loadWidget("/game_challenge_w.xml",
				ChallengeRequest.getMatchInfo(owner));
		// The same popup slot is filled either way; isAsk only picks the pair of button labels and
		// action names.
		if (ChallengeRequest.isAsk(owner)) {
			ChallengeRequest.setPopup(owner, Kuix.showPopupBox("bigpp",
					-1, info, Kuix.getMessage("YES"), "yesSG",
					Kuix.getMessage("NO"), "noSG", null));
		} else {
			ChallengeRequest.setPopup(owner, Kuix.showPopupBox("bigpp",
					-1, info, Kuix.getMessage("ACCEPT"),
					"accSG", Kuix.getMessage("REJECT"), "rejSG", null));
		}
		ChallengeRequest.getPopup(owner).setCleanupWhenRemoved(true);
		Game.hideBusy();
		
		return true;
	}
}
