/*
 * Action that reports unfinished until the popup's timeout, counted from construction, has passed,
 * then detaches the popup and finishes.
 */
package unnamed;

final class TimeoutAction implements Action {

	private long startTime;

	private final PopupBox target;

	TimeoutAction(final PopupBox target) {
		this.target = target;
		startTime = System.currentTimeMillis();
	}

	public final boolean execute() {
		if (System.currentTimeMillis() - startTime > PopupBox.getTimeout(target)) {
			target.detach();
			return true;
		}
		return false;
	}
}
