/*
 * Removes the given properties entity from the "chList" list of the search's arena status when
 * executed, then returns true.
 */
package unnamed;

final class RemoveFromChListAction implements Action {

	private final Entity properties;
	private final BluetoothSearch search;

	RemoveFromChListAction(BluetoothSearch search, Entity properties) {
		this.search = search;
		this.properties = properties;
	}

	public final boolean execute() {
		BluetoothSearch.getArenaStatus(search).removeItem("chList", properties);
		return true;
	}

}
