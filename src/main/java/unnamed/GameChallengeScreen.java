package unnamed;

import org.kalmeo.kuix.core.d;

/**
 * The challenge session over Bluetooth, with the player who joined (init's joined flag is true on
 * the joining phone). The host is asked first; no ends the challenge (BtArenaFrame's exitChl).
 */
public final class GameChallengeScreen extends BaseScreen {

	private ChallengeInfo opponent;
	private boolean joined;

	public GameChallengeScreen(ProfileStore context) {
	}

	public final void init(MessageConnection connection, ChallengeInfo opponent, boolean joined) {
		this.opponent = opponent;
		this.joined = joined;
	}

	public final void onShow() {
		if (!joined) {
			d.a(d.a("ASK_ACC_CHL", new String[] { opponent.getName() }), 784, null, "exitChl");
		}
	}

	public final boolean onPacket(byte[] data, byte type, int length) {
		return false;
	}
}
