/*
 * Runs a two-player Bluetooth arena screen. onShow builds a fresh ArenaStatus, loads the screen
 * and opens a mode popup. The "mode" action opens either a host prompt or a join popup, and the
 * co*, jo* and chsFd actions then push a BluetoothServer or BluetoothSearch frame. Once a link
 * exists, onConnected passes it to the GameChallengeScreen and opens that screen. Packets go
 * through onPacket to the match handler, then the server task, then this frame. onHide releases
 * the connection, removes popups and task frames and drops the status model; lock guards closing
 * and connection during release.
 */
package unnamed;

import org.kalmeo.kuix.core.KuixMIDlet;
import org.kalmeo.kuix.core.Kuix;

public final class BtArenaFrame extends BaseScreen implements ConnectionListener {

	/**
	 * Read once when the class loads; setState swaps the panel text between these two.
	 */
	private static final String startLabel = Kuix.getMessage("START");
	private static final String stopLabel = Kuix.getMessage("STOP");

	// Services
	private ProfileStore context;

	private ArenaStatus arenaStatus;

	// State
	private MessageConnection connection;

	private GameChallengeScreen matchHandler;

	private BluetoothServer createGameTask;

	private BluetoothSearch joinGameTask;

	private MenuItem statusPanel;
	private TextLabel statusText;

	private PopupBox coPopup;
	private PopupBox askPopup;
	private PopupBox joinPopup;
	private PopupBox chsPopup;

	/**
	 * 0 hosts a game and 1 joins one, set by the "mode" action; onConnected passes mode == 1 to
	 * the match handler, and onPacket consults createGameTask only in mode 0.
	 */
	private int mode;
	/**
	 * Set by releaseConnection; from then on onPacket consumes every packet and onConnectionError
	 * returns at once.
	 */
	private boolean closing;

	private final Object lock = new Object();

	public BtArenaFrame(ProfileStore context) {
		this.context = context;
		matchHandler = new GameChallengeScreen(context);
		closing = false;
	}

	private void exitToMenu() {
		UiUtils.runOrPost(new ExitBtArenaAction(this));
	}

	private void releaseConnection() {
		// closing is set first, so onConnectionError and onPacket ignore anything that arrives during
		// or after teardown.
		synchronized (lock) {
			closing = true;
			if (connection != null) {
				if (connection.isPaused()) {
					connection.sendSignal((byte) 1);
					connection.setPaused(false);
				}
				connection.close();
				connection = null;
			}
		}
	}

	// ----------------------------------------------------------------
	//
	// Update arena state
	//
	// ----------------------------------------------------------------

	protected final void setState(int state, String label) {
		// Does nothing before onShow and after onHide, while arenaStatus is null.
		if (arenaStatus != null) {
			// State 0 shows the start command, 1 shows stop with an animated background, and 2
			// hides the panel; any other value changes only the label, and a null label keeps the
			// current text.
			switch (state) {
			case 0:
				statusPanel.setEnabled(true);
				statusPanel.setVisible(true);
				statusPanel.setCommand("start");
				statusText.setText(startLabel);
				arenaStatus.setBgAnimated(false);
				break;
			case 1:
				statusPanel.setEnabled(true);
				statusPanel.setVisible(true);
				statusPanel.setCommand("stop");
				statusText.setText(stopLabel);
				arenaStatus.setBgAnimated(true);
				break;
			case 2:
				statusPanel.setEnabled(false);
				statusPanel.setVisible(false);
				arenaStatus.setBgAnimated(false);
				break;
			default:
				break;
			}
			if (label != null) {
				arenaStatus.setStatus(label);
			}
		}
	}

	protected final void onConnected(MessageConnection connection, User oppInfo) {
		this.connection = connection;
		// The connection starts paused; onConnectionError reports losses only while it is paused.
		connection.setPaused(true);
		// The last argument is true when this device joined, that is in mode 1.
		matchHandler.init(connection, oppInfo, mode == 1);
		// A player met over Bluetooth becomes a friend once the pool is uploaded (FriendsFrame).
		context.addP2pFriend(oppInfo);
		UiUtils.runOrPost(new OpenChallengeScreenAction(this));
	}

	public final boolean handleAction(Object command, Object[] args) {
		try {
			if ("mode".equals(command)) {
				// args[0] must be a numeric string; anything else throws, and the catch below logs
				// it and calls fatal.
				mode = Integer.parseInt((String) args[0]);
				switch (mode) {
				case 0:
					askPopup = Kuix.alert(Kuix.getMessage("ASK_OAFTC"), 784, "coFd", "coAll");
					break;
				case 1:
					joinPopup = Kuix.showPopupBox("/bt_arena_join_pp.xml", this.context);
					joinPopup.setCleanupWhenRemoved(true);
					break;
				default:
					break;
				}
				// The mode popup is detached and dropped after every choice, including an unknown
				// mode.
				coPopup.detach();
				coPopup = null;
				return false;
			}
			if ("exitArena".equals(command)) {
				exitToMenu();
				return false;
			}
			if ("showMM".equals(command)) {
				exitToMenu();
				return false;
			}
			if ("exitChl".equals(command)) {
				showInfo(Kuix.getMessage("CHL_END"));
				return false;
			}
			if ("coAll".equals(command)) {
				// The last constructor argument is false here for any opponent and true under
				// coFd.
				createGameTask = new BluetoothServer(context, arenaStatus, this, dialog, false);
				Kuix.getFrameHandler().pushFrame(createGameTask);
				return false;
			}
			if ("coFd".equals(command)) {
				createGameTask = new BluetoothServer(context, arenaStatus, this, dialog, true);
				Kuix.getFrameHandler().pushFrame(createGameTask);
				return false;
			}
			if ("joAll".equals(command)) {
				joinGameTask = new BluetoothSearch(context, arenaStatus, this, dialog, false, null);
				Kuix.getFrameHandler().pushFrame(joinGameTask);
				UiUtils.removePopupBox(joinPopup);
				return false;
			}
			if ("joFd".equals(command)) {
				new FriendChooserLoader(this).start();
				return false;
			}
			if ("joLast".equals(command)) {
				joinGameTask = new BluetoothSearch(context, arenaStatus, this, dialog, false, context.getLastOpponent());
				Kuix.getFrameHandler().pushFrame(joinGameTask);
				UiUtils.removePopupBox(joinPopup);
				return false;
			}
			if("cclChsFd".equals(command)) {
				// Cancelling the friend choice also clears the friends cache before leaving the
				// arena.
				context.getAccountUser().getFriendsCache().clearCache();
				exitToMenu();
				return false;
			}
			if ("chsFd".equals(command)) {
				context.getAccountUser().getFriendsCache().clearCache();
				// args[0] must be a User; the search then targets only that friend.
				User friend = (User) args[0];
				joinGameTask = new BluetoothSearch(context, arenaStatus, this, dialog, false, friend);
				Kuix.getFrameHandler().pushFrame(joinGameTask);
				UiUtils.removePopupBox(chsPopup);
				return false;
			}
		} catch (final Throwable t) {
			// Any throwable from an action is logged and ends in fatal; every path returns false.
			LogStore.logError(t);
			KuixMIDlet.getDefault().fatal(Kuix.getMessage("E_UNEXPECTED"), t);
		}
		return false;
	}

	public final void onShow() {
		// The UI state
		arenaStatus = new ArenaStatus();
		// UI
		dialog = Kuix.loadScreen("/bt_arena_s.xml", arenaStatus);
		dialog.cleanUpWhenRemoved = true;
		statusPanel = (MenuItem) dialog.findComponent("sfm");
		statusText = (TextLabel) statusPanel.findComponent("sfmt");
		coPopup = Kuix.showPopupBox("/bt_arena_cos_pp.xml", arenaStatus);
		coPopup.setCleanupWhenRemoved(true);
		showScreen();

		Game.resetState();

		if (context.isSfxOn()) {
			MidiPlayer.getInstance().openDevice(context.getSoundVolume());
		}
	}

	public final void onHide() {
		// The connection is released first, so callbacks that arrive while the rest is torn down
		// are ignored.
		releaseConnection();
		Kuix.getFrameHandler().removeFrame(matchHandler);
		matchHandler = null;

		UiUtils.removePopupBox(coPopup);
		UiUtils.removePopupBox(askPopup);
		UiUtils.removePopupBox(joinPopup);
		UiUtils.removePopupBox(chsPopup);

		Game.hideStatus();

		Game.resetState();

		if (createGameTask != null) {
			Kuix.getFrameHandler().removeFrame(createGameTask);
		}
		if (joinGameTask != null) {
			Kuix.getFrameHandler().removeFrame(joinGameTask);
		}

		// With the model gone, later setState calls do nothing.
		arenaStatus = null;
		super.onHide();

		if (context.isSfxOn()) {
			MidiPlayer.getInstance().stop(true);
		}
	}

	private void showInfo(String message) {
		UiUtils.postNotice(message, 66);
		exitToMenu();
	}

	public final void onConnectionError(Exception e) {
		// Ignore different kind of connection closing...
		if (closing || connection == null || !connection.isPaused()) {
			return;
		}

		LogStore.logError(e);

		String message = Kuix.getMessage("E_CONN_LOST");

		this.releaseConnection();
		// The notice carries the showMM command, which handleAction turns into a return to the
		// menu.
		UiUtils.postNotice(message, 72, "showMM", null);
		Game.hideStatus();
	}

	/**
	 * Returns true when the packet was consumed. The match handler is asked first, then the
	 * hosting task in mode 0, and only then this frame.
	 */
	public final boolean onPacket(byte[] data, byte messageId, int length) {
		if (closing) {
			return true;
		}
		if (matchHandler != null && matchHandler.onPacket(data, messageId, length)) {
			return true;
		}
		if (0 == mode && createGameTask != null && createGameTask.onPacket(data, messageId, length)) {
			return true;
		}
		switch (messageId) {
		case 0x09:
			// Unpausing before showInfo makes onConnectionError ignore the loss that follows the
			// challenge end.
			if (connection != null && connection.isPaused()) {
				connection.setPaused(false);
			}
			showInfo(Kuix.getMessage("CHL_END"));
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * Static accessors give helper action classes access to private fields.
	 */
	static PopupBox getJoinPopup(BtArenaFrame frame) {
		return frame.joinPopup;
	}

	static ProfileStore getContext(BtArenaFrame frame) {
		return frame.context;
	}

	static void setChsPopup(BtArenaFrame frame, PopupBox popup) {
		frame.chsPopup = popup;
	}

	static PopupBox getChsPopup(BtArenaFrame frame) {
		return frame.chsPopup;
	}

	static GameChallengeScreen getMatchHandler(BtArenaFrame frame) {
		return frame.matchHandler;
	}

	static Screen getRootView(BtArenaFrame frame) {
		return frame.dialog;
	}

	static void clearRootView(BtArenaFrame frame, Screen view) {
		frame.dialog = view;
	}
}
