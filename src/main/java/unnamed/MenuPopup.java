package unnamed;

/**
 * The popup of a menu: its items in a column, shown on the desktop's popup layer at a point. Up and
 * down move between the items, fire runs one, left, back and the right soft key close it.
 */
public final class MenuPopup extends ItemListWidget {

	private final MenuContainer menu;
	private final StaticLayoutData position = new StaticLayoutData(null, -1, -1);
	private final FocusManager focusManager;

	public MenuPopup(MenuContainer menu) {
		super("menupopup");
		this.menu = menu;
		focusManager = new FocusManager(this, true) {
			public boolean handleKey(byte type, int keyCode) {
				if (!super.handleKey(type, keyCode) && type == 10) {
					if (keyCode == 4 || keyCode == 256 || keyCode == (org.kalmeo.kuix.core.Kuix.firstItemOnLeft ? 64 : 32)) {
						goBack();
					} else if (keyCode == (org.kalmeo.kuix.core.Kuix.firstItemOnLeft ? 32 : 64) && getFocused() != null) {
						getFocused().handleClick();
					}
				}
				return true;
			}
		};
	}

	public final MenuContainer getMenu() {
		return menu;
	}

	public final LayoutData getLayoutData() {
		return position;
	}

	public final FocusManager getFocusManager() {
		return focusManager;
	}

	/**
	 * Shows the popup with its bottom left corner at the point, kept on the desktop.
	 */
	public final void showAt(Desktop desktop, int x, int y) {
		Dimension size = getPreferredSize(desktop.getWidth());
		position.x = Math.max(0, Math.min(x, desktop.getWidth() - size.width));
		position.y = Math.max(0, Math.min(y - size.height, desktop.getHeight() - size.height));
		focusManager.setFocused(null);
		desktop.addWidget(this);
	}

	/**
	 * Hides the popup.
	 */
	public final void goBack() {
		detach();
	}
}
