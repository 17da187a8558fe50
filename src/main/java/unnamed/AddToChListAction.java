/*
 * An action that adds the stored entity to the "chList" items of the search's arena status, and
 * always returns true.
 */
package unnamed;

final class AddToChListAction implements Action {

	private final Entity properties;
	private final BluetoothSearch search;

	AddToChListAction(BluetoothSearch search, Entity properties) {
		this.search = search;
		this.properties = properties;
	}

	public final boolean execute() {
		BluetoothSearch.getArenaStatus(search).addItem("chList", this.properties);
		return true;
	}

}
