/*
 * Pushes the owner's match handler as a new frame, then detaches, disposes and forgets the owner's
 * root view.
 */
package unnamed;

import org.kalmeo.kuix.core.Kuix;

final class OpenChallengeScreenAction implements Action {
    private final BtArenaFrame owner;

    OpenChallengeScreenAction(BtArenaFrame owner) {
        this.owner = owner;
    }

    public final boolean execute() {
        Kuix.getFrameHandler().pushFrame(BtArenaFrame.getMatchHandler(owner));
        if (BtArenaFrame.getRootView(owner) != null) {
            BtArenaFrame.getRootView(owner).detach();
            BtArenaFrame.getRootView(owner).dispose();
            // Clearing the reference makes later runs skip the null check's branch instead of
            // disposing again.
            BtArenaFrame.clearRootView(owner, null);
        }

        return true;
    }
}
