package unnamed;

public final class PlaceholderHandler implements Listener {

	/**
	 * The alignment argument is ignored; the handler keeps no state.
	 */
	public PlaceholderHandler(Alignment alignment) {
	}
}
