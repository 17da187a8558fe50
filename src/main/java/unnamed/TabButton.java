package unnamed;

/**
 * The button of a tab page: its action makes the page current.
 */
public final class TabButton extends CheckBox {

	private final TabItem item;

	public TabButton(TabItem item) {
		super("tabbutton");
		this.item = item;
	}

	public final boolean canTakeFocus() {
		return isEnabled() && item.isSelectable();
	}

	public final boolean handleClick() {
		if (item.parent != null && item.parent.parent instanceof TabFolder) {
			((TabFolder) item.parent.parent).setCurrentTabItem(item);
		}
		return true;
	}
}
