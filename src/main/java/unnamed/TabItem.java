package unnamed;

/**
 * A page of a tab folder, with its button in the folder's button row. Only the current page is
 * shown; it has its own focus manager.
 */
public final class TabItem extends Widget {

	private final TabButton button;
	private final FocusManager focusManager;
	private boolean selected;

	public TabItem() {
		super("tabitem");
		button = new TabButton(this);
		focusManager = new FocusManager(this, false);
	}

	public final TabButton getButton() {
		return button;
	}

	/**
	 * Shows or hides the page.
	 */
	public final void setEnabled(boolean shown) {
		setVisible(shown);
	}

	/**
	 * Whether the page is (to be) the current one.
	 */
	public final boolean isEnabled() {
		return selected;
	}

	/**
	 * Whether the page may become the current one.
	 */
	public final boolean isSelectable() {
		return true;
	}

	public final void setSelected(boolean selected, boolean propagate) {
		this.selected = selected;
		button.setSelected(selected);
	}

	public final void clear() {
		dispose();
	}

	public final FocusManager getFocusManager() {
		return focusManager;
	}
}
