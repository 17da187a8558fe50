package unnamed;

import org.kalmeo.kuix.core.Kuix;

/**
 * The button is enabled only while both the user flag and the owner flag are true.
 */
public final class ScreenMenu extends MenuContainer {

    private LayoutData state;
    private final Screen dialog;
    private boolean alignLeading;
    private boolean primary;
    private boolean userEnabled;
    private boolean ownerEnabled;

    public ScreenMenu( Screen dialog1, String s, boolean leading, boolean primary ) {
        super( s );
        userEnabled = ownerEnabled = true;
        dialog = dialog1; alignLeading = leading; this.primary = primary;
    }

    /**
     * Built lazily and cached until setSelectedState. LEFT when Kuix.firstItemOnLeft and alignLeading agree,
     * otherwise RIGHT. A StaticLayoutData from super keeps its style and offsets.
     */
    public final LayoutData getLayoutData() {
        if( state == null ) {
            Alignment align = Kuix.firstItemOnLeft && alignLeading || !Kuix.firstItemOnLeft && !alignLeading ? Alignment.LEFT :
                                                             Alignment.RIGHT;
            LayoutData baseContainer; if( ( baseContainer = super.getLayoutData() ) instanceof StaticLayoutData ) {
                StaticLayoutData oldContainer = (StaticLayoutData) baseContainer;
                state = new StaticLayoutData( Alignment.combine( oldContainer.alignment, align ), oldContainer.width, oldContainer.height );
            } else {
                state = new StaticLayoutData( align );
            }
        }

        return state;
    }

    /**
     * Drops the cache so the next getState rebuilds it for the new selection.
     */
    public final void clearCachedStyles( boolean selected ) {
        state = null;
        super.clearCachedStyles( selected );
    }

    public final boolean isFocusable() {
        return false;
    }

    public final void goBack() {
        // The dialog is repositioned before super.goBack runs.
        dialog.updatePosition();

        super.goBack();
    }

    public final void updatePosition() {
        showPopupAt( getAnchorX(), getAnchorY() );
    }

    public final boolean handleClick() {
        // Defers to super.handleClick only when the dialog refuses focus. The third argument is true
        // when this is the dialog's focused button (primary) or its default button (non-primary).
        if( !dialog.processMenuAction( this, primary, primary && this == Screen.getFocusedButton( dialog ) || !primary && this == Screen.getFirstMenu( dialog ) ) ) {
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
