package unnamed;

import org.kalmeo.kuix.core.Kuix;

/**
 * Installs the user that signed up or in, on its own thread: the account user (with the password
 * typed and the language chosen), its heads, its active head and its friends are stored; then a notice asks to go
 * on ("doneok").
 */
final class SyncTask implements Runnable {

	private final AccountScreen screen;

	SyncTask(AccountScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		try {
			ProfileStore account = AccountScreen.getAppContext(screen);
			User user = AccountScreen.getCurrentUser(screen);
			User accountUser = new User(user.getId(), user.getLevel(), "", AccountScreen.getPassword(screen), user.getName(), "", user.getLocation(), AccountScreen.getLanguage(screen), true, false, user.getRank(), user.getScore(), false, "", account.getBtAddress());
			account.setAccountUser(accountUser);
			accountUser.getHeadsCache().replaceAll(AccountScreen.getHeads(screen), false);
			accountUser.setActiveHead((Record) accountUser.getHeadsCache().getRecord(user.getLastHeadId()));
			accountUser.getFriendsCache().replaceAll(AccountScreen.getUsers(screen), false);
			RecordStoreHelper.saveRecord(account);
			Game.hideStatus();
			UiUtils.postNotice(Kuix.getMessage("REG_DONE"), 66, "doneok", null);
		} catch (Exception e) {
			LogStore.logError(e);
			AccountScreen.abortRequest(screen);
			UiUtils.postNotice(Kuix.getMessage("E_UNEXPECTED"), 72);
		}
	}
}
