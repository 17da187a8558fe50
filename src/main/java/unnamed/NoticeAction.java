/*
 * Stores the four arguments of one Kuix alert and passes them, unchanged and in the same order, to
 * Kuix.alert when executed.
 */
package unnamed;

/**
 * Shows an alert on the UI thread.
 */
final class NoticeAction implements Action {

	private final String message;
	private final int options;
	private final String firstAction;
	private final String secondAction;

	NoticeAction(String message, int options, String firstAction, String secondAction) {
		this.message = message;
		this.options = options;
		this.firstAction = firstAction;
		this.secondAction = secondAction;
	}

	public final boolean execute() {
		org.kalmeo.kuix.core.Kuix.alert(message, options, firstAction, secondAction);
		return true;
	}
}
