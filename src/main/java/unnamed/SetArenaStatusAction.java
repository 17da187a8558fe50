/*
 * An action that sets the search's arena status to the stored string and returns true.
 */
package unnamed;

final class SetArenaStatusAction implements Action {
	
	private final String value;
	private final BluetoothSearch search;
	
	SetArenaStatusAction(BluetoothSearch search, String value) {
		this.search = search;
		this.value = value;
	}
	
	public final boolean execute() {
		BluetoothSearch.getArenaStatus(search).setStatus(value);
		return true;
	}

}
