/*
 * An action that detaches the search's panel and then removes every "chList" item from its arena
 * status.
 */
package unnamed;

final class ClearChListAction implements Action {

	private final BluetoothSearch search;

	ClearChListAction(BluetoothSearch search) {
		this.search = search;
	}

	public final boolean execute() {
		BluetoothSearch.getPanel(search).detach();
		BluetoothSearch.getArenaStatus(search).removeAllItems("chList");
		return true;
	}

}
