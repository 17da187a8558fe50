package unnamed;

/**
 * Layout data of the border layout (Styles): center, north, east, west or south.
 */
public final class ItemKind implements Container {

	public static final ItemKind KIND_0 = new ItemKind();
	public static final ItemKind KIND_1 = new ItemKind();
	public static final ItemKind KIND_2 = new ItemKind();
	public static final ItemKind KIND_3 = new ItemKind();
	public static final ItemKind KIND_4 = new ItemKind();

	private ItemKind() {
	}
}
