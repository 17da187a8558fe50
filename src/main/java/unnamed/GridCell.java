/*
 * Holds a cell's left and top position, its spacings and its gap; spacingY is always 12, and owner
 * is not stored.
 */
package unnamed;

final class GridCell {

	int left;

	int top;

	byte spacingX;

	byte spacingY;

	int gap;

	public GridCell(GridOwner owner, int left, int top, byte spacingX, int gap) {
		this.left = left;
		this.top = top;
		this.spacingX = spacingX;
		spacingY = 12;
		this.gap = gap;
	}

	public final String toString() {
		return left + ", " + top + ", " + spacingX + ", " + spacingY + ", " + gap;
	}

}
