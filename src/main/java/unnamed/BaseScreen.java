package unnamed;

/**
 * A frame that shows one screen at a time (dialog).
 */
public abstract class BaseScreen implements Callback {

	protected Screen dialog;

	/**
	 * Makes the dialog the desktop's current screen.
	 */
	protected final void showScreen() {
		if (dialog != null) {
			dialog.setCurrent();
		}
	}

	public boolean handleAction(Object action, Object[] params) {
		return true;
	}

	public void onShow() {
		showScreen();
	}

	public void onHide() {
	}

	public void onLayoutChanged() {
	}
}
