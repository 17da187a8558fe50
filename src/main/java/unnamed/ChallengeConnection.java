package unnamed;

/**
 * The connection of a challenge session to the other player, as ChallengeHandler uses it: the
 * relay socket online (NetworkConnection), the Bluetooth link in the Bluetooth arena
 * (MessageConnection). The games write their messages to it as a ByteSink.
 */
public interface ChallengeConnection extends ByteSink {

	void sendChat(String text);

	void sendChatState(byte state);

	/**
	 * Proposes a game: its id, the time that seeds it and the user's active head.
	 */
	void sendChallenge(User user, byte gameId, long time);

	/**
	 * Answers a proposal: 1 accepts, 2 rejects.
	 */
	void sendReply(User user, byte code, long time);

	/**
	 * Tells the other player that the game is ready.
	 */
	void sendReady();
}
