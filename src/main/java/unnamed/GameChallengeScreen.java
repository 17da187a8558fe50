package unnamed;

import org.kalmeo.kuix.core.Kuix;

/**
 * The challenge session over Bluetooth: the online session (ChallengeHandler) on the
 * MessageConnection to the other phone, whose message types stand for the relay's packets. init's
 * joined flag is true on the joining phone; the host is asked first, and no ends the challenge
 * (BtArenaFrame's exitChl).
 */
public final class GameChallengeScreen extends ChallengeHandler {

	/**
	 * The relay packet of each Bluetooth message type: 2 chat, 3 game proposal, 4 its answer, 7 game
	 * data, 8 game code, 10 ready, 11 chat state. Types 1 (account) and 9 (end) are the arena's.
	 */
	private static final byte[] PACKETS = { 0, 0, 26, 27, 28, 0, 0, 29, 30, 0, 36, 37 };

	private boolean joined;

	public GameChallengeScreen(ProfileStore context) {
		super(context);
	}

	public final void init(MessageConnection connection, User opponent, boolean joined) {
		this.joined = joined;
		startSession(connection, opponent);
	}

	public final void onShow() {
		buildUi();
		showScreen();
		if (!joined) {
			Kuix.alert(Kuix.getMessage("ASK_ACC_CHL", new String[] { getOpponent(this).getName() }), 784, null, "exitChl");
		}
	}

	/**
	 * The connection reuses its buffer, so the session gets a copy of the message.
	 */
	public final boolean onPacket(byte[] data, byte type, int length) {
		return type > 0 && type < PACKETS.length && PACKETS[type] != 0 && super.onPacket(ByteUtils.trim(data, length), PACKETS[type], length);
	}
}
