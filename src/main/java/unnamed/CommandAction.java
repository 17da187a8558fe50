package unnamed;

final class CommandAction
implements Action {
	private final String name;

	private final LocationFetcher owner;

	CommandAction(LocationFetcher owner, String name) {
		this.owner = owner;
		this.name = name;
	}

	/**
	 * Always returns true. A null name re-sends the owner's last location to MapScreen.
	 */
	public final boolean execute() {
		Game.hideStatus();
		if (this.name != null) {
			org.kalmeo.kuix.core.Kuix.a(this.name, 72);
		} else {
			MapScreen.onLocationUpdate(LocationFetcher.getOwner(this.owner), MapScreen.getLastLocation(LocationFetcher.getOwner(this.owner)));
		}
		return true;
	}
}
