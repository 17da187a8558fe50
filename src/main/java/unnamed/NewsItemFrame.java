/*
 * Shows one news item bound to its screen; "goUrl" opens args[0] through the platform and "back"
 * removes the frame.
 */
package unnamed;

import org.nordetec.MainMidlet;
import org.kalmeo.kuix.core.Kuix;

public final class NewsItemFrame
extends BaseScreen { private NewsItem newsItem;

    public NewsItemFrame( ProfileStore profileStore,
                          NewsItem newsitem ) {
        newsItem = newsitem;
    }

    public final void onShow() {
        dialog = Kuix.loadScreen( "/newsItem_s.xml", newsItem );
        showScreen();
    }

    public final boolean handleAction( Object targetId, Object[] args ) {
        if( "goUrl".equals( targetId ) ) {
            try {
                // A missing or non-String args[0] throws here and is only logged.
                String url = (String) args[ 0 ];
                MainMidlet.getDefault().platformRequest( url );
            } catch( Exception e ) {
                LogStore.logErrorQuiet( e );
            }
        }

        // goUrl falls through to this check and so returns true; only "back" returns false.
        if( "back".equals( targetId ) ) {
            Kuix.getFrameHandler().removeFrame( this );
            return false;
        }
            return true;

    }
}
