package unnamed;

import org.kalmeo.kuix.core.Kuix;

final class ClosePopupAction implements Action {
    private final BtArenaFrame owner;

    ClosePopupAction(BtArenaFrame owner) {
        this.owner = owner;
    }

    public final boolean execute() {
        (Kuix.a()).pushFrame(BtArenaFrame.getMatchHandler(owner));
        if ((BtArenaFrame.getRootView(owner)) != null) {
            (BtArenaFrame.getRootView(owner)).detach();
            (BtArenaFrame.getRootView(owner)).dispose();
            BtArenaFrame.clearRootView(owner, (Dialog) null);
        }

        return true;
    }
}
