package unnamed;

final class SetServerStateAction implements Action {

	private final BluetoothServer owner;
	private final int state;
	private final String message;

	SetServerStateAction(final BluetoothServer server, final int state, final String message) {
		this.owner = server;
		this.state = state;
		this.message = message;
	}

	/**
	 * Passes the stored state and message to the listener; finishes in one run.
	 */
	public final boolean execute() {
		BluetoothServer.getListener(owner).setState(state, message);
		return true;
	}
}
