package unnamed;

/**
 * The game's own SDP attribute ids, published by the host and asked for by the search: the host's
 * user header (hex) and its friends-only flag.
 */
public final class ServiceAttributes {

	public static final int[] IDS = { 0x4001, 0x4002 };
}
