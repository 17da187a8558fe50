package unnamed;

import org.kalmeo.kuix.core.Kuix;

/**
 * The main menu (/main_menu_s.xml, bound to the account): an entry for each screen, the settings
 * (/settings_s.xml: music, effects, vibration, bridge, volume and name) and exit. It plays the
 * theme while the music is on, and shows the portrait notice when the display turns landscape.
 */
public final class MainMenuFrame extends BaseScreen {

	static MainMenuFrame instance;

	private final ProfileStore account;
	private Screen menu;

	public MainMenuFrame(ProfileStore account, boolean isNewAccount) {
		this.account = account;
		instance = this;
	}

	public final void onShow() {
		if (menu == null) {
			menu = Kuix.loadScreen("/main_menu_s.xml", account);
			menu.findComponent("map").setVisible(account.isLocationSupported());
			menu.findComponent("btArena").setVisible(account.isBtSupported());
		}
		dialog = menu;
		showScreen();
		if (account.isMusicOn()) {
			playThemeOf(this);
		}
	}

	public final void onHide() {
		instance = null;
	}

	public final void onLayoutChanged() {
		UiUtils.showPortraitForceScreen();
	}

	public final boolean handleAction(Object action, Object[] args) {
		if ("help".equals(action)) {
			Kuix.getFrameHandler().pushFrame(new HelpScreen());
		} else if ("btArena".equals(action)) {
			Kuix.getFrameHandler().pushFrame(new BtArenaFrame(account));
		} else if ("onlineArena".equals(action)) {
			Kuix.getFrameHandler().pushFrame(new OnlineArenaFrame(account));
		} else if ("about".equals(action)) {
			Kuix.getFrameHandler().pushFrame(new AboutScreen());
		} else if ("map".equals(action)) {
			Kuix.getFrameHandler().pushFrame(new MapScreen(account));
		} else if ("moreHeadz".equals(action)) {
			Kuix.getFrameHandler().pushFrame(new MoreHeadzFrame(account));
		} else if ("news".equals(action)) {
			Kuix.getFrameHandler().pushFrame(new NewsScreen(account));
		} else if ("friends".equals(action)) {
			Kuix.getFrameHandler().pushFrame(new FriendsFrame(account));
		} else if ("heads".equals(action)) {
			Kuix.getFrameHandler().pushFrame(new AddHeadForm(account));
		} else if ("achievements".equals(action)) {
			Kuix.getFrameHandler().pushFrame(new AchievementsScreen(account));
		} else if ("ranks".equals(action)) {
			Kuix.getFrameHandler().pushFrame(new UserRanksFrame(account));
		} else if ("upload".equals(action)) {
			Kuix.getFrameHandler().pushFrame(new ResultsUploadFrame(account));
		} else if ("settings".equals(action)) {
			dialog = Kuix.loadScreen("/settings_s.xml", account);
			dialog.cleanUpWhenRemoved = true;
			dialog.findComponent("brg").setVisible(account.isBtSupported());
			showScreen();
		} else if ("saveSettings".equals(action)) {
			saveSettings(args);
			onShow();
		} else if ("showMM".equals(action)) {
			onShow();
		} else if ("newpw".equals(action)) {
			// the new password of the popup that a refused request shows (/new_pw_pp.xml)
			account.getAccountUser().setPassword(ParseUtil.trimToString(args[0]));
			account.getAccountUser().save();
			account.updateAccountKey();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Stores the settings (music, effects, vibration, bridge, volume 0..1, name): all but the
	 * music and the name at once, those two on a SaveSettingsThread.
	 */
	private void saveSettings(Object[] args) {
		account.setSfxOn(BooleanUtil.parseBool((String) args[1]));
		account.setVibrationOn(BooleanUtil.parseBool((String) args[2]));
		boolean bridge = BooleanUtil.parseBool((String) args[3]);
		if (bridge != account.isBridgeOn()) {
			account.setBridgeOn(bridge);
			HttpRequest.setBridgeEnabled(bridge);
			if (bridge) {
				BluetoothBridge.getInstance().startDiscovery();
			}
		}
		account.setSoundVolume((byte) (127 * Gauge.parse((String) args[4]) / 100));
		account.save();
		String name = ParseUtil.trimToString(args[5]);
		Game.showMessage(Kuix.getMessage("ACT_SAVING"), true);
		new SaveSettingsThread(this, name.length() > 0 && !name.equals(account.getAccountUser().getName()) ? name : null, BooleanUtil.parseBool((String) args[0])).start();
	}

	static ProfileStore getAccount(MainMenuFrame frame) {
		return frame.account;
	}

	/**
	 * Plays the theme at the account's volume.
	 */
	static void playThemeOf(MainMenuFrame frame) {
		MidiPlayer.getInstance().play("/theme.mid", frame.account.getSoundVolume() * 100 / 127, true);
	}
}
