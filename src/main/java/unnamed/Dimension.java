package unnamed;

/**
 * A measured size (with a position when placed), chainable per line of a layout.
 */
public final class Dimension {

	public int x;
	public int y;
	public int width;
	public int height;
	public Widget widget;
	public Dimension next;
}
