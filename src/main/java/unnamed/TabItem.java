package unnamed;

/**
 * A page of a tab folder, with its button ("label" attribute) in the folder's button row. Only the
 * current page is shown; it has its own focus listener.
 */
public final class TabItem extends Widget {

	private final TabButton button;
	private final FocusListener focusListener;
	private boolean selected;
	private boolean enabled = true;

	public TabItem() {
		super("tabitem");
		button = new TabButton(this);
		focusListener = new FocusListener(this, false);
	}

	public final boolean setAttribute(String name, String value) {
		if ("label".equals(name)) {
			button.removeAllChildren();
			button.addChild(new TextLabel().setText(value));
		} else if ("enabled".equals(name)) {
			enabled = BooleanUtil.parseBool(value);
		} else if ("selected".equals(name)) {
			selected = BooleanUtil.parseBool(value);
		} else {
			return super.setAttribute(name, value);
		}
		return true;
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
		return enabled;
	}

	public final void setSelected(boolean selected, boolean propagate) {
		this.selected = selected;
		button.setSelected(selected);
	}

	public final void clear() {
		dispose();
	}

	public final FocusListener getFocusListener() {
		return focusListener;
	}
}
