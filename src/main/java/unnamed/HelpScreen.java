/*
 * A help screen that loads its layout on show and answers actions: it opens a help popup for a
 * topic, pushes a MoreHeadzFrame, opens a URL through the platform, closes the most recent popup,
 * or removes itself from the frame stack. Unhandled actions return true.
 */
package unnamed;

import org.nordetec.MainMidlet;
import org.kalmeo.kuix.core.Kuix;

public final class HelpScreen extends BaseScreen {
    private TextMessage helpMessage;
    private PopupBox helpPopup;

    public final void onShow() {
        dialog = Kuix.loadScreen("/help_s.xml", null);
        showScreen();
    }

    public final boolean handleAction(Object action, Object[] params) {
        if ("showHelp".equals(action)) {
            final String topic = (String) params[0];
            // Title and text keys are built from the topic in upper case, so the topic "rules"
            // gives HLP_TTL_RULES and HLP_TXT_RULES.
            helpMessage = new TextMessage(org.kalmeo.kuix.core.Kuix.getMessage("HLP_TTL_" + topic.toUpperCase()), org.kalmeo.kuix.core.Kuix.getMessage("HLP_TXT_" + topic.toUpperCase()));
            helpPopup = (PopupBox) Kuix.loadWidget("/help_pp.xml", helpMessage);
            // Only the most recent popup is remembered, so "close" detaches that one alone.
            Kuix.getCanvas().getDesktop().addWidget(this.helpPopup);
            return false;
        } else if ("moreHeadz".equals(action)) {
            (Kuix.getFrameHandler()).pushFrame(new MoreHeadzFrame(null));
            return false;
        }

        if ("goUrl".equals(action)) {
            try {
                MainMidlet.getDefault().platformRequest((String) params[0]);
            } catch (Exception error) {
                // A failed platform request is logged quietly and the screen stays as it is.
                LogStore.logErrorQuiet(error);
            }
            return false;
        }

        if ("close".equals(action)) {
            if (helpPopup != null) {
                helpPopup.detach();
            }
            return false;
        } else if ("back".equals(action)) {
            Kuix.getFrameHandler().removeFrame(this);
            return false;
        } else {
            return true;
        }
    }
}
