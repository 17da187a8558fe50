package unnamed;

import org.kalmeo.kuix.core.Kuix;

/**
 * Resolves template keys from a challenge; scores come from the active heads of the user and the opponent.
 */
final class MatchInfo extends Entity {
	private final ChallengeRequest challenge;
	private final byte myScore;
	private final byte opScore;
	private final byte scoreDiff;

	public MatchInfo(ChallengeRequest request) {
		this.challenge = request;
		addChild(ChallengeRequest.getUser(request));
		addChild(ChallengeRequest.getGame(request));
		myScore = GameType.headScore(ChallengeRequest.getUser(request).getActiveHead());
		opScore = GameType.headScore(ChallengeRequest.getOpponent(request).getActiveHead());
		// Positive when the user's head ranks higher than the opponent's, e.g. 7 - 4 gives 3, shown as "+3"; zero is shown as "+0".
		scoreDiff = (byte) (myScore - opScore);
	}

	/*
	 * Replaces key with text
	 */
	protected final Object getProperty(final String key) {
		if ("intro".equals(key)) {
			return Kuix.getMessage(ChallengeRequest.isAsk(challenge) ? "CHL_ASK" : "CHL_RCV");
		}
		if ("me.gsp".equals(key))
			return String.valueOf(myScore);
		if ("op.gsp".equals(key))
			return String.valueOf(opScore);
		if ("gsdp".equals(key)) {
			String sv = String.valueOf(scoreDiff);
			if (scoreDiff >= 0) {
				sv = "+" + sv;
			}
			return sv;
		}
		// Other "op." keys are looked up on the opponent without the prefix, e.g. "op.name" asks for
		// "name".
		if (key.startsWith("op.")) {
			return ChallengeRequest.getOpponent(challenge).getProperty(key.substring("op.".length()));
		}
		return null;
	}
}
