/*
 * Places visible children in a grid of equal cells, filling each row left to right before moving
 * down, and measures a preferred size from the largest child. layoutChildren only measures,
 * writing into the given Dimension; layoutAll sets child bounds from the widget's current width
 * and height. Invisible children take no cell, and children beyond columns times rows are not
 * placed.
 */
package unnamed;

public final class GridLayout implements Layout {
	public static final GridLayout DEFAULT = new GridLayout(1, 1);
	private int columns;
	private int rows;

	public GridLayout() {
		this(1, 1);
	}

	public GridLayout(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
	}

	public final void layoutChildren(Widget widget, int width, Dimension minSize) {
		doLayout(widget, false, width, minSize);
	}

	public final void layoutAll(Widget widget) {
		doLayout(widget, true, widget.getWidth(), null);
	}

	/**
	 * When performLayout is false, prefSize must be non-null because it is written at the end;
	 * layoutAll passes null but never reaches that write.
	 */
	private void doLayout(Widget widget, boolean performLayout, int width, Dimension prefSize) {
		int i = 0, j = 0;
		int maxCellWidth = 0, maxCellHeight = 0;
		Insets insets = widget.getInsets();
		Dimension minSize = widget.getMinSize();
		Spacing spacing = widget.getSpacing();
		int horizontalGaps = spacing.horizontal * (columns - 1);
		int verticalGaps = spacing.vertical * (rows - 1);
		// Example: width 100, left and right insets 5 each, 2 columns, horizontal spacing 4 give
		// gaps 4 and cellWidth (100 - 10 - 4) / 2 = 43, so the second column starts at x 5 + 1 *
		// (43 + 4) = 52.
		int cellWidth = (width - insets.left - insets.right - horizontalGaps)
				/ columns;
		int cellHeight = (widget.getHeight() - insets.top - insets.bottom - verticalGaps)
				/ rows;

		Widget child = widget.getChild();
		while (child != null) {
			if (child.isVisible()) {
				if (performLayout) {
					child.setBounds(insets.left + i
							* (cellWidth + spacing.horizontal), insets.top + j
							* (cellHeight + spacing.vertical), cellWidth, cellHeight);
				} else {
					// Each child is measured against the full inner width, not the cell width.
					Dimension preferred = child.getPreferredSize(width - insets.left - insets.right);
					maxCellWidth = Math.max(maxCellWidth, preferred.width);
					maxCellHeight = Math.max(maxCellHeight, preferred.height);
				}
				i++;
				if (i >= columns) {
					i = 0;
					j++;
					if (j >= rows) {
						break;
					}
				}
			}

			child = child.nextSibling;
		}

		if (!performLayout) {
			// The widget's minimum size is a floor for the content area only; the insets are added
			// outside it. Example: largest cell 30 wide, 3 columns, gaps 8 give 98 before insets.
			prefSize.width = insets.left + Math.max(minSize.width, (maxCellWidth * columns) + horizontalGaps) + insets.right;
			prefSize.height = insets.top + Math.max(minSize.height, (maxCellHeight * rows) + verticalGaps) + insets.bottom;
		}
	}
}
