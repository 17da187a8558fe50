package unnamed;

import org.kalmeo.kuix.core.Kuix;

final class FriendsMapLoader extends Thread {
    private final BtArenaFrame owner;

    FriendsMapLoader(final BtArenaFrame owner) {
        this.owner = owner;
    }

    public final void run() {
        MapLoadTask updateTask = new MapLoadTask(this);
        Animator.instance.post(updateTask);
        UiUtils.updateOnEventThread(BtArenaFrame.getJoinPopup(owner));
        Game.showBusy();
        RecordCache cache = BtArenaFrame.getContext(owner).getAccountUser().getFriendsCache();
        cache.reloadAll();
        cache.putMapping("friendsMap", (Matcher) null);
        BtArenaFrame.setChsPopup(owner, Kuix.a("/choose_friend_pp.xml", BtArenaFrame.getContext(owner)));
        BtArenaFrame.getChsPopup(owner).setCleanupWhenRemoved(true);
        Game.hideBusy();
    }

    static BtArenaFrame getOwner(FriendsMapLoader loader) {
        return loader.owner;
    }
}
