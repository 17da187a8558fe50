package unnamed;

final class PutChListAction implements Action {

	private final PropertyHolder properties;
	private final BluetoothSearch search;

	PutChListAction(BluetoothSearch search, PropertyHolder properties) {
		this.search = search;
		this.properties = properties;
	}

	public final boolean execute() {
		BluetoothSearch.getScreen(search).put("chList", properties);
		return true;
	}

}
