package unnamed;

/**
 * A game proposal in a challenge session, shown as a popup while this frame is on top: asking
 * (yes/no) or answering the opponent (accept/reject). Its commands pass on to the session below.
 */
public final class ChallengeRequest extends BaseScreen {

	private final boolean ask;
	private final ChallengeInfo sessionA;
	private final ChallengeInfo sessionB;
	private final GameType game;
	private final MatchInfo info;
	private PopupBox pendingRequest;

	public ChallengeRequest(boolean ask, ChallengeInfo me, ChallengeInfo opponent, GameType game) {
		this.ask = ask;
		this.sessionA = me;
		this.sessionB = opponent;
		this.game = game;
		this.info = new MatchInfo(this);
	}

	public final void onShow() {
		Animator.instance.post(new ChallengeDialogAction(this));
	}

	public final void onHide() {
		Animator.instance.post(new ClearDialogAction(this));
	}

	static MatchInfo getMode(ChallengeRequest request) {
		return request.info;
	}

	static boolean isAsk(ChallengeRequest request) {
		return request.ask;
	}

	static PopupBox getPendingRequest(ChallengeRequest request) {
		return request.pendingRequest;
	}

	static PopupBox setPendingRequest(ChallengeRequest request, PopupBox popup) {
		request.pendingRequest = popup;
		return popup;
	}

	static ChallengeInfo getSessionA(ChallengeRequest request) {
		return request.sessionA;
	}

	static ChallengeInfo getSessionB(ChallengeRequest request) {
		return request.sessionB;
	}

	static GameType getSessionInfo(ChallengeRequest request) {
		return request.game;
	}
}
