package unnamed;

/**
 * Layout data of the border layout (BorderLayout): center, north, east, west or south.
 */
public final class BorderLayoutData implements LayoutData {

	public static final BorderLayoutData KIND_0 = new BorderLayoutData();
	public static final BorderLayoutData KIND_1 = new BorderLayoutData();
	public static final BorderLayoutData KIND_2 = new BorderLayoutData();
	public static final BorderLayoutData KIND_3 = new BorderLayoutData();
	public static final BorderLayoutData KIND_4 = new BorderLayoutData();

	private BorderLayoutData() {
	}
}
