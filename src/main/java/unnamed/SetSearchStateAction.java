package unnamed;

final class SetSearchStateAction implements Action {

	private final BluetoothSearch owner;
	private final int state;
	private final String message;

	SetSearchStateAction(final BluetoothSearch search, final int state, final String message) {
		this.owner = search;
		this.state = state;
		this.message = message;
	}

	/**
	 * Passes the search state and message to the arena; finishes in one run.
	 */
	public final boolean execute() {
		BluetoothSearch.getListener(owner).setState(state, message);
		return true;
	}
}
