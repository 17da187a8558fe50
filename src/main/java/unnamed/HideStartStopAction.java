package unnamed;

final class HideStartStopAction implements Action {
    private final FriendChooserLoader loader;

    HideStartStopAction(final FriendChooserLoader loader) {
        this.loader = loader;
    }

    /**
     * The arena offers no start or stop while the friends load.
     */
    public final boolean execute() {
        FriendChooserLoader.getOwner(loader).setState(2, null);
        return true;
    }
}
