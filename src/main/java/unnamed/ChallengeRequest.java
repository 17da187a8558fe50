package unnamed;

/**
 * A game proposal in a challenge session, shown as a popup while this frame is on top: asking
 * (yes/no) or answering the opponent (accept/reject). Its commands pass on to the session below.
 */
public final class ChallengeRequest extends BaseScreen {

	private final boolean ask;
	private final User user;
	private final User opponent;
	private final GameType game;
	private final MatchInfo info;
	private PopupBox popup;

	public ChallengeRequest(boolean ask, User me, User opponent, GameType game) {
		this.ask = ask;
		this.user = me;
		this.opponent = opponent;
		this.game = game;
		this.info = new MatchInfo(this);
	}

	public final void onShow() {
		Animator.instance.post(new ChallengeDialogAction(this));
	}

	public final void onHide() {
		Animator.instance.post(new ClearDialogAction(this));
	}

	static MatchInfo getMatchInfo(ChallengeRequest request) {
		return request.info;
	}

	static boolean isAsk(ChallengeRequest request) {
		return request.ask;
	}

	static PopupBox getPopup(ChallengeRequest request) {
		return request.popup;
	}

	static PopupBox setPopup(ChallengeRequest request, PopupBox popup) {
		request.popup = popup;
		return popup;
	}

	static User getUser(ChallengeRequest request) {
		return request.user;
	}

	static User getOpponent(ChallengeRequest request) {
		return request.opponent;
	}

	static GameType getGame(ChallengeRequest request) {
		return request.game;
	}
}
