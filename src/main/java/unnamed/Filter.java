package unnamed;

/**
 * Data of the online arena: the lobby's users ("userList") and their count, and which users the
 * relay lists: 0 all, 1 friends, 2 near this user's rank. The choice lasts as long as the
 * application runs.
 */
public final class Filter extends Entity {

	private static byte selected = 0;

	public static byte getSelected() {
		return selected;
	}

	public static void setSelected(byte filter) {
		selected = filter;
	}

	protected final Object getProperty(String name) {
		if ("userCount".equals(name)) {
			return String.valueOf(countItems("userList"));
		}
		if ("filter".equals(name)) {
			return String.valueOf(selected);
		}
		return null;
	}
}
