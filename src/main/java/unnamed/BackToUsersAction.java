package unnamed;

/**
 * Back to the lobby's users after a challenge came to nothing.
 */
final class BackToUsersAction implements Action {

	private final OnlineArenaFrame owner;

	/**
	 * The user stays in the list as it was.
	 */
	BackToUsersAction(OnlineArenaFrame owner, User user) {
		this.owner = owner;
	}

	public final boolean execute() {
		OnlineArenaFrame.showUsersWidget(owner);
		Game.hideStatus();
		return true;
	}
}
