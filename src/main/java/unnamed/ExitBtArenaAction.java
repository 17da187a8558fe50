/*
 * Removes the owner frame from the frame stack, then calls onShow on the main menu's shared
 * instance.
 */
package unnamed;

import org.kalmeo.kuix.core.Kuix;

final class ExitBtArenaAction implements Action {
    private final BtArenaFrame owner;

    ExitBtArenaAction(final BtArenaFrame owner) {
        this.owner = owner;
    }

    public final boolean execute() {
        Kuix.getFrameHandler().removeFrame(this.owner);
        MainMenuFrame.instance.onShow();
        return true;
    }
}
