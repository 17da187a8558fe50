package unnamed;

/**
 * The border layout: children with the ItemKind layout data north (KIND_1) and south (KIND_4) take
 * their preferred height across, west (KIND_3) and east (KIND_2) their preferred width between
 * them, and the center (KIND_0, or no data) the rest.
 */
public final class Styles implements Style {

	public static final Styles DEFAULT = new Styles();
	public static final Styles TAB_FOLDER = DEFAULT;

	private Styles() {
	}

	private static Widget find(Widget widget, ItemKind kind) {
		for (Widget child = widget.getChild(); child != null; child = child.nextSibling) {
			Container data = child.getContainer();
			if (child.isVisible() && (data == kind || kind == ItemKind.KIND_0 && !(data instanceof ItemKind))) {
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
		ItemKind[] kinds = { ItemKind.KIND_1, ItemKind.KIND_4, ItemKind.KIND_3, ItemKind.KIND_2, ItemKind.KIND_0 };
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
		if ((child = find(widget, ItemKind.KIND_1)) != null) {
			int height = child.fetchRow(right - left).height;
			child.setBounds(left, top, right - left, height);
			top += height;
		}
		if ((child = find(widget, ItemKind.KIND_4)) != null) {
			int height = Math.min(child.fetchRow(right - left).height, bottom - top);
			child.setBounds(left, bottom - height, right - left, height);
			bottom -= height;
		}
		if ((child = find(widget, ItemKind.KIND_3)) != null) {
			int width = child.fetchRow(right - left).width;
			child.setBounds(left, top, width, bottom - top);
			left += width;
		}
		if ((child = find(widget, ItemKind.KIND_2)) != null) {
			int width = child.fetchRow(right - left).width;
			child.setBounds(right - width, top, width, bottom - top);
			right -= width;
		}
		if ((child = find(widget, ItemKind.KIND_0)) != null) {
			child.setBounds(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
		}
	}
}
