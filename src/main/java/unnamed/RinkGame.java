package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.nordetec.MainMidlet;

/**
 * Game 106: two hands and a body on one rink. The primary player's hand (the left hand) keeps to
 * the lower half, the other player's (the right hand) to the upper half; a hand that touches the
 * body strikes it away, it bounces off the side walls, and when it leaves the rink past one end
 * the player at the other end scores and the body is served to the player who missed. A body
 * kept more than 8 seconds in one half is given to the other half. The first to GOALS points
 * wins.
 * 
 * Both sides run the same steps (RinkStepTask) every TICK ms. Each sends its keys and its own
 * hand's place when they change (message 1); the primary side keeps the score and sends the
 * body and the score (message 2) and the end (message 3).
 */
public final class RinkGame extends BaseGameScreen {

	private static final int TICK = 30;
	private static final int GOALS = 3;
	private static final int SYNC_TICKS = 4;
	private static final int WIDTH = FixedMath.toFixed(SCREEN_W);
	private static final int HAND_SIZE = FixedMath.toFixed(32);
	private static final int HAND_STEP = FixedMath.ONE / 4;
	private static final int HIT_SPEED = FixedMath.ONE * 2 / 5;
	private static final int DIRECTIONS = 2 | 4 | 32 | 64;

	private final SpinningSprite body;
	private final RinkSprite leftHand;
	private final RinkSprite rightHand;
	private final Segment leftWall = new Segment(0, 0, 0, SCREEN_H);
	private final Segment rightWall = new Segment(WIDTH, 0, WIDTH, SCREEN_H);
	private final Keys primaryKeys = new Keys();
	private final Keys secondaryKeys = new Keys();
	private final Vector2 step = new Vector2();
	private final Action stepTask = new RinkStepTask(this);
	private final DigitFont digitFont;

	private volatile boolean running;
	private long lastTick;
	private int elapsed;
	private int keyState;
	private boolean leftGrab;
	private boolean rightGrab;
	private boolean held;
	private long holdTime;
	private int flags;
	private int ticks;
	private int leftScore;
	private int rightScore;
	private final char[] leftChars = new char[2];
	private final char[] rightChars = new char[2];

	public RinkGame(ProfileStore profile, ByteSink sink, User player, User opponent, long seed,
			long guestSeed, boolean isPrimary, byte difficulty, BaseScreen previous) throws IOException {
		super(profile, sink, GameType.forId((byte) 106), player, opponent, seed, guestSeed, isPrimary, difficulty, previous);
		body = new SpinningSprite(WIDTH / 2, SCREEN_H * 3 / 4, Image.createImage("/g7_body.png"));
		Image hand = Image.createImage("/g7_hand.png");
		leftHand = new RinkSprite(WIDTH / 2, SCREEN_H * 7 / 8, hand, hand.getWidth(), hand.getHeight(), 0x3366FF,
				FixedMath.ONE, HAND_SIZE, HAND_STEP, 0, true);
		rightHand = new RinkSprite(WIDTH / 2, SCREEN_H / 8, hand, hand.getWidth(), hand.getHeight(), 0xFFCC00,
				FixedMath.ONE, HAND_SIZE, HAND_STEP, 0, true);
		leftWall.update();
		rightWall.update();
		digitFont = new DigitFont(Image.createImage("/digits.png"));
		setScores(0, 0);
	}

	public final void onShow() {
		super.onShow();
		running = true;
		lastTick = MainMidlet.currentTimeMillis();
		Animator.instance.post(stepTask);
	}

	protected final void cancelTimers() {
		running = false;
		super.cancelTimers();
	}

	protected final void onKeyPressed(byte type, int gameAction) {
		Keys keys = isPrimary ? primaryKeys : secondaryKeys;
		if (type == 11) {
			keys.down &= ~(1 << gameAction);
		} else {
			keys.down |= 1 << gameAction;
			keys.latched |= 1 << gameAction;
		}
	}

	public final void onMessage(int type, byte[] data, int offset) {
		switch (type) {
			case 1:
				// the other side's keys and hand
				Keys keys = isPrimary ? secondaryKeys : primaryKeys;
				keys.down = ByteUtils.readIntLittle(data, offset);
				(isPrimary ? rightHand : leftHand).position.readFrom(data, offset + ByteUtils.INT_SIZE);
				break;
			case 2:
				// the primary side's body and score
				if (!isPrimary) {
					offset = body.position.readFrom(data, offset);
					offset = body.velocity.readFrom(data, offset);
					setScores(data[offset], data[offset + 1]);
				}
				break;
			case 3:
				if (!isPrimary) {
					setScores(data[offset], data[offset + 1]);
					endRound();
				}
				break;
		}
	}

	private void setScores(int left, int right) {
		leftScore = left;
		rightScore = right;
		DigitFont.formatTwoDigits(left, leftChars);
		DigitFont.formatTwoDigits(right, rightChars);
	}

	private void endRound() {
		cancelTimers();
		boolean won = isPrimary ? leftScore > rightScore : rightScore > leftScore;
		showResult(true, org.kalmeo.kuix.core.Kuix.getMessage(won ? "YOU_WON" : "YOU_LOST"), won, (byte) 1);
	}

	/**
	 * The body rests in the middle of the lower or the upper half, and the hold time starts again.
	 */
	private void serve(boolean lowerHalf) {
		body.position.set(WIDTH / 2, lowerHalf ? SCREEN_H * 3 / 4 : SCREEN_H / 4);
		body.velocity.set(Vector2.ZERO);
		holdTime = 0;
	}

	private int sendState(int type) {
		int offset = payloadOffset;
		if (type == 2) {
			offset = body.position.writeTo(sendBuffer, offset);
			offset = body.velocity.writeTo(sendBuffer, offset);
		}
		sendBuffer[offset++] = (byte) leftScore;
		sendBuffer[offset++] = (byte) rightScore;
		sendMessage((byte) type, offset);
		return offset;
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, FixedMath.toInt(SCREEN_H));
		g.setColor(0x808080);
		g.fillRect(0, FixedMath.toInt(HALF_SCREEN_H), SCREEN_W, 1);
		leftHand.paint(g);
		rightHand.paint(g);
		body.paint(g);
		digitFont.drawChars(g, PAD_SMALL, PAD_TINY, Graphics.TOP | Graphics.LEFT, rightChars);
		digitFont.drawChars(g, PAD_SMALL, FixedMath.toInt(SCREEN_H) - PAD_TINY - BTN_H, Graphics.TOP | Graphics.LEFT, leftChars);
	}

	/**
	 * Keys of one player: held down, and pressed since they were last read.
	 */
	final class Keys {
		int down;
		int latched;
		private int sent = -1;

		final int getKeyStates() {
			int state = down | latched;
			latched = 0;
			return state;
		}

		/**
		 * Sends this side's keys and hand when the keys changed, and now and then while the hand
		 * moves.
		 */
		final void flush() {
			RinkSprite hand = isPrimary ? leftHand : rightHand;
			if (down != sent || (ticks % SYNC_TICKS == 0 && (hand.velocity.x != 0 || hand.velocity.y != 0))) {
				sent = down;
				int offset = ByteUtils.writeInt(sendBuffer, payloadOffset, down);
				sendMessage((byte) 1, hand.position.writeTo(sendBuffer, offset));
			}
		}
	}

	// accessors of the step

	static boolean isRunning(RinkGame game) {
		return game.running;
	}

	static boolean isTickDue(RinkGame game) {
		return MainMidlet.currentTimeMillis() - game.lastTick >= TICK;
	}

	static void setElapsed(RinkGame game, int elapsed) {
		game.elapsed = elapsed;
	}

	static long getLastTick(RinkGame game) {
		return game.lastTick;
	}

	static void setLastTick(RinkGame game, long time) {
		game.lastTick = time;
	}

	static RinkSprite getLeftHand(RinkGame game) {
		return game.leftHand;
	}

	static RinkSprite getRightHand(RinkGame game) {
		return game.rightHand;
	}

	static RinkSprite getBody(RinkGame game) {
		return game.body;
	}

	static void setKeyState(RinkGame game, int state) {
		game.keyState = state;
	}

	static Keys getPrimaryKeys(RinkGame game) {
		return game.primaryKeys;
	}

	static Keys getSecondaryKeys(RinkGame game) {
		return game.secondaryKeys;
	}

	static boolean hasLeftGrab(RinkGame game) {
		return game.leftGrab = (game.keyState & DIRECTIONS) != 0;
	}

	static boolean hasRightGrab(RinkGame game) {
		return game.rightGrab = (game.keyState & DIRECTIONS) != 0;
	}

	static Vector2 getLeftKeyStep(RinkGame game) {
		return game.keyStep();
	}

	static Vector2 getRightKeyStep(RinkGame game) {
		return game.keyStep();
	}

	static Vector2 getLeftPull(RinkGame game) {
		return game.pull(game.leftHand, game.leftGrab, SCREEN_H * 7 / 8);
	}

	static Vector2 getRightPull(RinkGame game) {
		return game.pull(game.rightHand, game.rightGrab, SCREEN_H / 8);
	}

	/**
	 * The step the keys ask for: HAND_STEP per millisecond of a tick in each pressed direction.
	 */
	private Vector2 keyStep() {
		int reach = HAND_STEP * TICK;
		step.set(((keyState & 32) != 0 ? reach : 0) - ((keyState & 4) != 0 ? reach : 0),
				((keyState & 64) != 0 ? reach : 0) - ((keyState & 2) != 0 ? reach : 0));
		return step;
	}

	/**
	 * A hand that is not steered drifts an eighth of the way back to its place in front of its end.
	 */
	private Vector2 pull(RinkSprite hand, boolean grab, int homeY) {
		if (grab) {
			return Vector2.ZERO;
		}
		step.set((WIDTH / 2 - hand.position.x) / 8, (homeY - hand.position.y) / 8);
		return step;
	}

	static boolean isHeld(RinkGame game) {
		return game.held;
	}

	static void setHeld(RinkGame game, boolean held) {
		game.held = held;
	}

	static void setHoldTime(RinkGame game, long time) {
		game.holdTime = time;
	}

	static int getElapsed(RinkGame game) {
		return game.elapsed;
	}

	/**
	 * Adds a tick's time to the time the body stayed in its half.
	 */
	static void addHoldTime(RinkGame game, long time) {
		game.holdTime += time;
	}

	static long getHoldTime(RinkGame game) {
		return game.holdTime;
	}

	static void addFlags(RinkGame game, int flags) {
		game.flags |= flags;
	}

	static int getFlags(RinkGame game) {
		return game.flags;
	}

	static void setFlags(RinkGame game, int flags) {
		game.flags = flags;
	}

	/**
	 * The body held too long goes to the other half.
	 */
	static void serveHeld(RinkGame game, boolean lowerHalf) {
		game.serve(lowerHalf);
	}

	/**
	 * The body left the rink: it is served to the player who missed it.
	 */
	static void serveAfterGoal(RinkGame game, boolean offTop, boolean offBottom) {
		game.serve(offBottom);
	}

	/**
	 * The primary side scores the point: past the top end for the lower player, past the bottom
	 * end for the upper one; it ends the round at GOALS.
	 */
	static void scoreGoal(RinkGame game, boolean offTop, boolean offBottom) {
		if (game.isPrimary) {
			game.setScores(game.leftScore + (offTop ? 1 : 0), game.rightScore + (offBottom ? 1 : 0));
			if (game.leftScore >= GOALS || game.rightScore >= GOALS) {
				game.sendState(3);
				game.endRound();
			} else {
				game.sendState(2);
			}
		}
	}

	/**
	 * The body touches a side wall it moves towards.
	 */
	static boolean touchesWall(RinkGame game, RinkSprite body) {
		int radius = body.getSize() / 2;
		if (body.position.x - radius <= 0 && body.velocity.x < 0) {
			body.contact = game.leftWall;
		} else if (body.position.x + radius >= WIDTH && body.velocity.x > 0) {
			body.contact = game.rightWall;
		} else {
			return false;
		}
		return true;
	}

	/**
	 * A hand that touches the body strikes it away along the line from the hand to the body; the
	 * hands keep to their halves.
	 */
	static void finishStep(RinkGame game) {
		game.strike(game.leftHand);
		game.strike(game.rightHand);
		game.keepInside(game.leftHand, HALF_SCREEN_H, SCREEN_H);
		game.keepInside(game.rightHand, 0, HALF_SCREEN_H);
	}

	private void strike(RinkSprite hand) {
		if (hand.touches(body)) {
			double angle = Atan2Math.atan2(body.position.y - hand.position.y, body.position.x - hand.position.x);
			int reach = (hand.getSize() + body.getSize()) / 2;
			body.position.set(hand.position.x + (int) (reach * Math.cos(angle)), hand.position.y + (int) (reach * Math.sin(angle)));
			body.velocity.set((int) (HIT_SPEED * Math.cos(angle)), (int) (HIT_SPEED * Math.sin(angle)));
			body.randomizeDirection();
		}
	}

	private void keepInside(RinkSprite hand, int top, int bottom) {
		int radius = hand.getSize() / 2;
		hand.position.set(MathUtils.clamp(hand.position.x, radius, WIDTH - radius),
				MathUtils.clamp(hand.position.y, top + radius, bottom - radius));
	}

	static void playHitSound(RinkGame game, int note) {
		game.playSoundFx(note);
	}

	static void playWallSound(RinkGame game, int note) {
		game.playSoundFx(note);
	}

	static String getHoldMessage(RinkGame game) {
		return org.kalmeo.kuix.core.Kuix.getMessage("G106_HOLD");
	}

	static Keys getOwnKeys(RinkGame game) {
		return game.isPrimary ? game.primaryKeys : game.secondaryKeys;
	}

	/**
	 * Counts the tick; the primary side sends the body every SYNC_TICKS ticks.
	 */
	static void countTick(RinkGame game) {
		if (++game.ticks % SYNC_TICKS == 0 && game.isPrimary && game.running) {
			game.sendState(2);
		}
	}

	/** The rink's bounds, as the step hands them to isInside. */
	static int getLeftBound() {
		return 0;
	}

	static int getRightBound() {
		return WIDTH;
	}

	static int getBottomBound() {
		return SCREEN_H;
	}

	static int getTopBound() {
		return 0;
	}
}
