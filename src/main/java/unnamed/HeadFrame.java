package unnamed;

import org.kalmeo.kuix.core.Kuix;

/**
 * One head (/head_s.xml, bound to the head); "activate" makes it the account user's active head.
 */
public final class HeadFrame extends BaseScreen {

	private final Record head;
	private final ProfileStore profile;

	public HeadFrame(Record head, ProfileStore profile) {
		this.head = head;
		this.profile = profile;
	}

	public final void onShow() {
		dialog = Kuix.loadScreen("/head_s.xml", head);
		showScreen();
	}

	public final boolean handleAction(Object action, Object[] args) {
		if ("activate".equals(action)) {
			profile.getAccountUser().setActiveHead(head);
		} else if ("back".equals(action)) {
			Kuix.getFrameHandler().removeFrame(this);
		} else {
			return true;
		}
		return false;
	}
}
