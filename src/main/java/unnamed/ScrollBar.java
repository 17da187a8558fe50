package unnamed;

/**
 * A scroll bar: its bar ("scrollbarbar") shows the part of the content in view.
 */
public final class ScrollBar extends Widget {

	private ChallengeInfo2 barPosition = ChallengeInfo2.DEFAULT;
	private boolean suspended = true;

	public ScrollBar() {
		super("scrollbar");
		addChild(new PaintGuardedItem(this, "scrollbarbar"));
	}

	public final Layout getLayout() {
		return StaticLayout.LAYOUT;
	}

	static void setValues(ScrollBar bar, int start, int view, int length) {
		ChallengeInfo2 position = new ChallengeInfo2(null, FixedMath.ONE, FixedMath.divide(view, Math.max(1, length)));
		position.y = length > 0 ? start * bar.getHeight() / length : 0;
		bar.barPosition = position;
		bar.suspended = length <= view;
	}

	static LayoutData getLayoutData(ScrollBar bar) {
		return bar.barPosition;
	}

	static boolean isPaintSuspended(ScrollBar bar) {
		return bar.suspended;
	}
}
