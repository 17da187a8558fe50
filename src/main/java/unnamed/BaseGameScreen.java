package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;

import org.nordetec.MainMidlet;
import org.kalmeo.kuix.core.KuixMIDlet;
import org.kalmeo.kuix.core.Kuix;

/**
 * The frame every game extends. Its screen (/game_s.xml) holds the exit button and the game's
 * view, which the game paints and which hands it keys as MIDP game actions and pointer events in
 * its own coordinates. Messages to the other player go through the session's sink; the end shows
 * the result and saves it (ShowResultTask, SaveAction).
 * 
 * The games are laid out for a 480 x 640 design and drawn on a 240 x 320 screen.
 */
public abstract class BaseGameScreen extends BaseScreen {

	/** Screen pixels per design pixel (fixed). */
	static final int TILE_UNIT = FixedMath.ONE / 2;
	static final int SCREEN_W = 240;
	static final int PANEL_W = SCREEN_W;
	static final int HALF_HEIGHT = 160;
	/** The middle of the screen, where centred things are anchored. */
	static final int CENTER_X = SCREEN_W / 2;
	/** Height of the panel at the top of a game. */
	static final int PANEL_H = 32;
	static final int PAD_TINY = 4;
	static final int PAD_SMALL = 8;
	static final int BTN_H = 24;
	/** Design y (fixed) of the panel under the GameBoardScreen board. */
	static final int PANEL_TOP = FixedMath.toFixed(576);
	/** The screen height and its half in fixed point pixels. */
	static final int SCREEN_H = FixedMath.toFixed(2 * HALF_HEIGHT);
	static final int HALF_SCREEN_H = SCREEN_H / 2;

	protected final ProfileStore profile;
	protected final GameType gameEntry;
	protected final User playerInfo;
	protected final User opponentInfo;
	/** The two challenge times; both sides seed their games with the initiator's. */
	protected final long hostSeed;
	protected final long guestSeed;
	protected final boolean isPrimary;
	protected final byte difficulty;
	protected volatile boolean finished;
	/** The outcome of a full tie: it goes to the non-primary side. */
	protected boolean won;
	protected double elapsedTime;
	/** When the game was shown. */
	protected long startTimeMillis;
	protected final byte[] sendBuffer = new byte[64];
	/** Where a message's data starts in sendBuffer: after the sink's header and the type. */
	protected final int payloadOffset;
	protected Timer timer;
	protected final org.kalmeo.kuix.core.KuixCanvas canvas = Kuix.getCanvas();
	protected final int screenWidth = SCREEN_W;
	/** Top of the board under the panel, and the panel's digits. */
	protected final int offsetY = PANEL_H;
	protected final int baseY = PAD_TINY;
	/** Height of the board under the panel. */
	protected final int boardHeight = 2 * HALF_HEIGHT - PANEL_H;
	Widget exitButton;

	private final ByteSink sink;
	private final Widget view;
	private SaveAction result;
	private PopupBox resultPopup;

	protected BaseGameScreen(ProfileStore profile, ByteSink sink, GameType gameEntry, User playerInfo,
			User opponentInfo, long hostSeed, long guestSeed, boolean isPrimary, byte difficulty, BaseScreen previous)
			throws IOException {
		this.profile = profile;
		this.sink = sink;
		this.gameEntry = gameEntry;
		this.playerInfo = playerInfo;
		this.opponentInfo = opponentInfo;
		this.hostSeed = hostSeed;
		this.guestSeed = guestSeed;
		this.isPrimary = isPrimary;
		this.difficulty = difficulty;
		this.won = !isPrimary;
		this.payloadOffset = sink.available() + 1;
		dialog = Kuix.loadScreen("/game_s.xml", null);
		exitButton = dialog.findComponent("exitBtn");
		view = new Widget("gameview") {
			public Dimension getPreferredSize(int width) {
				Dimension size = getCachedPreferredSize();
				size.width = getScreenWidth();
				size.height = getScreenHeight();
				return size;
			}

			protected void paintBackground(Graphics g) {
				BaseGameScreen.this.paint(g);
			}

			public boolean isFocusable() {
				return true;
			}

			/**
			 * The toolkit's key bits (up 1, down 2, left 4, right 8, fire 16) become game actions.
			 */
			public boolean onKeyEvent(byte type, int keyCode) {
				int action = keyCode == 1 ? 1 : keyCode == 2 ? 6 : keyCode == 4 ? 2 : keyCode == 8 ? 5 : keyCode == 16 ? 8 : 0;
				if (action == 0) {
					return false;
				}
				BaseGameScreen.this.onKeyPressed(type, action);
				return true;
			}

			public boolean onPointerEvent(byte type, int x, int y) {
				for (Widget widget = this; widget != null; widget = widget.parent) {
					x -= widget.getX();
					y -= widget.getY();
				}
				onPointerPressed(type, x, y);
				return true;
			}
		};
		dialog.addChild(view);
	}

	static int toScreenX(int designPixels) {
		return FixedMath.toInt(FixedMath.mul(FixedMath.toFixed(designPixels), TILE_UNIT));
	}

	static int toScreenY(int fixed) {
		return FixedMath.toInt(FixedMath.mul(fixed, TILE_UNIT));
	}

	public final int getScreenWidth() {
		return SCREEN_W;
	}

	public final int getScreenHeight() {
		return 2 * HALF_HEIGHT;
	}

	/**
	 * The challenge times of this side and of the other.
	 */
	public final long getPlayerTime() {
		return hostSeed;
	}

	public final long getOpponentTime() {
		return guestSeed;
	}

	public final boolean isFinished() {
		return finished;
	}

	public void onShow() {
		timer = new Timer();
		startTimeMillis = MainMidlet.currentTimeMillis();
		super.onShow();
	}

	/**
	 * The game is closed: its timers stop, a result not shown yet is saved, and its popup goes.
	 */
	public void onHide() {
		cancelTimers();
		showGameOverPopup();
		if (resultPopup != null) {
			resultPopup.detach();
		}
	}

	protected void cancelTimers() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public abstract void paint(Graphics g);

	protected void onKeyPressed(byte type, int gameAction) {
	}

	protected void onPointerPressed(byte type, int x, int y) {
	}

	/**
	 * A message of the other player's game: its type and its data from offset on.
	 */
	public void onMessage(int type, byte[] data, int offset) {
	}

	/**
	 * The other player left the game (3) or the session (4): the game ends, won.
	 */
	public void onOpponentMessage(byte code) {
		if (!finished && (code == 3 || code == 4)) {
			cancelTimers();
			showResult(true, Kuix.getMessage("G_OPP_LEFT"), true, (byte) 1);
		}
	}

	/**
	 * "exitPopup" (the exit button, or the result's OK) leaves the game; leaving a running game
	 * tells the other player (code 3).
	 */
	public boolean handleAction(Object action, Object[] params) {
		if ("exitPopup".equals(action)) {
			if (!finished) {
				finished = true;
				sink.writeByte((byte) 3);
			}
			Kuix.getFrameHandler().removeFrame(this);
			return false;
		}
		return true;
	}

	/**
	 * Sends a message: its type, then the data that the game wrote into sendBuffer from
	 * payloadOffset up to end.
	 */
	protected final void sendMessage(byte type, int end) {
		synchronized (sendBuffer) {
			sendBuffer[payloadOffset - 1] = type;
			sink.writeBytes(sendBuffer, end);
		}
	}

	protected final void showToast(String text, int duration, String style) {
		Kuix.showPopupBox(style, duration, text, null, null, null, null, null);
	}

	protected final void showToast(String text) {
		showToast(text, 2000, "lrgbld");
	}

	/**
	 * Marks the game's view for painting.
	 */
	public final void refresh() {
		view.refresh();
	}

	protected final void playSoundFx(int note) {
		if (profile.isSfxOn()) {
			MidiPlayer.getInstance().noteOn(note);
		}
	}

	protected final void vibrate(int millis) {
		if (profile.isVibrationOn()) {
			KuixMIDlet.getDefault().getDisplay().vibrate(millis);
		}
	}

	protected final void vibrateDefault() {
		vibrate(100);
	}

	/**
	 * Ends the game with its result: the last picture stays for a second, then the result is
	 * saved and shown (showGameOverPopup).
	 */
	protected final void showResult(boolean showExitPopup, String text, boolean won, byte mode) {
		finished = true;
		result = new SaveAction(this, won, mode, text, showExitPopup);
		Timer timer = this.timer;
		if (timer == null) {
			timer = this.timer = new Timer();
		}
		timer.schedule(new ShowResultTask(this), 1000L);
	}

	final void showGameOverPopup() {
		SaveAction action;
		synchronized (this) {
			action = result;
			result = null;
		}
		if (action != null) {
			Animator.instance.post(action);
		}
	}

	static void setResultPopup(BaseGameScreen screen, PopupBox popup) {
		screen.resultPopup = popup;
	}
}
