package unnamed;

/**
 * Layout data of the static layout (StaticLayout): an alignment in the parent, or a position x, y when the
 * alignment is null; width and height are fixed point parts of the parent's (FixedMath.ONE is all
 * of it), or the preferred size when not above 0.
 */
public final class StaticLayoutData implements LayoutData {

	public static final StaticLayoutData DEFAULT = new StaticLayoutData(Alignment.TOP_LEFT, FixedMath.ONE, FixedMath.ONE);

	public int x;
	public int y;
	public final Alignment alignment;
	public final int width;
	public final int height;

	public StaticLayoutData(Alignment alignment) {
		this(alignment, -1, -1);
	}

	public StaticLayoutData(Alignment alignment, int width, int height) {
		this.alignment = alignment;
		this.width = width;
		this.height = height;
	}
}
