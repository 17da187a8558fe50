package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Game 103: the players take turns to put a token on a free cell of a 3 x 3 board; three tokens
 * of one player in a row, column or diagonal win. A full board with no row is a tie, which goes
 * to the non-primary side as in the other games. The shared seed picks who begins. Each move is
 * sent to the other side (message 1, the cell), so both boards and results agree.
 */
public final class TurnGame extends BaseGameScreen {

	private static final int SIZE = 3;
	private static final int CELL = 64;
	private static final int LEFT = (SCREEN_W - SIZE * CELL) / 2;
	private static final int TOP = PANEL_H + PAD_SMALL;
	private static final int[][] LINES = { { 0, 1, 2 }, { 3, 4, 5 }, { 6, 7, 8 }, { 0, 3, 6 }, { 1, 4, 7 }, { 2, 5, 8 },
			{ 0, 4, 8 }, { 2, 4, 6 } };

	private final Image tokenImage;
	/** 0 free, 1 own token, 2 the opponent's. */
	private final byte[] board = new byte[SIZE * SIZE];
	private final SpriteCoords[] tokens = new SpriteCoords[SIZE * SIZE];
	private volatile boolean myTurn;
	private int cursor = 4;
	private int moves;

	public TurnGame(ProfileStore profile, ByteSink sink, User player, User opponent, long seed,
			long guestSeed, boolean isPrimary, byte kind, BaseScreen previous) throws IOException {
		super(profile, sink, GameType.forId((byte) 103), player, opponent, seed, guestSeed, isPrimary, kind, previous);
		tokenImage = Image.createImage("/g4_tokens.png");
		SpriteCoords.pixelScale = CELL;
		XorShiftRandom random = new XorShiftRandom((int) (isPrimary ? hostSeed : guestSeed));
		myTurn = (random.nextRandom() % 2 == 0) == isPrimary;
	}

	protected final void onKeyPressed(byte type, int gameAction) {
		if (type != 10 && type != 12) {
			return;
		}
		int col = cursor % SIZE;
		int row = cursor / SIZE;
		switch (gameAction) {
			case 1:
				row = (row + SIZE - 1) % SIZE;
				break;
			case 6:
				row = (row + 1) % SIZE;
				break;
			case 2:
				col = (col + SIZE - 1) % SIZE;
				break;
			case 5:
				col = (col + 1) % SIZE;
				break;
			case 8:
				play();
				break;
		}
		cursor = row * SIZE + col;
		refresh();
	}

	protected final void onPointerPressed(byte type, int x, int y) {
		int col = (x - LEFT) / CELL;
		int row = (y - TOP) / CELL;
		if ((type == 21 || type == 23) && x >= LEFT && y >= TOP && col < SIZE && row < SIZE) {
			cursor = row * SIZE + col;
			play();
			refresh();
		}
	}

	/**
	 * Puts an own token under the cursor when it is this player's turn and the cell is free.
	 */
	private void play() {
		if (myTurn && !finished && board[cursor] == 0) {
			sendBuffer[payloadOffset] = (byte) cursor;
			sendMessage((byte) 1, payloadOffset + 1);
			put(cursor, (byte) 1);
		}
	}

	public final void onMessage(int type, byte[] data, int offset) {
		if (type == 1 && !myTurn && !finished && board[data[offset]] == 0) {
			put(data[offset], (byte) 2);
			refresh();
		}
	}

	private synchronized void put(int cell, byte player) {
		board[cell] = player;
		SpriteCoords token = new SpriteCoords();
		token.sprite = new Sprite(tokenImage, tokenImage.getWidth() / 2, tokenImage.getHeight());
		token.sprite.defineReferencePixel(-LEFT, -TOP);
		token.sprite.setFrame(player - 1);
		token.setPosition((byte) (cell % SIZE), (byte) (cell / SIZE));
		tokens[cell] = token;
		moves++;
		myTurn = player == 2;
		playSoundFx(player == 1 ? 77 : 76);
		for (int i = 0; i < LINES.length; i++) {
			if (board[LINES[i][0]] == player && board[LINES[i][1]] == player && board[LINES[i][2]] == player) {
				endRound(player == 1);
				return;
			}
		}
		if (moves == board.length) {
			endRound(won);
		}
	}

	private void endRound(boolean won) {
		showResult(true, org.kalmeo.kuix.core.Kuix.getMessage(won ? "YOU_WON" : "YOU_LOST"), won, (byte) 1);
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, 2 * HALF_HEIGHT);
		g.setColor(0xFFFFFF);
		g.drawString(org.kalmeo.kuix.core.Kuix.getMessage(myTurn ? "G103_YT" : "G103_OT"), CENTER_X, TOP + SIZE * CELL + PAD_SMALL, Graphics.HCENTER | Graphics.TOP);
		for (int i = 0; i < board.length; i++) {
			int x = LEFT + i % SIZE * CELL;
			int y = TOP + i / SIZE * CELL;
			g.setColor(board[i] == 1 ? 0x3366FF : board[i] == 2 ? 0xFFCC00 : 0x202020);
			g.fillRect(x + 1, y + 1, CELL - 2, CELL - 2);
			if (tokens[i] != null) {
				tokens[i].sprite.paint(g);
			}
		}
		g.setColor(0xFFFFFF);
		g.drawRect(LEFT + cursor % SIZE * CELL, TOP + cursor / SIZE * CELL, CELL - 1, CELL - 1);
	}
}
