package unnamed;

/**
 * One cell of a GameBoardScreen row: a colour kind (0-5), a gem (6) or a star (7).
 */
final class Unit {

	/** Cell size in screen pixels; ten cells fill the screen width. */
	static final int TILE_SIZE = 24;
	static final int TILE_HALF = TILE_SIZE / 2;
	/** Row height in fixed design units; it scales by TILE_UNIT to TILE_SIZE pixels. */
	static final int MAX_LEVEL = FixedMath.toFixed(48);
	/** Pixels a falling star moves per step. */
	static final int QUARTER_SPEED = TILE_SIZE / 4;

	byte facing;
	byte column;
	int x;
	/** Horizontal pixel position in the row. */
	int y;
	Column owner;
	/** Which of the six gem images is drawn. */
	byte state;
	boolean joinBelow;
	boolean joinRight;
	/** The kind a matched gem takes once its blink ends. */
	byte animFrame;

	final Unit copy() {
		Unit unit = new Unit();
		unit.facing = facing;
		unit.column = column;
		unit.x = x;
		unit.y = y;
		unit.owner = owner;
		unit.state = state;
		unit.joinBelow = joinBelow;
		unit.joinRight = joinRight;
		unit.animFrame = animFrame;
		return unit;
	}
}
