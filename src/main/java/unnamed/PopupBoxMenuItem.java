package unnamed;

/**
 * A soft-key item of a popup box: it runs its action, then closes the popup.
 */
public final class PopupBoxMenuItem extends MenuItem {

	private final PopupBox popup;
	private final boolean first;
	private LayoutData layoutData;

	public PopupBoxMenuItem(PopupBox popup, String tagName, boolean first) {
		super(tagName);
		this.popup = popup;
		this.first = first;
	}

	public final LayoutData getLayoutData() {
		if (layoutData == null) {
			layoutData = new StaticLayoutData(org.kalmeo.kuix.core.Kuix.firstItemOnLeft == first ? Alignment.LEFT : Alignment.RIGHT);
		}
		return layoutData;
	}

	public final boolean isFocusable() {
		return false;
	}

	public final boolean handleClick() {
		super.handleClick();
		popup.detach();
		return true;
	}
}
