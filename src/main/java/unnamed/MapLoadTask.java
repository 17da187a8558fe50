package unnamed;

final class MapLoadTask implements Action {
    private final FriendChooserLoader loader;

    MapLoadTask(final FriendChooserLoader loader) {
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
