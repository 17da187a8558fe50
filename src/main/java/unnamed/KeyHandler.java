/*
 * Focus manager for a popup. When the base handling does not take a key, event types 10 and 12
 * with key codes 32 or 64 click the popup's matching menu item.
 */
package unnamed;

final class KeyHandler extends FocusManager {
	private final PopupBox owner;

	KeyHandler(final PopupBox owner, Widget root, boolean loop) {
		super(root, false);
		this.owner = owner;
	}

	public final boolean handleKey(final byte event, final int keyCode) {
		if (!super.handleKey(event, keyCode)) {
			switch (event) {
				case 10:
				case 12:
					// only key codes 32 and 64 trigger a menu item
					if (keyCode == 32
							|| keyCode == 64) {
						final MenuItem item = owner.getMenuItemByKey(keyCode);
						if (item != null) {
							item.handleClick();
						}
					} else {
						return true;
					}
			}
		}

		// Every path returns true, so all keys count as handled.
		return true;
	}

}
