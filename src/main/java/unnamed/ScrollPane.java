/*
 * Holds one inner container, which gets every added child, plus a ScrollBar, and serves as its own
 * Layout. The field scroll is the state they share. acceptFocus moves it to bring a child into
 * view and invalidates. layoutAll then clamps it, shifts the container by it and passes start,
 * view and length to the bar.
 */
package unnamed;

/**
 * A scroll pane: its children in a column (a row when horizontal) that scrolls to keep the focused
 * child in view, with an optional scroll bar.
 */
public class ScrollPane extends Widget implements Layout {

	private static final Layout row = new StackLayout(true, Alignment.FILL);
	private static final Layout column = new StackLayout(false, Alignment.FILL);

	private final Widget items;
	private final ScrollBar scrollBar;
	private boolean horizontal;
	private boolean showScrollBar = true;
	private int scroll;

	public ScrollPane() {
		this("scrollpane");
	}

	public ScrollPane(String tagName) {
		super(tagName);
		items = new Widget("scrollcontainer") {
			public Layout getLayout() {
				Object layout = lookup("layout", false);
				// A "layout" value found by lookup wins. Otherwise the shared static row or column
				// stack is used, chosen by horizontal.
				return layout instanceof Layout ? (Layout) layout : horizontal ? row : column;
			}
		};
		// The constructor uses super.addChild so that the container and the bar become direct
		// children. Later addChild calls go to the container.
		super.addChild(items);
		scrollBar = new ScrollBar();
		super.addChild(scrollBar);
	}

	public Widget addChild(Widget widget) {
		items.addChild(widget);
		return this;
	}

	public final Widget getItemList() {
		return items;
	}

	public final void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
		items.invalidate(false);
	}

	public final void setShowScrollBar(boolean showScrollBar) {
		this.showScrollBar = showScrollBar;
		invalidate();
	}

	public final void setSingleSelection(boolean showIndicators) {
	}

	public Layout getLayout() {
		return this;
	}

	public final void layoutChildren(Widget widget, int width, Dimension size) {
		Insets insets = getInsets();
		Dimension minSize = getMinSize();
		// The measured size is the container's preferred size within the inner width, raised to
		// getMinSize, plus insets. The bar's width is not added.
		Dimension preferred = items.getPreferredSize(width - insets.left - insets.right);
		size.width = insets.left + insets.right + Math.max(minSize.width, preferred.width);
		size.height = insets.top + insets.bottom + Math.max(minSize.height, preferred.height);
	}

	public final void layoutAll(Widget widget) {
		Insets insets = getInsets();
		int width = getWidth() - insets.left - insets.right;
		int height = getHeight() - insets.top - insets.bottom;
		Dimension preferred = items.getPreferredSize(width);
		int length = horizontal ? preferred.width : preferred.height;
		int view = horizontal ? width : height;
		// Clamps scroll to the range 0 to length minus view. With scroll 300, length 400 and view
		// 100 it stays 300. With length 80 the upper limit is -20, so scroll becomes 0.
		scroll = Math.max(0, Math.min(scroll, length - view));
		// A bar is shown only for a vertical pane whose content is longer than the view.
		boolean bar = showScrollBar && !horizontal && length > view;
		int barWidth = bar ? scrollBar.getPreferredSize(width).width : 0;
		scrollBar.setVisible(bar);
		if (horizontal) {
			// The container is shifted left by scroll and is never narrower than the view.
			items.setBounds(insets.left - scroll, insets.top, Math.max(width, length), height);
		} else {
			// In a column the container gives up the bar's width and is shifted up by scroll.
			items.setBounds(insets.left, insets.top - scroll, width - barWidth, Math.max(height, length));
			scrollBar.setBounds(insets.left + width - barWidth, insets.top, barWidth, height);
			// The bar is fed the clamped scroll, so its position matches the offset just applied.
			ScrollBar.setValues(scrollBar, scroll, view, length);
			scrollBar.updateLayout();
		}
	}

	/**
	 * Scrolls so that the child is in view; true when it may take the focus.
	 */
	public final boolean acceptFocus(Widget child, boolean animate) {
		// The child's start is measured from the container's anchor, which puts it in the same
		// coordinates as scroll.
		int start = horizontal ? child.getAnchorX() - items.getAnchorX() : child.getAnchorY() - items.getAnchorY();
		int length = horizontal ? child.getWidth() : child.getHeight();
		// The view here is the full width or height, with insets not subtracted.
		int view = horizontal ? getWidth() : getHeight();
		int old = scroll;
		// If the child starts above the view, scroll moves to its start. If it ends below, scroll
		// moves so its end meets the view's end. Example: scroll 0, view 100, a child at 150 of
		// length 30 gives scroll 80.
		if (start < scroll) {
			scroll = start;
		} else if (start + length > scroll + view) {
			scroll = start + length - view;
		}
		// Relayout is requested only when the offset changed.
		if (scroll != old) {
			invalidate();
		}
		return true;
	}

	/**
	 * Whether the child holds focusable widgets of its own to enter (none here).
	 */
	public final boolean isFocusContainer(Widget child) {
		return false;
	}

	public final boolean isSelected(Widget child) {
		return true;
	}
}
