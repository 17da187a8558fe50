/*
 * Measures and places the visible children along one axis. layoutChildren sums their preferred
 * sizes on that axis plus the gaps, and takes the largest on the other axis. layoutAll re-measures
 * them, positions the run by the alignment (or at the inset edge when filling) and sets each
 * child's bounds in turn.
 */
package unnamed;

/**
 * Places the visible children one after the other, in a row (horizontal) or a column. A fill
 * alignment stretches them across and gives the last one the rest of the row; any other alignment
 * places the run and each child by it.
 */
public final class StackLayout implements Layout {

	private final boolean horizontal;
	private final Alignment alignment;

	public StackLayout(boolean horizontal, Alignment alignment) {
		this.horizontal = horizontal;
		// A null alignment falls back to TOP_LEFT.
		this.alignment = alignment != null ? alignment : Alignment.TOP_LEFT;
	}

	public final void layoutChildren(Widget widget, int width, Dimension size) {
		Insets insets = widget.getInsets();
		Dimension minSize = widget.getMinSize();
		int gap = horizontal ? widget.getSpacing().horizontal : widget.getSpacing().vertical;
		int inner = width - insets.left - insets.right;
		int main = 0;
		int cross = 0;
		int count = 0;
		for (Widget child = widget.getChild(); child != null; child = child.nextSibling) {
			if (child.isVisible()) {
				Dimension preferred = child.getPreferredSize(inner);
				main += horizontal ? preferred.width : preferred.height;
				cross = Math.max(cross, horizontal ? preferred.height : preferred.width);
				count++;
			}
		}
		// Gaps go only between children: three children with gap 2 add 4, and none add 0.
		main += Math.max(0, count - 1) * gap;
		size.width = insets.left + insets.right + Math.max(minSize.width, horizontal ? main : cross);
		size.height = insets.top + insets.bottom + Math.max(minSize.height, horizontal ? cross : main);
	}

	public final void layoutAll(Widget widget) {
		Insets insets = widget.getInsets();
		int gap = horizontal ? widget.getSpacing().horizontal : widget.getSpacing().vertical;
		int innerWidth = widget.getWidth() - insets.left - insets.right;
		int innerHeight = widget.getHeight() - insets.top - insets.bottom;
		boolean fill = alignment.isFill();
		// total starts at minus one gap, so n children end up with n-1 gaps. Heights 10 and 20
		// with gap 4 give -4 + 14 + 24 = 34.
		int total = -gap;
		for (Widget child = widget.getChild(); child != null; child = child.nextSibling) {
			if (child.isVisible()) {
				// Every child is measured against the inner width, including in a column.
				Dimension preferred = child.getPreferredSize(innerWidth);
				total += (horizontal ? preferred.width : preferred.height) + gap;
			}
		}
		int position;
		if (horizontal) {
			// A fill run starts at the inset edge; any other alignment offsets the whole run
			// within the inner size.
			position = insets.left + (fill ? 0 : alignment.hAlign(innerWidth, total));
		} else {
			position = insets.top + (fill ? 0 : alignment.vAlign(innerHeight, total));
		}
		for (Widget child = widget.getChild(); child != null; child = child.nextSibling) {
			if (child.isVisible()) {
				Dimension preferred = child.getPreferredSize(innerWidth);
				if (horizontal) {
					int width = preferred.width;
					if (fill && child.nextSibling == null) {
						// The last child takes the rest of the row. With inset 5, inner width 100
						// and position 65, it is at least 40 wide.
						width = Math.max(width, insets.left + innerWidth - position);
					}
					// When filling, the child takes the full cross size. Otherwise its preferred
					// size is capped to the inner size and aligned by the alignment.
					int height = fill ? innerHeight : Math.min(preferred.height, innerHeight);
					child.setBounds(position, insets.top + (fill ? 0 : alignment.vAlign(innerHeight, height)), width, height);
					position += width + gap;
				} else {
					int width = fill ? innerWidth : Math.min(preferred.width, innerWidth);
					// In a column the height is always the preferred height. Only the width fills
					// or is aligned, and the last child is not stretched.
					child.setBounds(insets.left + (fill ? 0 : alignment.hAlign(innerWidth, width)), position, width, preferred.height);
					position += preferred.height + gap;
				}
			}
		}
	}
}
