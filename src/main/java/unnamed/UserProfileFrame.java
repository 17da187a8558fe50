/*
 * Loads /user_profile_s.xml with the given user as its data and shows it; a "back" action removes
 * this frame from the frame handler.
 */
package unnamed;

import org.kalmeo.kuix.core.Kuix;

/**
 * A friend's profile (/user_profile_s.xml, bound to the friend).
 */
public final class UserProfileFrame extends BaseScreen {

	private final User user;

	public UserProfileFrame(ProfileStore profile, User user) {
		this.user = user;
	}

	public final void onShow() {
		// The user goes in as the screen's data, so the screen reads its values from that user.
		dialog = Kuix.loadScreen("/user_profile_s.xml", user);
		showScreen();
	}

	public final boolean handleAction(Object action, Object[] args) {
		if ("back".equals(action)) {
			Kuix.getFrameHandler().removeFrame(this);
			return false;
		}
		return true;
	}
}
