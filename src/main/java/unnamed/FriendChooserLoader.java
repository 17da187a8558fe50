/*
 * On its own thread, posts a HideStartStopAction, closes the join popup, reloads the friends cache
 * and opens the friend chooser popup while the busy mark shows.
 */
package unnamed;

import org.kalmeo.kuix.core.Kuix;

final class FriendChooserLoader extends Thread {
    private final BtArenaFrame owner;

    FriendChooserLoader(final BtArenaFrame owner) {
        this.owner = owner;
    }

    public final void run() {
        Animator.instance.post(new HideStartStopAction(this));
        UiUtils.removePopupBox(BtArenaFrame.getJoinPopup(owner));
        // Paired with hideBusy below, so the busy count goes back down once the popup is open.
        Game.showBusy();
        RecordCache cache = BtArenaFrame.getContext(owner).getAccountUser().getFriendsCache();
        cache.reloadAll();
        cache.putMapping("friendsMap", null);
        BtArenaFrame.setChsPopup(owner, Kuix.showPopupBox("/choose_friend_pp.xml", BtArenaFrame.getContext(owner)));
        BtArenaFrame.getChsPopup(owner).setCleanupWhenRemoved(true);
        Game.hideBusy();
    }

    static BtArenaFrame getOwner(FriendChooserLoader loader) {
        return loader.owner;
    }
}
