/*
 * Places every visible child of a widget on its own, stacked over the others. layoutChildren
 * measures the size the widget needs from each child's preferred size and offset. layoutAll then
 * sets each child's bounds inside the insets, either by its alignment or at its x and y. Both
 * methods read the child's layout data through dataOf.
 */
package unnamed;

/**
 * The static layout: each visible child is placed by its StaticLayoutData layout data, on top of the
 * others.
 */
public final class StaticLayout implements Layout {

	public static final StaticLayout LAYOUT = new StaticLayout();
	public static final StaticLayout DEFAULT = LAYOUT;

	private StaticLayout() {
	}

	/**
	 * A child whose layout data is not StaticLayoutData, including one with none, gets DEFAULT:
	 * top-left, filling the whole inner area.
	 */
	private static StaticLayoutData dataOf(Widget child) {
		LayoutData data = child.getLayoutData();
		return data instanceof StaticLayoutData ? (StaticLayoutData) data : StaticLayoutData.DEFAULT;
	}

	/**
	 * A size above 0 is a fixed-point share of whole, so FixedMath.ONE gives all of it. Otherwise
	 * the preferred size is capped at whole; for example, preferred 80 in a whole of 60 gives 60.
	 */
	private static int part(int fixed, int preferred, int whole) {
		return fixed > 0 ? FixedMath.toInt(FixedMath.mul(fixed, FixedMath.toFixed(whole))) : Math.min(preferred, whole);
	}

	public final void layoutChildren(Widget widget, int width, Dimension size) {
		Insets insets = widget.getInsets();
		Dimension minSize = widget.getMinSize();
		int inner = width - insets.left - insets.right;
		int maxWidth = 0;
		int maxHeight = 0;
		for (Widget child = widget.getChild(); child != null; child = child.nextSibling) {
			if (child.isVisible()) {
				StaticLayoutData data = dataOf(child);
				Dimension preferred = child.getPreferredSize(inner);
				// An aligned child adds no offset, because its place depends on the final size.
				int x = data.alignment == null ? data.x : 0;
				int y = data.alignment == null ? data.y : 0;
				// A child with a share width follows the parent's width, so only its offset counts
				// here; for height, the preferred height always counts.
				maxWidth = Math.max(maxWidth, x + (data.width > 0 ? 0 : preferred.width));
				maxHeight = Math.max(maxHeight, y + preferred.height);
			}
		}
		size.width = insets.left + insets.right + Math.max(minSize.width, maxWidth);
		size.height = insets.top + insets.bottom + Math.max(minSize.height, maxHeight);
	}

	public final void layoutAll(Widget widget) {
		Insets insets = widget.getInsets();
		int innerWidth = widget.getWidth() - insets.left - insets.right;
		int innerHeight = widget.getHeight() - insets.top - insets.bottom;
		for (Widget child = widget.getChild(); child != null; child = child.nextSibling) {
			if (child.isVisible()) {
				StaticLayoutData data = dataOf(child);
				Dimension preferred = child.getPreferredSize(innerWidth);
				int width = part(data.width, preferred.width, innerWidth);
				int height = part(data.height, preferred.height, innerHeight);
				if (data.alignment != null) {
					child.setBounds(insets.left + data.alignment.hAlign(innerWidth, width), insets.top + data.alignment.vAlign(innerHeight, height), width, height);
				} else {
					child.setBounds(insets.left + data.x, insets.top + data.y, width, height);
				}
			}
		}
	}
}
