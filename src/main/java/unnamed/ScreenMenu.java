package unnamed;

import org.kalmeo.kuix.core.Kuix;

/**
 * The button is enabled only while both the user flag and the owner flag are true.
 */
public final class ScreenMenu extends MenuContainer {

    private LayoutData layoutData;
    private final Screen screen;
    private boolean alignLeading;
    private boolean internal;
    private boolean userEnabled;
    private boolean ownerEnabled;

    public ScreenMenu( Screen screen, String tagName, boolean leading, boolean internal ) {
        super( tagName );
        userEnabled = ownerEnabled = true;
        this.screen = screen; alignLeading = leading; this.internal = internal;
    }

    /**
     * Built lazily and cached until clearCachedStyles. LEFT when Kuix.firstItemOnLeft and alignLeading agree,
     * otherwise RIGHT. A StaticLayoutData from super keeps its style and offsets.
     */
    public final LayoutData getLayoutData() {
        if( layoutData == null ) {
            Alignment align = Kuix.firstItemOnLeft && alignLeading || !Kuix.firstItemOnLeft && !alignLeading ? Alignment.LEFT :
                                                             Alignment.RIGHT;
            LayoutData baseData; if( ( baseData = super.getLayoutData() ) instanceof StaticLayoutData ) {
                StaticLayoutData oldData = (StaticLayoutData) baseData;
                layoutData = new StaticLayoutData( Alignment.combine( oldData.alignment, align ), oldData.width, oldData.height );
            } else {
                layoutData = new StaticLayoutData( align );
            }
        }

        return layoutData;
    }

    /**
     * Drops the cached layout data so the next getLayoutData rebuilds it.
     */
    public final void clearCachedStyles( boolean propagate ) {
        layoutData = null;
        super.clearCachedStyles( propagate );
    }

    public final boolean isFocusable() {
        return false;
    }

    public final void goBack() {
        // The screen is repositioned before super.goBack runs.
        screen.updatePosition();

        super.goBack();
    }

    public final void updatePosition() {
        showPopupAt( getAnchorX(), getAnchorY() );
    }

    public final boolean handleClick() {
        // Defers to super.handleClick only when the screen does not process the action. The third argument is true
        // when this is the screen's focused button (internal) or its first menu (not internal).
        if( !screen.processMenuAction( this, internal, internal && this == Screen.getFocusedButton( screen ) || !internal && this == Screen.getFirstMenu( screen ) ) ) {
            return super.handleClick();
        }

        return true;
    }

    public final void setVisible( boolean enabled ) {
        userEnabled = enabled;
        applyEnabled();
    }

    private void applyEnabled() {
        // Each side can disable the button without losing the other's setting.
        super.setVisible( ownerEnabled && userEnabled );
    }

    static void setOwnerEnabled( ScreenMenu button, boolean enabled ) {
        button.ownerEnabled = enabled;
        button.applyEnabled();
    }

}
