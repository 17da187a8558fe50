package unnamed;

/**
 * Alignment class.
 * Flags: 1 top, 2 left, 4 right, 8 bottom, 16 center, 32 fill.
 */
public final class Alignment {

	/**
	 * The top left alignment
	 */
	public static final Alignment TOP_LEFT = new Alignment((byte) 3);

	/**
	 * The top align
	 */
	public static final Alignment TOP = new Alignment((byte) 1);

	/**
	 * The top right alignment
	 */
	public static final Alignment TOP_RIGHT = new Alignment((byte) 5);

	/**
	 * The left alignment
	 */
	public static final Alignment LEFT = new Alignment((byte) 2);

	/**
	 * The center align
	 */
	public static final Alignment CENTER = new Alignment((byte) 16);

	/**
	 * The right alignment
	 */
	public static final Alignment RIGHT = new Alignment((byte) 4);

	/**
	 * The bottom left alignement
	 */
	public static final Alignment BOTTOM_LEFT = new Alignment((byte) 10);

	/**
	 * The bottom alignment
	 */
	public static final Alignment BOTTOM = new Alignment((byte) 8);

	/**
	 * The bottom right alignment
	 */
	public static final Alignment BOTTOM_RIGHT = new Alignment((byte) 12);

	/**
	 * The fill alignment.
	 */
	public static final Alignment FILL = new Alignment((byte) 32);

	/**
	 * The top fill alignment
	 */
	public static final Alignment TOP_FILL = new Alignment((byte) 33);

	/**
	 * The left fill alignment
	 */
	public static final Alignment LEFT_FILL = new Alignment((byte) 34);

	/**
	 * The center fill alignment
	 */
	public static final Alignment CENTER_FILL = new Alignment((byte) 48);

	/**
	 * The right fill alignment
	 */
	public static final Alignment RIGHT_FILL = new Alignment((byte) 36);

	/**
	 * The bottom fill alignment
	 */
	public static final Alignment BOTTOM_FILL = new Alignment((byte) 40);

	/**
	 * The flags
	 */
	private byte flags;

	/**
	 * Creates the alignment
	 * 
	 * @param flags
	 */
	private Alignment(byte flags) {
		super();
		this.flags = flags;
	}

	/**
	 * @return True if this decorator need a top alignment.
	 */
	public final boolean isTop() {
		return (flags & 1) == 1;
	}

	/**
	 * @return True if this decorator need a bottom alignment.
	 */
	public final boolean isBottom() {
		return (flags & 8) == 8;
	}

	/**
	 * @return True if this decorator need a left alignment.
	 */
	public final boolean isLeft() {
		return (flags & 2) == 2;
	}

	/**
	 * @return True if this decorator need a right alignment.
	 */
	public final boolean isRight() {
		return (flags & 4) == 4;
	}

	/**
	 * @return True if this decorator need an horizontal center alignment.
	 */
	public final boolean isHCenter() {
		// Top or bottom without left or right also centers horizontally: TOP (1) is centered,
		// TOP_LEFT (3) is not.
		return (flags & 16) == 16 || ((isTop() || isBottom()) && !isLeft() && !isRight());
	}

	/**
	 * @return True if this decorator need a vertical center alignment.
	 */
	public final boolean isVCenter() {
		// Likewise LEFT (2) alone is centered vertically.
		return (flags & 16) == 16 || ((isLeft() || isRight()) && !isTop() && !isBottom());
	}

	/**
	 * @return True if the decorator must be resize to fill the view.
	 */
	public final boolean isFill() {
		return (flags & 32) == 32;
	}

	/**
	 * Computes the horizontal align related to this decorator properties the
	 * given available space.
	 * 
	 * @param availableWidth
	 *            The available horizontal space.
	 * @param vDim
	 *            The view horizontal dimension.
	 */
	public final int hAlign(int availableWidth, int vDim) {
		if (isHCenter()) {
			// Available 100 and view 40 give 30; a view wider than the space gives a negative
			// offset, e.g. 40 and 100 give -30.
			return (availableWidth - vDim) / 2;
		}
		if (isRight()) {
			return availableWidth - vDim;
		}
		return 0;
	}

	/**
	 * Computes the vertical align related to this decorator properties the
	 * given available space.
	 * 
	 * @param availableHeight
	 *            The available vetical space.
	 * @param vDim
	 *            The view vertical dimension.
	 */
	public final int vAlign(int availableHeight, int vDim) {
		if (isVCenter()) {
			return (availableHeight - vDim) / 2;
		}
		if (isBottom()) {
			return availableHeight - vDim;
		}
		return 0;
	}

	/**
	 * Combine the two given alignment.
	 * 
	 * @param vAlignment
	 *            The alignment giving the vertical part.
	 * @param hAlignment
	 *            The alignment giving the horizontal part.
	 * @return The new {@link Alignment}.
	 */
	public static Alignment combine(Alignment vAlignment, Alignment hAlignment) {
		if (vAlignment == null || hAlignment == null) {
			// Either alignment missing gives null.
			return null;
		}

		// Creates the alignment
		int flags = vAlignment.isTop() ? 1 : 0;
		// combine(TOP, LEFT) gives flags 3, same as TOP_LEFT, while combine(LEFT, TOP) gives 16, a
		// center. The fill flag is never carried over, and the result is always a new instance, so
		// compare it by flags, never with == against the constants.
		flags |= vAlignment.isVCenter() ? 16 : 0;
		flags |= vAlignment.isBottom() ? 8 : 0;
		flags |= hAlignment.isLeft() ? 2 : 0;
		flags |= hAlignment.isHCenter() ? 16 : 0;
		flags |= hAlignment.isRight() ? 4 : 0;
		return new Alignment((byte) flags);
	}
}
