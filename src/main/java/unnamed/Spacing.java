package unnamed;

/**
 * The gap between the children of a layout.
 */
public final class Spacing {

	public final int horizontal;
	public final int vertical;

	public Spacing(int horizontal, int vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}
}
