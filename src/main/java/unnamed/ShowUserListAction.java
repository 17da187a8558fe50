/*
 * Rebuilds the lobby's user list from the payload, starting at offset start. It reads up to count
 * entries into new User objects, adds each to the filter's userList and signals userCount. It then
 * shows the users widget, or the waiting widget when count is zero.
 */
package unnamed;

/**
 * Fills the lobby with the users of a list the relay sent: their count, then each user.
 */
final class ShowUserListAction implements Action {

	private final OnlineArenaFrame owner;
	private final int start;
	private final int count;
	private final byte[] payload;

	ShowUserListAction(OnlineArenaFrame owner, int start, int count, byte[] payload) {
		this.owner = owner;
		this.start = start;
		this.count = count;
		this.payload = payload;
	}

	public final boolean execute() {
		OnlineArenaFrame.resetUserList(owner);
		Filter filter = OnlineArenaFrame.getFilter(owner);
		int pos = start;
		// Reading stops early when pos reaches the payload's end, so fewer than count users can be
		// added.
		for (int i = 0; i < count && pos < payload.length; i++) {
			User user = new User();
			// readEntry returns the offset just past the entry it read.
			pos = OnlineArenaFrame.readEntry(owner, user, payload, pos, true);
			filter.addItem("userList", user);
		}
		filter.notifyPropertyChanged("userCount");
		// The widget is chosen by the announced count, not by how many users were actually read.
		if (count > 0) {
			OnlineArenaFrame.showUsersWidget(owner);
		} else {
			OnlineArenaFrame.showWaitingWidget(owner);
		}
		return true;
	}
}
