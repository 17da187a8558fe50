package unnamed;

import org.kalmeo.kuix.core.Kuix;

/**
 * One of the eight character groups (0 = unknown). Instances are shared, so groups compare by
 * identity. The name is the message GRP_<id>.
 */
public final class Group extends Entity {

	private static final Group[] groups = new Group[8];

	private final byte id;

	private Group(byte id) {
		this.id = id;
	}

	public static Group forId(byte id) {
		if (groups[id] == null) {
			groups[id] = new Group(id);
		}
		return groups[id];
	}

	public final byte getId() {
		return id;
	}

	public final String getName() {
		return Kuix.getMessage("GRP_" + id);
	}

	protected final Object getProperty(String property) {
		if ("grpId".equals(property)) {
			return String.valueOf(id);
		}
		if ("grpName".equals(property)) {
			return getName();
		}
		return null;
	}
}
