/*
 * Keeps the layout of its single bar child. ScrollPane sets the bar's position and whether
 * painting is suspended through setValues, and the static accessors return that stored state.
 */
package unnamed;

/**
 * A scroll bar: its bar ("scrollbarbar") shows the part of the content in view.
 */
public final class ScrollBar extends Widget {

	private StaticLayoutData barPosition = StaticLayoutData.DEFAULT;
	private boolean suspended = true;

	public ScrollBar() {
		super("scrollbar");
		addChild(new PaintGuardedItem(this, "scrollbarbar"));
	}

	public final Layout getLayout() {
		return StaticLayout.LAYOUT;
	}

	static void setValues(ScrollBar bar, int start, int view, int length) {
		StaticLayoutData position = new StaticLayoutData(null, FixedMath.ONE, FixedMath.divide(view, Math.max(1, length)));
		// The bar's offset scales start by the bar's own height over length, so start 50, height
		// 100 and length 400 give y 12. A zero length gives 0 instead of a division by zero.
		position.y = length > 0 ? start * bar.getHeight() / length : 0;
		bar.barPosition = position;
		// Suspended when the content fits: length 80 with view 100 suspends it.
		bar.suspended = length <= view;
	}

	static LayoutData getLayoutData(ScrollBar bar) {
		return bar.barPosition;
	}

	static boolean isPaintSuspended(ScrollBar bar) {
		return bar.suspended;
	}
}
