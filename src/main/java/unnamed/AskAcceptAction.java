package unnamed;

import org.kalmeo.kuix.core.Kuix;

/**
 * Asks whether to accept the challenge of another user.
 */
final class AskAcceptAction implements Action {

	private final OnlineArenaFrame owner;
	private final String message;

	AskAcceptAction(OnlineArenaFrame owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	public final boolean execute() {
		OnlineArenaFrame.setChallengePrompt(owner, Kuix.alert(message, 784, "chlAcc", "chlRej"));
		return true;
	}
}
