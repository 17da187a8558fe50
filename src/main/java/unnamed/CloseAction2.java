package unnamed;

import org.kalmeo.kuix.core.Kuix;

final class CloseAction2 implements Action {
    private final BtArenaFrame owner;

    CloseAction2(final BtArenaFrame owner) {
        this.owner = owner;
    }

    public final boolean execute() {
        Kuix.a().removeFrame(this.owner);
        MainMenuFrame.instance.onShow();
        return true;
    }
}
