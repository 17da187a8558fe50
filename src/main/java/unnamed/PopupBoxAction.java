package unnamed;

/**
 * Removes a popup box on the UI thread.
 */
final class PopupBoxAction implements Action {

	private final PopupBox box;

	PopupBoxAction(PopupBox box) {
		this.box = box;
	}

	public final boolean execute() {
		box.detach();
		return true;
	}
}
