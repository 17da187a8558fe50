package unnamed;

final class ScreenView extends Screen {

    private final Choice owner;

    ScreenView(Choice owner, String tagName) {
        super(tagName);
        this.owner = owner;
    }

    public final String getTagName() {
        return "screen";
    }

    /**
     * The first menu with a top screen forwards key 10 with value 16 to that screen and leaves the
     * view open. Otherwise the view closes. The event is always reported as consumed.
     */
    protected final boolean processMenuAction(MenuContainer menu, boolean internal, boolean first) {
        FocusManager topScreen;
        if (first && (topScreen = this.getDesktop().getTopScreen()) != null) {
            topScreen.handleKey((byte) 10, 16);
            return true;
        }
        Choice.closeView(this.owner);
        return true;
    }
}
