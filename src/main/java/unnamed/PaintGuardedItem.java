package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A widget that takes its layout data (the bar's position) from the owner and paints only while
 * the owner allows it.
 */
final class PaintGuardedItem extends Widget {
    private final ScrollBar owner;

    PaintGuardedItem(final ScrollBar owner, final String tagName) {
        super(tagName);
        this.owner = owner;
    }

    public final LayoutData getLayoutData() {
        return ScrollBar.getLayoutData(owner);
    }

    /**
     * While the owner has painting suspended, nothing is drawn, not even a background.
     */
    public final void paint(final Graphics g) {
        if (!ScrollBar.isPaintSuspended(owner)) {
            super.paint(g);
        }
    }
}
