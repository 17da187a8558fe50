package unnamed;

import org.kalmeo.kuix.core.Kuix;

/**
 * Ends the sign-up: the account screen goes and the main menu of the new account comes.
 */
final class FinishTask implements Action {

	private final AccountScreen screen;

	FinishTask(AccountScreen screen) {
		this.screen = screen;
	}

	public final boolean execute() {
		Kuix.getFrameHandler().removeFrame(screen);
		Kuix.getFrameHandler().pushFrame(new MainMenuFrame(AccountScreen.getAppContext(screen), true));
		return true;
	}
}
