package unnamed;

/**
 * The first step of a friends update with stored peer-to-peer friends: loads them into the
 * frame, then sends them (addP2PFriends).
 */
final class SendP2pFriendsAction implements Action {

	private final FriendsFrame frame;

	SendP2pFriendsAction(FriendsFrame frame) {
		this.frame = frame;
	}

	public final boolean execute() {
		FriendsFrame.setP2pFriends(frame, FriendsFrame.getSession(frame).loadP2pFriends());
		frame.addP2PFriends();
		return true;
	}
}
