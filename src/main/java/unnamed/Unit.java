package unnamed;

/**
 * One cell of a GameBoardScreen row: a colour kind (0-5), a gem (6) or a star (7).
 */
final class Unit {

	/** Cell size in screen pixels; ten cells fill the screen width. */
	static final int TILE_SIZE = 24;
	static final int TILE_HALF = TILE_SIZE / 2;
	/** Row height in fixed design units; it scales by TILE_UNIT to TILE_SIZE pixels. */
	static final int ROW_HEIGHT = FixedMath.toFixed(48);
	/** Pixels a falling star moves per step. */
	static final int STAR_STEP = TILE_SIZE / 4;

	byte kind;
	byte column;
	int designX;
	/** Horizontal pixel position in the row. */
	int pixelX;
	BoardRow owner;
	/** Which of the six gem images is drawn. */
	byte gemImage;
	boolean joinBelow;
	boolean joinRight;
	/** The kind a matched gem takes once its blink ends. */
	byte matchedKind;

	final Unit copy() {
		Unit unit = new Unit();
		unit.kind = kind;
		unit.column = column;
		unit.designX = designX;
		unit.pixelX = pixelX;
		unit.owner = owner;
		unit.gemImage = gemImage;
		unit.joinBelow = joinBelow;
		unit.joinRight = joinRight;
		unit.matchedKind = matchedKind;
		return unit;
	}
}
