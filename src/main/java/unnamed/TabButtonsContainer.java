package unnamed;

/**
 * The row of a tab folder's buttons, at its top.
 */
public final class TabButtonsContainer extends ScrollPane {

	public TabButtonsContainer(TabFolder folder, String tagName, boolean showScrollBar) {
		super(tagName);
		setShowScrollBar(showScrollBar);
	}

	public final LayoutData getLayoutData() {
		return BorderLayoutData.NORTH;
	}
}
