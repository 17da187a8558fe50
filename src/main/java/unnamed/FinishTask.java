package unnamed;

import org.kalmeo.kuix.core.d;

/**
 * Ends the sign-up: the account screen goes and the main menu of the new account comes.
 */
final class FinishTask implements Action {

	private final AccountScreen screen;

	FinishTask(AccountScreen screen) {
		this.screen = screen;
	}

	public final boolean execute() {
		d.a().b(screen);
		d.a().a_2(new MainMenuFrame(AccountScreen.getAppContext(screen), true));
		return true;
	}
}
