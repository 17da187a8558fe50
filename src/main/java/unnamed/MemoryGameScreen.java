package unnamed;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.nordetec.MainMidlet;

/**
 * Memory Match / Concentration
 * Board: 5 columns x 6 rows = 30 tiles
 * Tiles: 15 symbol pairs (0-14)
 *
 * Shuffle: swaps tile positions, then an animation moves them into place.
 * cursorTile: tracks cursor position on the board grid.
 * firstPick/secondPick: currently picked tiles as [col, row].
 * DigitFont: renders HUD numeric displays.
 */
public final class MemoryGameScreen extends BaseGameScreen {

	/**
	 * Five columns by six rows gives 30 tiles. This must equal the 30-entry pool in newGame,
	 * which holds 15 pairs.
	 */
	private static final int TILE_COLS = 5;
	private static final int TILE_ROWS = 6;

	private static final int HIDE_DELAY_MS = 1000;      /* auto-hide mismatched pair */

    private final int meterGain, meterPenalty, shuffleCount;

	/**
	 * The two pick indicators are BTN_H squares with a PAD_SMALL/4 gap. The first ends one gap
	 * left of the panel centre and the second starts exactly at the centre.
	 */
	private static final int firstIndicatorX = PANEL_W / 2 - ((BTN_H) + PAD_SMALL / 4);
	private static final int secondIndicatorX = firstIndicatorX + BTN_H + PAD_SMALL / 4;
	private static final int pairsX = FixedMath.mul(56, TILE_UNIT);
	private static final int opponentPairsX = FixedMath.mul(136, TILE_UNIT);
	private static final int meterX = PANEL_W - FixedMath.toInt(48 * TILE_UNIT);
	private Image backTileImage;
	private Image flippedTileImage;
	private Image frontTileImage;
	private Image selectedOverlayImage;
	private Image hudImage;
	private Tile[][] tiles; // [col][row]
	private Tile[][] shuffledTiles;
	private Tile cursorTile;
	private int[] firstPick; // [col, row]
	private int[] secondPick;
	private volatile boolean firstPicked;
	private volatile boolean secondPicked;
	private XorShiftRandom random; // seeded PRNG

	private DigitFont digitRenderer;
	private byte pairsLeft; // pairs the player still has to find
	private short misses;    // number of mismatched attempts
	private short bonusMeter;      // bonus meter, reset once it reaches 1000
	private byte opponentPairsLeft;    // opponent's remaining pairs
	private short opponentMisses; // opponent's mismatched attempts

	private long startTime; // shuffle animation start time
	private String bonusReceivedText;
    private String bonusSentText;

	private volatile int state;

	private char[] pairsText=new char[2], opponentPairsText=new char[2], meterText =new char[2];

	private Action animationAction=new AnimationAction(
		this);
	private TimerTask hideTask, timeoutTask;
	private int endReason;

	public MemoryGameScreen(ProfileStore profile,ByteSink sink,
							User player,User opponent,long seed,long guestSeed,boolean isPrimary,byte difficulty,
							BaseScreen previous) throws IOException {
		super(profile, sink, GameType.forId((byte) 102), player, opponent,seed,guestSeed,isPrimary,difficulty, previous);

		Record myCharacter = player.getActiveHead();
        // For example, tough 5 gives a penalty of 40, and swift 2 gives a bonus of 260.
        meterPenalty = 80 - 8 * myCharacter.getToughTotal(); // subtracted from the bonus meter on a miss
        meterGain = 200 + 30 * myCharacter.getSwiftTotal(); // added to the bonus meter on a match
        // Integer division comes after the multiply. For example, clever 3 gives 16 - 45/10 = 12
        // swaps, and clever 10 gives 1.
        shuffleCount = 16 - 15 * myCharacter.getCleverTotal() / 10;

        bonusReceivedText=org.kalmeo.kuix.core.Kuix.getMessage("G_AR");
        bonusSentText=org.kalmeo.kuix.core.Kuix.getMessage("G_AS");

		Image flippedSpriteSheet = Image.createImage("/g3_tiles_back.png");
		backTileImage = Image.createImage(flippedSpriteSheet, 0, 0, Tile.SIZE, Tile.SIZE, Sprite.TRANS_NONE);
		flippedTileImage = Image.createImage(flippedSpriteSheet, Tile.SIZE, 0, Tile.SIZE, Tile.SIZE, Sprite.TRANS_NONE);
		frontTileImage = Image.createImage("/g_tiles_front.png");
		selectedOverlayImage = Image.createImage("/g_tile_ff.png");
		hudImage = Image.createImage("/g3_hud.png");

		Image digitsSource = Image.createImage("/digits.png");
		digitRenderer = new DigitFont(digitsSource);

		// Initialize tile grid, each tile with its own sprite
		tiles = new Tile[TILE_COLS][TILE_ROWS];
		shuffledTiles = new Tile[TILE_COLS][TILE_ROWS];
		for (int row = 0; row < TILE_ROWS; row++) {
			for (int col = 0; col < TILE_COLS; col++) {
				Tile tile = new Tile();
				tile.sprite = new Sprite(frontTileImage, Tile.SIZE, Tile.SIZE);
				tiles[col][row] = tile;
			}
		}

		firstPick = new int[2];
		secondPick = new int[2];

		// Seeds the generator, resets every counter and deals the symbols before the screen is
		// first shown.
		newGame();
	}

	private void setPairsLeft(byte moves) {
		pairsLeft = moves;
		DigitFont.formatTwoDigits(moves, pairsText);
	}

	private void setBonusMeter(short t) {
		if(t<0) t=0;
		bonusMeter = t;
		// The meter runs 0..999 but only two digits are shown, so it is divided by 10. For
		// example, 745 shows as "74". Negative values are clamped to 0 first.
		DigitFont.formatTwoDigits(t/10,meterText);
	}
	private void setOpponentPairsLeft(byte m) {
		opponentPairsLeft = m;
		DigitFont.formatTwoDigits(m,opponentPairsText);
	}

	private void newGame() {
		// The seed is this side's challenge time, cast to int.
		random = new XorShiftRandom((int)(isPrimary?hostSeed:guestSeed));
		setPairsLeft((byte) 15);
		misses = 0;
		setBonusMeter((short) 0);
		setOpponentPairsLeft((byte)15);
		opponentMisses = 0;

		// Generate pairs: pair number = position / 2, giving 0-14 with 2 each
		byte[] pool = new byte[30];
		for (int i = 0; i < pool.length; i++) {
			// i >> 1 yields 0,0,1,1,...,14,14, so every symbol appears exactly twice.
			pool[i] = (byte) (i >> 1);
		}

		shuffle(pool, random); // seeded Fisher-Yates shuffle

		int tIdx = 0;
		// Row-major order: pool[0..4] fills row 0, pool[5..9] fills row 1, and so on.
		for (byte row = 0; row < TILE_ROWS; row++) {
			for (byte col = 0; col < TILE_COLS; col++) {
				Tile tile = tiles[col][row];
				tile.place(col,row);
				tile.selected=false;
				tile.revealed = false;
				tile.matched = false;
				tile.setSymbol(pool[tIdx]);
				tIdx++;
			}
		}

		moveCursor(tiles[0][0]); // cursor starts at the top-left tile
	}

	private void shuffle(byte[] arr, XorShiftRandom rng) {
		for (int i = arr.length - 1; i > 0; i--) {
			int j = rng.nextRandom() % (i + 1);
			byte temp = arr[i];
			arr[i] = arr[j];
			arr[j] = temp;
		}
	}

	/**
	 * The fields are nulled so that later null checks see no pending task.
	 */
	protected final void cancelTimers() {
		if(timeoutTask!=null) {
			timeoutTask.cancel();
			timeoutTask=null;
		}
		if(hideTask!=null) {
			hideTask.cancel();
			hideTask=null;
		}
		super.cancelTimers();
	}

	public final void onShow() {
		super.onShow();
		// Matched tiles are excluded from the swap. Any swap moves the board into the animating
		// state.
		swapRandomTiles(tiles,15,true,random);
		if(isPrimary) {
			timeoutTask = new TimeoutTask(this);
			// The primary side ends the game 180000 ms (three minutes) after the screen is shown.
			if(timer!=null) timer.schedule(timeoutTask, 180000L);
		}
	}

	public final void onMessage(int type, byte[] data, int p) {
		switch(type) {
			case 1:
				readProgress(data,1);
				refresh();
				canvas.repaintNow();
				break;

			case 2:
				// Opponent scrambles are only applied while playing. A scramble during an
				// animation or after the end is dropped. The scramble includes matched tiles.
				if(state == 1) {
					showToast(bonusReceivedText, 2000, "lrgbld");
					swapRandomTiles(tiles,shuffleCount,false,random);
				}
				break;

			case 3:
				if (!finished) {
					this.state = 3;
					cancelTimers();
					int pos=1, reason;
					reason = ByteUtils.readIntLittle(data, pos);
					pos += ByteUtils.INT_SIZE;
					// Payload order after the type byte: int end reason, opponent progress (short,
					// byte, short), then a double time.
					double time=ByteUtils.readDouble(data,pos=readProgress(data, pos));
					String message;

					boolean won;

					if(reason==3) {
						// Fewer pairs left wins. If those are equal, fewer misses wins. A full tie
						// counts as a win only for the non-primary side.
						if(pairsLeft==opponentPairsLeft) {
							if(misses==opponentMisses) won=!isPrimary;
							else won=misses<opponentMisses;
						} else won=pairsLeft<opponentPairsLeft;
						String result=(won?"WON":"LOST");
						message = org.kalmeo.kuix.core.Kuix.getMessage("G_GO_TU", new String[]{org.kalmeo.kuix.core.Kuix.getMessage(result)});
						if(!isPrimary) endGame(3);
					} else {
						if(endReason!=0) {
							String order;
							// This only runs after this side has sent its own end message. With end
							// reason 1, finishing later than the opponent loses.
							if(reason==1 && elapsedTime > time) {
								won = false;
								order = "AFTER";
							} else {
								won = true;
								order = "BEFORE";
							}
							String result=(won?"WON":"LOST");
							message = org.kalmeo.kuix.core.Kuix.getMessage("G_GO_BC", new String[]{
								org.kalmeo.kuix.core.Kuix.getMessage(order),
								opponentInfo.getName(),
								org.kalmeo.kuix.core.Kuix.getMessage(result)
							});
						} else {
							message = org.kalmeo.kuix.core.Kuix.getMessage("YOU_LOST");
							endGame(2);
							won=false;
						}
					}
					showResult(true, message, won, (byte) 1);
				}
				break;
		}
	}

	/**
	 * Writes 5 bytes: short meter, byte pairs left, short misses. readProgress reads the same
	 * layout.
	 */
	private int writeProgress(byte[] buffer,  int p) {
		p = ByteUtils.writeShort(buffer, p, bonusMeter);
		buffer[p++] = pairsLeft;
		p = ByteUtils.writeShort(buffer, p, misses);
		return p;
	}
	private int readProgress(byte[] data,int p) {
		// Skips the opponent's meter short, which is not kept.
		p+=ByteUtils.SHORT_SIZE;
		setOpponentPairsLeft(data[p++]);
		opponentMisses=(short)ByteUtils.readShort(data,p);
		p+=ByteUtils.SHORT_SIZE;
		return p;
	}

	public final void endGame(int reason) {
		state = 3;
		cancelTimers();
		endReason=reason;
		// Layout: int reason, the 5 progress bytes, then the elapsed double. onMessage reads
		// this order back.
		int p=payloadOffset;
		p = ByteUtils.writeInt(sendBuffer, p, reason);
		p = writeProgress(sendBuffer, p);
		elapsedTime = ((double) (MainMidlet.currentTimeMillis() - startTimeMillis)) / 1000;
		p = ByteUtils.writeDouble(sendBuffer, p, elapsedTime);
		sendMessage((byte) 3, p);
		Game.showMessage(org.kalmeo.kuix.core.Kuix.getMessage("WAIT_RSP"), true);
	}

	public final void paint(Graphics g) {
		g.drawImage(hudImage,0,0,Graphics.TOP|Graphics.LEFT);
		// An indicator is white while its pick is held and grey otherwise.
		int indicatorColor1 = firstPicked ? 0xFFFFFF : 0x666666;
		int indicatorColor2 = secondPicked ? 0xFFFFFF : 0x666666;
		g.setColor(indicatorColor1);
		g.fillRect(firstIndicatorX, PAD_TINY, BTN_H, BTN_H);
		g.setColor(indicatorColor2);
		g.fillRect(secondIndicatorX, PAD_TINY, BTN_H, BTN_H);

		digitRenderer.drawChars(g, pairsX, PAD_TINY, Graphics.TOP | Graphics.LEFT, pairsText);
		digitRenderer.drawChars(g, opponentPairsX, PAD_TINY, Graphics.TOP | Graphics.LEFT, opponentPairsText);
		digitRenderer.drawChars(g, meterX, PAD_TINY, Graphics.TOP | Graphics.RIGHT, meterText);

		/* move to the play area for the tiles */
		g.translate(0, PANEL_H);

		for (byte row = 0; row < TILE_ROWS; row++) {
			for (byte col = 0; col < TILE_COLS; col++) {
				Tile tile = tiles[col][row];
				if (tile.matched || tile.revealed) {
					tile.sprite.paint(g);
					if (tile.selected) {
						g.drawImage(selectedOverlayImage, tile.position.x, tile.position.y, Graphics.TOP | Graphics.LEFT);
					}
				} else {
					// A hidden tile under the cursor uses the second frame of the back sheet
					// instead of the overlay.
					if (tile.selected) {
						g.drawImage(flippedTileImage, tile.position.x, tile.position.y, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawImage(backTileImage, tile.position.x, tile.position.y, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}

		g.translate(0, -PANEL_H);
	}

	public final void onKeyPressed(byte type, int gameAction) {
		if(state!=1) return;
		// Only key events 10 and 12 are acted on.
		if(10 != type && 12 !=type) return;

		int col = cursorTile.col;
		int row = cursorTile.row;

		switch (gameAction) {
			case Canvas.UP:
				// Cursor movement wraps at every edge. For example, UP from row 0 goes to row 5.
				row = (row > 0) ? row - 1 : TILE_ROWS - 1;
				moveCursor(tiles[col][row]);
				break;
			case Canvas.DOWN:
				row = (row < TILE_ROWS - 1) ? row + 1 : 0;
				moveCursor(tiles[col][row]);
				break;
			case Canvas.LEFT:
				col = (col > 0) ? col - 1 : TILE_COLS - 1;
				moveCursor(tiles[col][row]);
				break;
			case Canvas.RIGHT:
				col = (col < TILE_COLS - 1) ? col + 1 : 0;
				moveCursor(tiles[col][row]);
				break;
			case Canvas.FIRE:
				revealCard();
				break;
		}
		refresh();
		canvas.repaintNow();
	}

	/**
	 * Picks the tile under the cursor. Handles pair matching logic.
	 */
	private void revealCard() {
		if (!cursorTile.isPlayable()) return;
		cursorTile.revealed = true;

		// A pick made during the hide delay cancels the timer. The open pair is then hidden at
		// once by the third-card branch.
		if (hideTask != null) {
			hideTask.cancel();
			hideTask = null;
		}

		if (!firstPicked) {
			// FIRST CARD: remember its position
			firstPick[0] = cursorTile.col;
			firstPick[1] = cursorTile.row;
			firstPicked = true;
		} else if (secondPicked) {
			// THIRD CARD: hide previous pair, start a new first pick
			hideRevealed();
			firstPick[0] = cursorTile.col;
			firstPick[1] = cursorTile.row;
			firstPicked = true;
		} else {
			// SECOND CARD: remember it and check the match
			secondPick[0] = cursorTile.col;
			secondPick[1] = cursorTile.row;
			secondPicked = true;

			Tile firstTile = tileAt(firstPick);
			if (firstTile.symbol == cursorTile.symbol) {
				// MATCH
				setPairsLeft((byte) (pairsLeft -1));
				// endGame runs before the meter and progress message below. So the final match
				// still updates and sends them.
				if(pairsLeft<=0) {
					endGame(1);
				}
				bonusMeter+=meterGain;
				// Reaching 1000 empties the meter and sends message type 2, which the other side
				// handles as a scramble. For example, 850 + 260 = 1110.
				if(bonusMeter>=1000) {
					setBonusMeter((short) 0);
					showToast(bonusSentText, 2000, "lrgbld");
					sendMessage((byte) 2,payloadOffset);
				} else setBonusMeter(bonusMeter);
				int p=payloadOffset;
				p=writeProgress(sendBuffer,p);
				sendMessage((byte) 1,p);
				playSoundFx(81);
				vibrate(200);

				firstTile.matched = true;
				cursorTile.matched = true;

				hideRevealed();
			} else {
				// MISMATCH: auto-hide after HIDE_DELAY_MS
				setBonusMeter((short) (bonusMeter -meterPenalty));
				// Misses are only sent with the next progress message.
				misses++;
				playSoundFx(69);
				hideTask = new HideTask(this);
				if(timer!=null) timer.schedule(hideTask,HIDE_DELAY_MS);
			}
		}
	}

	public final void onPointerPressed(byte eventType, int x, int y) {
		if (1 != state) return;
		int col = x / Tile.SIZE;
		// The board starts PANEL_H pixels down, matching the translation in paint.
		int row = (y - PANEL_H) / Tile.SIZE;
		if (col < 0 || col >= TILE_COLS || y < PANEL_H || row >= TILE_ROWS) {
			return;
		}
		boolean dirty=false;
		if (col != cursorTile.col || row != cursorTile.row) {
			moveCursor(tiles[col][row]);
			dirty=true;
		}
		// Only event types 21 and 23 pick a tile. Other pointer events just move the cursor.
		if (21==eventType || 23 == eventType) {
			revealCard();
			dirty=true;
		}

		if(dirty) {
			refresh();
			canvas.repaintNow();
		}
	}

	private void hideRevealed() {
		tileAt(firstPick).revealed = false;
		tileAt(secondPick).revealed = false;
		firstPicked = false;
		secondPicked = false;
	}

	private void swapRandomTiles(Tile[][] src, int count, boolean skipMatched, XorShiftRandom random) {
		// Any open pair is closed before tiles move.
		hideRevealed();
		java.util.Vector candidates = new java.util.Vector(TILE_COLS * TILE_ROWS);
		for (int row = 0; row < TILE_ROWS; row++) {
			for (int col = 0; col < TILE_COLS; col++) {
				Tile tile = src[col][row];
				if (!skipMatched || !tile.matched) {
					candidates.addElement(tile);
				}
			}
		}

		// Each swap removes two tiles from the list. With matched tiles excluded, 2 *
		// pairsLeft unmatched tiles remain, so this cap keeps enough tiles for every swap.
		count = Math.min(pairsLeft, count);
		// With nothing to swap, the state is left unchanged and no animation starts.
		if(count==0) return;

		for (int i = 0; i < count; i++) {
			int idx = random.nextRandom() % candidates.size();
			Tile from = (Tile) candidates.elementAt(idx);
			candidates.removeElementAt(idx);

			idx = random.nextRandom() % candidates.size();
			Tile to = (Tile) candidates.elementAt(idx);
			candidates.removeElementAt(idx);

			// Swap: from moves to to's position, to moves to from's position
			byte tmpCol = from.col;
			byte tmpRow = from.row;
			from.moveTo(to.col, to.row);
			to.moveTo(tmpCol, tmpRow);
		}
		startTime = MainMidlet.currentTimeMillis();
		state=2;

		Animator.instance.post(animationAction);
	}

	private void moveCursor(Tile newCursor) {
		if (newCursor == null) return;
		// At most one tile is selected at a time.
		if (cursorTile == newCursor) return;
		if (cursorTile != null) {
			cursorTile.selected = false;
		}
		newCursor.selected = true;
		cursorTile = newCursor;
	}

	private Tile tileAt(int[] coords) {
		return tiles[coords[0]][coords[1]];
	}

	static int getState(MemoryGameScreen screen) {
		return screen.state;
	}

	static long getStartTime(MemoryGameScreen screen) {
		return screen.startTime;
	}

	static Tile[][] getTiles(MemoryGameScreen screen) {
		return screen.tiles;
	}

	static Tile[][] getShuffledTiles(MemoryGameScreen screen) {
		return screen.shuffledTiles;
	}

	// always switches back to the playing state, whatever value is passed
	static int setStatePlaying(MemoryGameScreen screen, int value) {
		screen.state = 1;
		return 1;
	}

	static org.kalmeo.kuix.core.KuixCanvas getCanvas(MemoryGameScreen screen) {
		return screen.canvas;
	}

	static void hidePicks(MemoryGameScreen screen) {
		screen.hideRevealed();
	}

}
