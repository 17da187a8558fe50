package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.nordetec.MainMidlet;

/**
 * Game 108: a tournament of ROUNDS rounds, played by both players at the same time. In each round
 * the slider swings along its bar and the player stops it; the nearer to the middle of the bar,
 * the more points (100 in the middle, 0 at the ends). Each round's points go to the other side
 * (message 1: round, points); when both have played all rounds, the higher total wins and a tie
 * goes to the non-primary side, as in the other games.
 */
public final class TournamentGame extends BaseGameScreen implements Action {

	private static final int ROUNDS = 3;
	/** Radians per millisecond: a full swing takes about 1.6 seconds. */
	private static final float SPEED = 0.004f;
	private static final int BAR_X = CENTER_X + SwingSlider.BAR_WIDTH / 2;
	private static final int BAR_Y = PANEL_H + 2 * PAD_SMALL;

	private final SwingSlider slider;
	private final DigitFont digitFont;
	private final int[] points = new int[ROUNDS];
	private final int[] opponentPoints = new int[ROUNDS];
	private final Object lock = new Object();
	private int round;
	private int opponentRounds;
	private volatile boolean running;

	public TournamentGame(ProfileStore profile, ByteSink sink, User player, User opponent, long seed,
			long guestSeed, boolean isPrimary, byte kind, BaseScreen previous) throws IOException {
		super(profile, sink, GameType.forId((byte) 108), player, opponent, seed, guestSeed, isPrimary, kind, previous);
		slider = new SwingSlider(SPEED);
		digitFont = new DigitFont(Image.createImage("/digits.png"));
	}

	public final void onShow() {
		super.onShow();
		running = true;
		slider.start(BAR_X, BAR_Y);
		Animator.instance.post(this);
	}

	protected final void cancelTimers() {
		running = false;
		super.cancelTimers();
	}

	public final boolean execute() {
		slider.update(MainMidlet.currentTimeMillis());
		refresh();
		return !running;
	}

	protected final void onKeyPressed(byte type, int gameAction) {
		if (type == 10 && gameAction == 8) {
			stopSlider();
		}
	}

	protected final void onPointerPressed(byte type, int x, int y) {
		if (type == 21) {
			stopSlider();
		}
	}

	/**
	 * Ends the round with the slider where it is, and starts the next.
	 */
	private void stopSlider() {
		synchronized (lock) {
			if (round >= ROUNDS) {
				return;
			}
			slider.stop();
			points[round] = 100 - (int) (Math.abs(slider.getPhase()) * 100);
			sendBuffer[payloadOffset] = (byte) round;
			sendMessage((byte) 1, ByteUtils.writeShort(sendBuffer, payloadOffset + 1, (short) points[round]));
			playSoundFx(points[round] >= 50 ? 81 : 79);
			if (++round < ROUNDS) {
				slider.start(BAR_X, BAR_Y);
			}
			checkEnd();
		}
	}

	public final void onMessage(int type, byte[] data, int offset) {
		if (type == 1) {
			synchronized (lock) {
				int opponentRound = data[offset];
				opponentPoints[opponentRound] = ByteUtils.readShort(data, offset + 1);
				opponentRounds = opponentRound + 1;
				checkEnd();
			}
			refresh();
		}
	}

	private void checkEnd() {
		if (round == ROUNDS && opponentRounds == ROUNDS && !finished) {
			int total = total(points) - total(opponentPoints);
			boolean won = total == 0 ? this.won : total > 0;
			showResult(true, org.kalmeo.kuix.core.Kuix.getMessage(won ? "YOU_WON" : "YOU_LOST"), won, (byte) 1);
		}
	}

	private static int total(int[] values) {
		int sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i];
		}
		return sum;
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, 2 * HALF_HEIGHT);
		g.setColor(0x808080);
		g.drawRect(BAR_X - SwingSlider.BAR_WIDTH, BAR_Y, SwingSlider.BAR_WIDTH, SwingSlider.BAR_HEIGHT);
		g.setColor(0xFF0000);
		g.fillRect(BAR_X - SwingSlider.BAR_WIDTH, BAR_Y + SwingSlider.BAR_HEIGHT / 2, SwingSlider.BAR_WIDTH, 1);
		slider.paint(g);
		g.setColor(0xFFFFFF);
		g.fillRect(BAR_X - SwingSlider.BAR_WIDTH, BAR_Y + (int) ((1 + slider.getPhase()) * SwingSlider.BAR_HEIGHT / 2), SwingSlider.BAR_WIDTH, 2);
		int y = BAR_Y + SwingSlider.BAR_HEIGHT + PAD_SMALL;
		for (int i = 0; i < ROUNDS; i++, y += BTN_H) {
			if (i < round) {
				digitFont.drawNumber(g, CENTER_X / 2, y, Graphics.HCENTER | Graphics.VCENTER, points[i]);
			}
			if (i < opponentRounds) {
				digitFont.drawNumber(g, CENTER_X * 3 / 2, y, Graphics.HCENTER | Graphics.VCENTER, opponentPoints[i]);
			}
		}
	}
}
