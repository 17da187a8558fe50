package unnamed;

import org.kalmeo.kuix.core.d;

final class ShareLocationAction implements Action {

	private final MapScreen owner;

	ShareLocationAction(final MapScreen s) {
		this.owner = s;
	}

	public final boolean execute() {
		/*
		 * Ask for location sharing
		 */
		PopupBox box = d.a(d.a_13("ASK_SHR_LOC"),
				784, "slok", "back");
		// Hands the popup to the map screen; the action finishes in one run.
		MapScreen.setPendingLoader(owner, box);

		return true;
	}
}
