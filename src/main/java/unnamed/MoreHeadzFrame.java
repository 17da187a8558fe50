/*
 * Shows a static screen: "gotoShop" opens the SHOPLINK message as a URL through the platform,
 * "back" removes the frame, and only unknown actions return true.
 */
package unnamed;

import org.nordetec.MainMidlet;
import org.kalmeo.kuix.core.Kuix;

public final class MoreHeadzFrame
extends BaseScreen {

    public MoreHeadzFrame( ProfileStore profilestore ) {}

    public final void onShow() {
        dialog = Kuix.loadScreen( "/more_headz_s.xml", null );
        showScreen();
    }

    public final boolean handleAction( Object targetId, Object[] args ) {
        if( "gotoShop".equals( targetId ) ) {
            try {
                String shopUrl = Kuix.getMessage( "SHOPLINK" );
                MainMidlet.getDefault().platformRequest( shopUrl );
            } catch( Exception e ) {
                // A failed platform request is only logged, and the screen stays.
                LogStore.logErrorQuiet( e );
            }

            return false;
        }

        if( "back".equals( targetId ) ) {
            Kuix.getFrameHandler().removeFrame( this );
            return false;
        }

        return true;
    }

}
