/*
 * Action that shows an alert asking to share location, with "slok" and "back" actions, and stores
 * the box on the map screen.
 */
package unnamed;

import org.kalmeo.kuix.core.Kuix;

final class ShareLocationAction implements Action {

	private final MapScreen owner;

	ShareLocationAction(final MapScreen owner) {
		this.owner = owner;
	}

	public final boolean execute() {
		/*
		 * Ask for location sharing
		 */
		PopupBox box = Kuix.alert(Kuix.getMessage("ASK_SHR_LOC"),
				784, "slok", "back");
		MapScreen.setSharePopup(owner, box);

		return true;
	}
}
