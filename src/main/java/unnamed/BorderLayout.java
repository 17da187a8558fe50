/*
 * Places a container's visible children in five regions chosen by their layout data.
 * layoutChildren computes the preferred size, and layoutAll sets bounds inside the current size
 * minus the insets. Each region takes only the first visible match in child order.
 */
package unnamed;

/**
 * The border layout: children with the BorderLayoutData layout data NORTH and SOUTH take their
 * preferred height across, WEST and EAST their preferred width between them, and the CENTER (or
 * no data) the rest.
 */
public final class BorderLayout implements Layout {

	public static final BorderLayout DEFAULT = new BorderLayout();
	public static final BorderLayout TAB_FOLDER = DEFAULT;

	private BorderLayout() {
	}

	private static Widget find(Widget widget, BorderLayoutData kind) {
		for (Widget child = widget.getChild(); child != null; child = child.nextSibling) {
			LayoutData data = child.getLayoutData();
			// CENTER also matches null or foreign layout data, so a child without data fills the
			// center.
			if (child.isVisible() && (data == kind || kind == BorderLayoutData.CENTER && !(data instanceof BorderLayoutData))) {
				return child;
			}
		}
		return null;
	}

	public final void layoutChildren(Widget widget, int width, Dimension size) {
		Insets insets = widget.getInsets();
		Dimension minSize = widget.getMinSize();
		int inner = width - insets.left - insets.right;
		int maxWidth = 0;
		int height = 0;
		int rowWidth = 0;
		int rowHeight = 0;
		BorderLayoutData[] kinds = { BorderLayoutData.NORTH, BorderLayoutData.SOUTH, BorderLayoutData.WEST, BorderLayoutData.EAST, BorderLayoutData.CENTER };
		for (int i = 0; i < kinds.length; i++) {
			Widget child = find(widget, kinds[i]);
			if (child != null) {
				Dimension preferred = child.getPreferredSize(inner);
				// Indices 0 and 1 (NORTH, SOUTH) stack, so their heights add and the widest sets
				// the width. The other three sit side by side, so their widths add.
				if (i < 2) {
					maxWidth = Math.max(maxWidth, preferred.width);
					height += preferred.height;
				} else {
					rowWidth += preferred.width;
					rowHeight = Math.max(rowHeight, preferred.height);
				}
			}
		}
		size.width = insets.left + insets.right + Math.max(minSize.width, Math.max(maxWidth, rowWidth));
		// Example: north 50x20, west 30x50, center 40x60, no insets or minimum: width max(50, 70)
		// = 70, height 20 + 60 = 80.
		size.height = insets.top + insets.bottom + Math.max(minSize.height, height + rowHeight);
	}

	public final void layoutAll(Widget widget) {
		Insets insets = widget.getInsets();
		int left = insets.left;
		int top = insets.top;
		int right = widget.getWidth() - insets.right;
		int bottom = widget.getHeight() - insets.bottom;
		Widget child;
		if ((child = find(widget, BorderLayoutData.NORTH)) != null) {
			int height = child.getPreferredSize(right - left).height;
			child.setBounds(left, top, right - left, height);
			top += height;
		}
		if ((child = find(widget, BorderLayoutData.SOUTH)) != null) {
			// SOUTH is clipped to the room left under NORTH, which is never clipped.
			int height = Math.min(child.getPreferredSize(right - left).height, bottom - top);
			child.setBounds(left, bottom - height, right - left, height);
			bottom -= height;
		}
		if ((child = find(widget, BorderLayoutData.WEST)) != null) {
			int width = child.getPreferredSize(right - left).width;
			child.setBounds(left, top, width, bottom - top);
			left += width;
		}
		if ((child = find(widget, BorderLayoutData.EAST)) != null) {
			int width = child.getPreferredSize(right - left).width;
			child.setBounds(right - width, top, width, bottom - top);
			right -= width;
		}
		if ((child = find(widget, BorderLayoutData.CENTER)) != null) {
			// Clamped at zero so that sides wider than the room cannot give a negative size.
			child.setBounds(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
		}
	}
}
