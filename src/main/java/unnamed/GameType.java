/*
 * Describes one game mode as a display entity, built by forId from a fixed set of mode ids. Its
 * title, description and help text come from localised messages. Properties give the title with a
 * locked or not-supported suffix and report whether the mode can be played. Equality and hashing
 * use the id alone.
 */
package unnamed;

public final class GameType
extends Entity {
	/**
	 * Ids accepted by forId; the switch there maps each id to its index in this array.
	 */
	private static byte[] CODES = new byte[]{1, 101, 102, 103, 104, 105, 106, 107, 108};
	private byte id;
	private String title;
	private String description;
	private String help;
	private boolean unlocked;
	private boolean supported;

	private GameType(byte id, String title, String description, String help, boolean unlocked, boolean supported) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.help = help;
		this.unlocked = unlocked;
		this.supported = supported;
	}

	public final byte getId() {
		return this.id;
	}

	public final void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}

	public final void disableSupport(boolean exclude) {
		// Clears supported, so gtName gains the not-supported suffix and gtAvailable becomes
		// "false".
		this.supported = false;
	}

	public static byte headScore(Record head) {
		// Integer division truncates, so a stat total of 15 gives 50 and 10 gives 33.
		return (byte)(head.getStatTotal() * 100 / 30);
	}

	public final Object getProperty(String name) {
		if ("gtId".equals(name)) {
			return String.valueOf(this.id);
		}
		if ("gtName".equals(name)) {
			if (!this.unlocked) {
				// A locked title names the rank read from GameConfig for this id. For example, a
				// value of 3 looks up "USERRANK_3" and embeds it in the G_LOCKED message.
				int value = GameConfig.instance.getIntValue(this.id);
				String rankName = org.kalmeo.kuix.core.Kuix.getMessage("USERRANK_" + value);
				return new StringBuffer().append(this.title).append(" (").append(org.kalmeo.kuix.core.Kuix.getMessage("G_LOCKED", new String[]{rankName})).append(")").toString();
			}
			if (!this.supported) {
				return new StringBuffer().append(this.title).append(" (").append(org.kalmeo.kuix.core.Kuix.getMessage("G_N_SUPPORTED_OPP")).append(")").toString();
			}
			return this.title;
		}
		if ("gtAvailable".equals(name)) {
			// "true" only when the mode is both unlocked and supported.
			return String.valueOf(this.unlocked && this.supported);
		}
		if ("gtDesc".equals(name)) {
			return this.description;
		}
		if ("gtHelp".equals(name)) {
			return this.help;
		}
		return null;
	}

	public static GameType forId(byte id) {
		// A negative id yields a locked, unsupported entry
		boolean enabled = true;
		if (id < 0) {
			enabled = false;
			id = (byte)(- id);
		}
		int codeIndex = -1;
		switch (id) {
			case 1: {
				codeIndex = 0;
				break;
			}
			case 101: {
				codeIndex = 1;
				break;
			}
			case 102: {
				codeIndex = 2;
				break;
			}
			case 103: {
				codeIndex = 3;
				break;
			}
			case 104: {
				codeIndex = 4;
				break;
			}
			case 105: {
				codeIndex = 5;
				break;
			}
			case 106: {
				codeIndex = 6;
				break;
			}
			case 107: {
				codeIndex = 7;
				break;
			}
			case 108: {
				codeIndex = 8;
			}
		}
		if (codeIndex != -1) {
			String name = new StringBuffer().append("GMN_").append(CODES[codeIndex]).toString();
			String description = new StringBuffer().append("GMD_").append(CODES[codeIndex]).toString();
			String help = new StringBuffer().append("GMI_").append(CODES[codeIndex]).toString();
			return new GameType(CODES[codeIndex], org.kalmeo.kuix.core.Kuix.getMessage(name), org.kalmeo.kuix.core.Kuix.getMessage(description), org.kalmeo.kuix.core.Kuix.getMessage(help), enabled, enabled);
		}
		return null;
	}

	/**
	 * Consistent with equals, which compares only the id.
	 */
	public final int hashCode() {
		return 679 + this.id;
	}

	public final boolean equals(Object obj) {
		if (obj != null && this.getClass() == obj.getClass()) {
			return ((GameType)obj).id == this.id;
		}
		return false;
	}
}
