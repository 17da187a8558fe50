package unnamed;

/**
 * The desktop's popup layer: each child placed by its StaticLayoutData layout data; the focus
 * manager of each popup is pushed on the desktop's screen stack while it is shown.
 */
public final class PopupLayer extends Widget {

	private final Desktop desktop;

	public PopupLayer(Desktop desktop) {
		super("popuplayer");
		this.desktop = desktop;
		parent = desktop;
	}

	public final Layout getLayout() {
		return StaticLayout.LAYOUT;
	}

	protected final void onChildAdded(Widget child) {
		desktop.pushScreen(child.getFocusManager());
	}

	protected final void onChildRemoved(Widget child) {
		desktop.removeScreen(child.getFocusManager());
	}

	/**
	 * The top popup.
	 */
	public final Widget getFocused() {
		return getLastChild();
	}
}
