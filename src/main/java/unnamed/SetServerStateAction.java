package unnamed;

final class SetServerStateAction implements Action {

	private final BluetoothServer owner;
	private final int index;
	private final String label;

	SetServerStateAction(final BluetoothServer s, final int index, final String l) {
		this.owner = s;
		this.index = index;
		this.label = l;
	}

	/**
	 * Passes the stored index and label to the listener; finishes in one run.
	 */
	public final boolean execute() {
		BluetoothServer.getListener(owner).setState(index, label);
		return true;
	}
}
