package unnamed;

/**
 * The border layout: children with the BorderLayoutData layout data north (KIND_1) and south (KIND_4) take
 * their preferred height across, west (KIND_3) and east (KIND_2) their preferred width between
 * them, and the center (KIND_0, or no data) the rest.
 */
public final class BorderLayout implements Layout {

	public static final BorderLayout DEFAULT = new BorderLayout();
	public static final BorderLayout TAB_FOLDER = DEFAULT;

	private BorderLayout() {
	}

	private static Widget find(Widget widget, BorderLayoutData kind) {
		for (Widget child = widget.getChild(); child != null; child = child.nextSibling) {
			LayoutData data = child.getContainer();
			if (child.isVisible() && (data == kind || kind == BorderLayoutData.KIND_0 && !(data instanceof BorderLayoutData))) {
				return child;
			}
		}
		return null;
	}

	public final void layoutChildren(Widget widget, int width, Dimension size) {
		Insets insets = widget.getPadding();
		Dimension minSize = widget.getMinSize();
		int inner = width - insets.left - insets.right;
		int maxWidth = 0;
		int height = 0;
		int rowWidth = 0;
		int rowHeight = 0;
		BorderLayoutData[] kinds = { BorderLayoutData.KIND_1, BorderLayoutData.KIND_4, BorderLayoutData.KIND_3, BorderLayoutData.KIND_2, BorderLayoutData.KIND_0 };
		for (int i = 0; i < kinds.length; i++) {
			Widget child = find(widget, kinds[i]);
			if (child != null) {
				Dimension preferred = child.fetchRow(inner);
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
		size.height = insets.top + insets.bottom + Math.max(minSize.height, height + rowHeight);
	}

	public final void layoutAll(Widget widget) {
		Insets insets = widget.getPadding();
		int left = insets.left;
		int top = insets.top;
		int right = widget.getWidth() - insets.right;
		int bottom = widget.getHeight() - insets.bottom;
		Widget child;
		if ((child = find(widget, BorderLayoutData.KIND_1)) != null) {
			int height = child.fetchRow(right - left).height;
			child.setBounds(left, top, right - left, height);
			top += height;
		}
		if ((child = find(widget, BorderLayoutData.KIND_4)) != null) {
			int height = Math.min(child.fetchRow(right - left).height, bottom - top);
			child.setBounds(left, bottom - height, right - left, height);
			bottom -= height;
		}
		if ((child = find(widget, BorderLayoutData.KIND_3)) != null) {
			int width = child.fetchRow(right - left).width;
			child.setBounds(left, top, width, bottom - top);
			left += width;
		}
		if ((child = find(widget, BorderLayoutData.KIND_2)) != null) {
			int width = child.fetchRow(right - left).width;
			child.setBounds(right - width, top, width, bottom - top);
			right -= width;
		}
		if ((child = find(widget, BorderLayoutData.KIND_0)) != null) {
			child.setBounds(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
		}
	}
}
