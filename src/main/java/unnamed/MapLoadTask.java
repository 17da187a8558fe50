package unnamed;

final class MapLoadTask implements Action {
    private final FriendsMapLoader loader;

    MapLoadTask(final FriendsMapLoader loader) {
        this.loader = loader;
    }

    /**
     * The arena offers no start or stop while the friends load.
     */
    public final boolean execute() {
        FriendsMapLoader.getOwner(loader).setState(2, null);
        return true;
    }
}
