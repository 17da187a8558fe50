package unnamed;

final class ChListPutAction implements Action {

	private final PropertyHolder properties;
	private final BluetoothSearch search;

	ChListPutAction(BluetoothSearch search, PropertyHolder properties) {
		this.search = search;
		this.properties = properties;
	}

	public final boolean execute() {
		// Adds the properties under "chList" on the search screen.
		BluetoothSearch.getScreen(search).add("chList", this.properties);
		return true;
	}

}
