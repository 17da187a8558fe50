package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.nordetec.MainMidlet;
import org.kalmeo.kuix.core.Kuix;

public final class UserRanksFrame extends BaseScreen {

	private ProfileStore app;

	public UserRanksFrame(ProfileStore app) {
		this.app = app;
	}

	public final void onShow() {
		dialog = Kuix.loadScreen("/useranks_s.xml", app);

		ImageWidget pic = (ImageWidget) dialog.findComponent("pic");
		try {
			// The image name includes the rank level; if the resource is missing, the error is logged
			// and the screen is shown without a picture.
			pic.setImage(Image.createImage("/userrank_" + app.getAccountUser().getLevel() + ".png"));
		} catch (IOException e) {
			LogStore.logErrorQuiet(e);
		}

		showScreen();
	}

	public final boolean handleAction(Object command, Object[] args) {
		if ("gotoWeb".equals(command)) {
			try {
				MainMidlet.getDefault().platformRequest("http://portal.example/" + app.getAccountUser().getName() + "/Account/Userranks/");
			} catch (Exception e) {
				LogStore.logErrorQuiet(e);
			}
		}
		// "gotoWeb" falls through; every command except "back" returns true.
		if ("back".equals(command)) {
			Kuix.getFrameHandler().removeFrame(this);
			return false;
		}
		return true;
	}

}
