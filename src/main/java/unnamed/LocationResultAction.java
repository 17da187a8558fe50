package unnamed;

final class LocationResultAction
implements Action {
	private final String errorMessage;

	private final LocationFetcher owner;

	LocationResultAction(LocationFetcher owner, String errorMessage) {
		this.owner = owner;
		this.errorMessage = errorMessage;
	}

	/**
	 * Always returns true. A null message re-sends the owner's last location to MapScreen.
	 */
	public final boolean execute() {
		Game.hideStatus();
		if (this.errorMessage != null) {
			org.kalmeo.kuix.core.Kuix.alert(this.errorMessage, 72);
		} else {
			MapScreen.onLocationUpdate(LocationFetcher.getOwner(this.owner), MapScreen.getLastLocation(LocationFetcher.getOwner(this.owner)));
		}
		return true;
	}
}
