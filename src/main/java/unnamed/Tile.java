package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * One card of the MemoryGameScreen board. col and row give its place in the grid; position is
 * where it is drawn, which lags behind while a shuffle animation runs.
 */
final class Tile {

	/** Card size in pixels; five cards fill the screen width. */
	static final int SIZE = 48;

	Sprite sprite;
	byte col;
	byte row;
	boolean selected;
	boolean revealed;
	boolean matched;
	byte symbol;
	IntPoint position = new IntPoint();
	/** Where the card was drawn when it was last placed or given a new place. */
	IntPoint start = new IntPoint();

	final void place(byte col, byte row) {
		this.col = col;
		this.row = row;
		setPosition(col * SIZE, row * SIZE);
		start.x = position.x;
		start.y = position.y;
	}

	final void setPosition(int x, int y) {
		position.x = x;
		position.y = y;
		sprite.setPosition(x, y);
	}

	final void setSymbol(byte symbol) {
		this.symbol = symbol;
		sprite.setFrame(symbol);
	}

	/**
	 * Gives the card a new place; it is still drawn at the old one until it is placed.
	 */
	final void moveTo(byte col, byte row) {
		this.col = col;
		this.row = row;
		start.x = position.x;
		start.y = position.y;
	}

	final boolean isPlayable() {
		return !matched && !revealed;
	}
}
