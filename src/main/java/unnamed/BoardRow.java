package unnamed;

/**
 * One row of ten cells on the GameBoardScreen board. previous is the row below it and next the
 * row above, as the board's NodeList links them.
 */
final class BoardRow implements Sortable {

	Unit[] tiles;
	/** Pixels the row has slid out sideways once cleared. */
	int offset;
	/** Vertical position and its target, in fixed design units. */
	int currentY;
	int targetY;
	/** Bottom of the row in board pixels. */
	int screenY;
	boolean cleared;
	BoardRow previous;
	BoardRow next;

	public final Sortable next() {
		return next;
	}

	public final Sortable prev() {
		return previous;
	}

	public final void setNext(Sortable next) {
		this.next = (BoardRow) next;
	}

	public final void setPrev(Sortable prev) {
		this.previous = (BoardRow) prev;
	}

	public final int compareByField(Sortable other, int field) {
		return 0;
	}
}
