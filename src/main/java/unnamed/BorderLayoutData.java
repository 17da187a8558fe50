package unnamed;

/**
 * Layout data of the border layout (BorderLayout): center, north, east, west or south.
 */
public final class BorderLayoutData implements LayoutData {

	public static final BorderLayoutData CENTER = new BorderLayoutData();
	public static final BorderLayoutData NORTH = new BorderLayoutData();
	public static final BorderLayoutData EAST = new BorderLayoutData();
	public static final BorderLayoutData WEST = new BorderLayoutData();
	public static final BorderLayoutData SOUTH = new BorderLayoutData();

	private BorderLayoutData() {
	}
}
