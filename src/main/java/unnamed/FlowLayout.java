package unnamed;

/**
 * Places the visible children in lines that wrap at the widget's width. Each line is placed by the
 * widget's alignment; the children of a line are aligned in it by the layout's alignment.
 */
public final class FlowLayout implements Layout {

	private final Alignment alignment;

	public FlowLayout(Alignment alignment) {
		this.alignment = alignment;
	}

	/**
	 * Splits the children into lines of at most width; each line chains the children's sizes and
	 * keeps their total width (width). A "break" child starts a new line.
	 */
	private ChainList lines(Widget widget, int width) {
		int gap = widget.getSpacing().horizontal;
		ChainList first = null;
		ChainList line = null;
		boolean breakLine = false;
		for (Widget child = widget.getChild(); child != null; child = child.nextSibling) {
			if ("break".equals(child.getTagName())) {
				breakLine = true;
			} else if (child.isVisible()) {
				Dimension preferred = child.getPreferredSize(width);
				Dimension item = new Dimension();
				item.widget = child;
				item.width = Math.min(preferred.width, width);
				item.height = preferred.height;
				if (line == null || breakLine || line.count > 0 && line.width + gap + item.width > width) {
					breakLine = false;
					ChainList next = new ChainList();
					if (line == null) {
						first = next;
					} else {
						line.next = next;
					}
					line = next;
				} else if (line.count > 0) {
					line.width += gap;
				}
				line.append(item);
				line.count++;
				line.width += item.width;
			}
		}
		return first;
	}

	private static int lineHeight(ChainList line) {
		int height = 0;
		for (Dimension item = line.head; item != null; item = item.next) {
			height = Math.max(height, item.height);
		}
		return height;
	}

	public final void layoutChildren(Widget widget, int width, Dimension size) {
		Insets insets = widget.getInsets();
		Dimension minSize = widget.getMinSize();
		int gap = widget.getSpacing().vertical;
		int maxWidth = 0;
		int height = 0;
		for (ChainList line = lines(widget, width - insets.left - insets.right); line != null; line = line.next) {
			maxWidth = Math.max(maxWidth, line.width);
			height += lineHeight(line) + (line.next != null ? gap : 0);
		}
		size.width = insets.left + insets.right + Math.max(minSize.width, maxWidth);
		size.height = insets.top + insets.bottom + Math.max(minSize.height, height);
	}

	public final void layoutAll(Widget widget) {
		Insets insets = widget.getInsets();
		int gap = widget.getSpacing().horizontal;
		int innerWidth = widget.getWidth() - insets.left - insets.right;
		Alignment lineAlignment = widget.getAlignment() != null ? widget.getAlignment() : Alignment.LEFT;
		int y = insets.top;
		for (ChainList line = lines(widget, innerWidth); line != null; line = line.next) {
			int height = lineHeight(line);
			int x = insets.left + (lineAlignment.isFill() ? 0 : lineAlignment.hAlign(innerWidth, line.width));
			for (Dimension item = line.head; item != null; item = item.next) {
				item.widget.setBounds(x, y + alignment.vAlign(height, item.height), item.width, item.height);
				x += item.width + gap;
			}
			y += height + widget.getSpacing().vertical;
		}
	}
}
