/*
 * Runs the online lobby: connecting to a relay, listing other users, sending or answering
 * challenges and uploading stored game results. onShow builds the widgets and asks before
 * connecting; "accConn" starts run on a new thread, which queues an HTTP request for the server
 * time offset, opens the socket and logs in. Relay command codes then drive onPacket, after the
 * ChallengeHandler has first pick of each packet. Screen changes go out as action objects posted
 * to the UI, which reach private state through the static accessors at the end. Errors, exit and
 * onHide all end in disconnect.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;

import org.nordetec.MainMidlet;
import org.kalmeo.kuix.core.Kuix;

/**
 * Online arena screen. The relay socket is opened on its own thread in run. Packets arrive in
 * onPacket, UI commands in handleAction and HTTP replies in onResponse. The challenge flags and
 * challengedUser change under the monitor of this frame, while connection teardown and HTTP reply
 * handling use lock.
 */
public final class OnlineArenaFrame
extends BaseScreen implements ConnectionListener, Runnable, ResponseHandler {

    /**
     * Profile store giving the account user and key, sound settings and saved game results.
     */
    private ProfileStore app;

    /**
     * Data provider for the screen and user list; recreated in each onShow and null after onHide.
     */
    private Filter filter;

    /**
     * Set by run and cleared by disconnect; null before connecting and after teardown.
     */
    private NetworkConnection connection;

    /**
     * Sees every packet before the lobby switch in onPacket; replaced on each show, null after
     * onHide.
     */
    private ChallengeHandler gameHandler;

    /**
     * Volatile because disconnect sets it under lock, while connection callbacks read it on
     * another thread without the lock. Once true, until run connects again, onPacket drops every
     * packet and onConnectionError stays silent.
     */
    private volatile boolean closing = false;

    /**
     * Connect prompt from onShow, dropped once "accConn" is chosen.
     */
    private PopupBox relayAsk;
    /**
     * Set only through setChallengePrompt; removed on accept, reject, session end (31) or hide.
     */
    private PopupBox challengePrompt;

    /**
     * Shows the focused user; "focus" moves it between User entries and onHide drops it.
     */
    private Widget headWidget;
    private ScrollPane usersWidget;
    private Widget waitingWidget;
    private Widget contentWidget;

    /**
     * Peer of the current challenge, either challenged by us in "select" or challenging us in
     * packet 24.
     */
    private User challengedUser = null;

    /**
     * Guards disconnect and onResponse, separate from the monitor of this that guards the
     * challenge flags.
     */
    private final Object lock = new Object();

    /**
     * True from packet 24 until "chlAcc", "chlRej", session end (31) or a relay error of mode 0 or
     * 1.
     */
    private boolean incomingChallenge = false;

    /**
     * True from "select" until the answer (25), "cancel" or a relay error of mode 0 or 1.
     */
    private boolean outgoingChallenge = false;

    /**
     * onResponse drops replies while false; run and packet 30 set it, a failed reply clears it.
     */
    private boolean active = false;

    /**
     * Fresh objects per request; onResponse matches the reply tag against them to pick the parser.
     */
    private Object timeRequestTag;
    private Object resultsRequestTag;

    /**
     * Results sent by packet 30, kept so a successful reply removes exactly these from the store.
     */
    private Vector results;

    public OnlineArenaFrame( ProfileStore profileStore ) {
        app = profileStore;

        gameHandler = new ChallengeHandler( profileStore );

        closing = false;
    }

    private void exitArena() {
        UiUtils.runOrPost( new ExitArenaAction( this ) );
    }

    /**
     * Safe to call more than once, because connection is null after the first call. closing is set
     * first, so callbacks fired while the streams close are ignored. The order is sendLeave for a
     * paused session, then sendLogout for a ready one, then the streams are closed.
     */
    private void disconnect() {
        synchronized( lock ) {
            closing = true;
            if( connection != null ) {
                if( connection.isPaused() ) {
                    connection.sendLeave();
                    connection.setPaused( false );
                }
                if( connection.isReady() ) {
                    connection.sendLogout();
                    connection.setReady( false );
                }
                connection.closeStreams();
                connection = null;
            }
        }
    }

    /**
     * Disconnects before posting the notice. The notice's "showMM" action comes back through
     * handleAction to exitArena.
     */
    private void showErrorAndExit( String message, int options ) {
        disconnect();
        UiUtils.postNotice( message, 72, "showMM", null );

        Game.hideStatus();
    }

    public final void run() {
        // Set before the time request is queued, so onResponse does not drop its reply.
        active = true;
        // Clears the flag left by an earlier disconnect, or callbacks from the new connection
        // would be ignored.
        closing = false;

        // Sends the client clock as current_time. The reply sets MainMidlet.CLIENT_BEHIND_SERVER
        // in onResponse.
        NameValue[] params = new NameValue[] { new NameValue( "current_time", String.valueOf( System.currentTimeMillis() ) ) };
        // Requests authenticate with the account key as the authorization header.
        NameValue[] requestProperties = new NameValue[] { new NameValue( "authorization", app.getAccountKey() ) };
        // A fresh tag for each run. onResponse tells the two replies apart by this object;
        // Object.equals is identity.
        timeRequestTag = new Object();
        HttpRequest timeRequest = HttpRequest.get( HttpUtil.buildUrl ( "/getTimeDiff.xml" ), params, null, requestProperties, false, true, this, timeRequestTag );
        WorkerQueue.getInstance().enqueue( timeRequest );

        int port = GameConfig.instance.getRelayPort();
        String addr = GameConfig.instance.getRelayAddress();
        StringBuffer url = new StringBuffer();
        url.append( "socket://" ).append( addr );
        url.append( ":" ).append( port );

        Exception ex = null; String err = null;
        connection = null;
        try {
            // useCustomConnection takes the relay stream from BluetoothBridge instead of
            // Connector.open.
            if( NetworkConnection.useCustomConnection ) {
                connection = new NetworkConnection( BluetoothBridge.getInstance().openRelayConnection(), this );
            } else {
                connection = new NetworkConnection( Connector.open( url.toString() ), this );
            }
        } catch( SecurityException e ) {
            ex = e; err = Kuix.getMessage( "E_SEC", new String[]{ "Network" } );
        } catch( Exception e ) {
            ex = e; err = Kuix.getMessage( "E_CONN_FAIL" );
        }

        // Login is sent only on a live connection; packet 21 later marks it ready and shows the
        // users.
        if( err == null && connection != null && connection.isConnected() ) {
            Game.showMessage( Kuix.getMessage( "ACT_LOGIN" ), true );
            connection.sendLogin( app.getAccountUser(), Filter.getSelected() );
        } else {
            // A connection that opened but is not connected also ends here with E_CONN_FAIL, after
            // a teardown and a notice whose "showMM" action leaves the arena.
            LogStore.logError( ex );
            disconnect();
            if( err == null ) {
                err = Kuix.getMessage( "E_CONN_FAIL" );
            }
            UiUtils.postNotice( err, 72, "showMM", null );
            Game.hideStatus();
        }
    }

    private void backToUsers( User user ) {
        Animator.instance.post( new BackToUsersAction( this, user ) );
    }

    private void openSession() {
        UiUtils.runOrPost( new OpenSessionAction( this ) );
    }

    /**
     * Every branch returns false; a Throwable from any branch is logged and also gives false.
     */
    public final boolean handleAction( Object targetId, Object[] args ) {
        try {

            if( "accConn".equals( targetId ) ) {
                Game.showMessage( Kuix.getMessage( "ACT_CONNECTING" ), true );
                // run blocks while opening the socket, so it gets its own thread while the prompt
                // is detached here.
                new Thread( this ).start();

                relayAsk.detach();
                relayAsk = null;
 
                return false;
            }

            if( "update".equals( targetId ) ) {
                // Refresh only on a ready connection; otherwise the action does nothing.
                if( connection != null && connection.isReady() ) {
                    Game.showMessage( Kuix.getMessage( "ACT_FETCH_DATA" ), true );
                    connection.sendFilter( Filter.getSelected() );
                }

                return false;
            }

            if( "exitArena".equals( targetId ) ) {
                exitArena();

                return false;
            }

            // The error notices' "showMM" leads to the same exit as the exit button.
            if( "showMM".equals( targetId ) ) {
                exitArena();

                return false;
            }

            if( "focus".equals( targetId ) ) {
                // args[0] is the focused User. headWidget moves from the old entry to the
                // new one and is added under "hc" only once.
                if( args != null && args[ 0 ] != null ) {
                    User selected = (User) args[ 0 ];

                    User old;
                    if( ( old = (User) headWidget.getDataProvider() ) != null ) {
                        old.detach( headWidget );
                    }
                    selected.attach( headWidget );

                    if( !headWidget.isAttached() ) {
                        dialog.findComponent( "hc" ).addChild( headWidget );
                    }
                }

                return false;
            }

            if( "select".equals( targetId ) ) {
                if( args != null && args[ 0 ] != null ) {
                    User selected = (User) args[ 0 ];

                    // Flag, target and send all run under the monitor, so an answer (25) arriving
                    // meanwhile waits until outgoingChallenge is set.
                    synchronized( this ) {
    
                    outgoingChallenge = true;
                    challengedUser = selected;

                    Game.showMessage( Kuix.getMessage( "ACT_CHL_USR", new String[]{ selected.getName() } ), true );

                    connection.sendChallenge( selected.getId() );

                    }

                }

                return false;
            }

            if( "chlAcc".equals( targetId ) ) {
                synchronized( this ) {
    
                incomingChallenge = false;

                // Pausing comes before reply 1, so the connection is already marked paused when
                // openSession runs; a later "exitChl" checks it to send leave.
                connection.setPaused( true );
                connection.sendReply( (byte) 1 );

                if( challengePrompt != null ) {
                    challengePrompt.detach();
                    challengePrompt = null;
                }

                openSession();

                }

                return false;
            }

            if( "chlRej".equals( targetId ) ) {
                synchronized( this ) {
    
                // Rejecting replies 2 and forgets the challenger; the connection stays unpaused.
                incomingChallenge = false;

                connection.sendReply( (byte) 2 );

                challengedUser = null;
                UiUtils.removePopupBox( challengePrompt );
                challengePrompt = null;

                }

                return false;
            }

            if( "filter".equals( targetId ) ) {
                Kuix.showPopupBox( "/filter_pp.xml", filter );

                return false;
            }

            if( "filterChosen".equals( targetId ) ) {
                // args[0] is the filter number as text; a non-number throws and is logged below.
                // Only a change is stored and announced, and the relay sees it at the next
                // "update" or join.
                byte newFilter = Byte.parseByte( (String)args[0] );
                if( newFilter != Filter.getSelected() ) {
                    Filter.setSelected( newFilter );
                    UiUtils.postNotice( Kuix.getMessage( "FLT_CHG" ), 66 );
                }

                return false;
            }


            // A paused session is left (sendLeave) and the lobby rejoined with the current filter
            // before the challenge screen closes. closeSession then clears paused.
            if( "exitChl".equals( targetId ) ) {
                if( connection != null && connection.isPaused() ) {
                    connection.sendLeave();

                    Game.showMessage( Kuix.getMessage( "ACT_FETCH_DATA" ), true );

                    connection.sendJoin( app.getAccountUser(), Filter.getSelected() );
                }

                Kuix.alert( Kuix.getMessage( "CHL_END" ), 66 );

                closeSession();

                return false;
            }

            if( "cancel".equals( targetId ) ) {
                synchronized( this ) {

                // Only a pending outgoing challenge is withdrawn: leave, rejoin, unpause. The
                // status is hidden in every case.
                if( outgoingChallenge ) {
                    outgoingChallenge = false;

                    if( connection != null ) {
                        connection.sendLeave();
                        connection.sendJoin( app.getAccountUser(), Filter.getSelected() );
                        connection.setPaused( false );
                    }
                }

                Game.hideStatus();

                }

                return false;
            }

        } catch( Throwable t ) {
            LogStore.logError( t );
        }

        return false;
    }

    /**
     * Widgets and the challenge handler are rebuilt on every show and released in onHide.
     * Connecting waits for "accConn" from the relay prompt; "showMM" goes back instead.
     */
    public final void onShow() {
        // The MIDI device opens only with effects on, matching the stop at the end of onHide.
        if( app.isSfxOn() ) {
            MidiPlayer.getInstance().openDevice( app.getSoundVolume() );
        }

        // onHide nulls the handler, so each show needs a new one.
        gameHandler = new ChallengeHandler( app );

        filter = new Filter();

        headWidget = Kuix.loadWidget( "/head_w.xml", null );
        dialog = Kuix.loadScreen( "/online_arena_s.xml", filter );
        dialog.cleanUpWhenRemoved = false;
        // contentWidget hosts either usersWidget or waitingWidget, swapped by showUsersWidget and
        // showWaitingWidget.
        contentWidget = dialog.findComponent( "content" );
        usersWidget = (ScrollPane) Kuix.loadWidget( "/online_users_w.xml", filter );

        waitingWidget = Kuix.loadWidget( "/online_waiting_w.xml", null );

        relayAsk = Kuix.alert( Kuix.getMessage( "ASK_CONN_RELAY" ),
                        784,
                        "accConn", "showMM" );

        showScreen();

        Game.refreshDisplay();
    }

    public final void onHide() {
        // The handler frame is removed first and the connection closed after; disconnect also sets
        // closing, so later packets are dropped.
        Kuix.getFrameHandler().removeFrame( gameHandler );
        gameHandler = null;

        disconnect();

        UiUtils.removePopupBox( challengePrompt );
        UiUtils.removePopupBox( relayAsk );

        Game.hideStatus();
        Game.refreshDisplay();

        filter = null;

        headWidget = null;
        contentWidget = null;
        waitingWidget = null;

        // Only usersWidget is detached and disposed here; the other widgets are just dropped.
        if( usersWidget != null ) {
            usersWidget.detach();
            usersWidget.dispose();
            usersWidget = null;
        }

        super.onHide();

        if( app.isSfxOn() ) {
            MidiPlayer.getInstance().stop( true );
        }
    }

    public final void onConnectionError( Exception e ) {
        // Errors after disconnect set closing are not reported. disconnect runs again inside
        // showErrorAndExit, where it finds connection null.
        if( !closing ) {
            LogStore.logError( e );
            disconnect();
            showErrorAndExit( Kuix.getMessage( "E_CONN_LOST" ), 8 );
        }
    }

    /**
     * Returns true when the packet is consumed; unknown commands and 30 return false.
     */
    public final boolean onPacket( byte[] payload, byte command, int payloadLen ) {
        if( closing ) {
            return true;
        }

        // The game handler gets every packet first; a true from it skips the lobby switch.
        if( gameHandler != null && gameHandler.onPacket( payload, command, payloadLen ) ) {
            return true;
        }

        switch( command ) {
        case 21:
            // Only this case marks the connection ready, which "update" and the logout in
            // disconnect check.
            connection.setReady( true );
            showUserList( payload );
            Game.hideStatus();
            return true;

        case 23:
            // Same list display as 21 but without changing readiness.
            showUserList( payload );
            Game.hideStatus();
            return true;

        case 24:
            synchronized( this ) {
    
            incomingChallenge = true;

            UiUtils.playFeedback( app.isSfxOn(), app.isVibrationOn(), false );

            challengedUser = new User();
            // The challenger is parsed from offset 0 including its head; the ask prompt is posted
            // through Animator.
            readEntry( challengedUser, payload, 0, true );
            Animator.instance.post( new AskAcceptAction( this, Kuix.getMessage( "ASK_ACC_CHL", new String[]{ challengedUser.getName() } ) ) );

            }

            return true;

        case 25:
            synchronized( this ) {
    
            // Answer to our own challenge, ignored unless one is pending. Code 1 pauses the
            // session and shows the challenge. Code 2 returns to the lobby's users with a
            // notice. Any other code only clears the flag.
            if( outgoingChallenge ) {
                outgoingChallenge = false;
                // The answer code sits at DATA_OFFSET, unlike the user count read at 0 in
                // showUserList.
                byte code = payload[ 0 + ByteUtils.DATA_OFFSET ];

                if( code == 1 ) {
                    if( connection != null ) {
                        connection.setPaused( true );
                        openSession();
                    }
                } else if( code == 2 ) {
                    backToUsers( challengedUser );
                    UiUtils.postNotice( Kuix.getMessage( "CHL_REJ" ), 68 );
                }
            }

            }

            // The status is hidden even when no challenge was pending.
            Game.hideStatus();

            return true;

        case 30:
            // Uploads stored results: up to 1000 are loaded and sent as count=N&gr0=...&gr1=...,
            // tagged with resultsRequestTag. An exception anywhere in the block is caught without
            // logging and the case still returns false.
            try { results = app.loadGameResults( 1000 );

                // Set so the upload reply is handled even after an earlier failed reply cleared
                // active.
                active = true;

                int count = results.size();

                // Capacities assume about 32 and 8 chars per result, so 3 results start at 96 and
                // 24; both grow if needed.
                StringBuffer params = new StringBuffer( count << 5 );
                StringBuffer relations = new StringBuffer( count << 3 );
                params.append( "count" ).append( '=' ).append( count );

                // Each distinct game id is kept once: results for games 7, 7 and 9 give {7, 9},
                // which are removed from the account history.
                Vector gameIds = new Vector();
                Integer id = null;
                for( int i = 0; i < count; i++ ) {
                    GameResult result = (GameResult) results.elementAt( i );
                    params.append( '&' ).append( "gr" ).append( i ).append( '=' );
                    params.append( result.getQueryPart() );

                    id = new Integer( result.getGameId() );
                    if( !gameIds.contains( id ) ) {
                        relations.append( id ).append( ',' );
                        gameIds.addElement( id );
                    }
                }
                // A history failure is logged and the upload still goes ahead.
                try {
                    RecordCache history = app .getAccountUser().getHistory();
                    history.removeAll( gameIds );
                } catch( Exception e ) {
                    LogStore.logError( e );
                }

                relations.toString();
                NameValue[] requestProperties = new NameValue[] { new NameValue( "authorization", app.getAccountKey() ),
                                                                  new NameValue( "content-type", "application/x-www-form-urlencoded" ) };
                resultsRequestTag = new Object();
                HttpRequest resultsRequest = HttpRequest.post( HttpUtil.buildUrl ( "/addGameResults.xml" ), null, params, requestProperties, null, false, true, this, resultsRequestTag );
                WorkerQueue.getInstance().enqueue( resultsRequest );
            } catch( Exception e ) {}

            break;

        case 31: {
            // Session end: the notice shows, a pending incoming prompt is removed, the game is
            // suspended, the session closed and the lobby rejoined with the current filter, all
            // but the alert under the monitor.
            Kuix.alert( Kuix.getMessage( "CHL_END" ), 66 );

            synchronized( this ) {
    
            if( incomingChallenge ) {
                incomingChallenge = false;

                UiUtils.removePopupBox( challengePrompt );
                challengePrompt = null;
            }

            if( gameHandler != null ) {
                gameHandler.suspend();
            }

            closeSession();

            connection.sendJoin( app.getAccountUser(), Filter.getSelected() );

            }

            return true;
        }

        // Consumed with no action, like 35.
        case 32:
            return true;

        case 33: {
            // An empty or overlong length would put payload[payloadLen - 1] out of range, so such
            // packets are dropped.
            if( payloadLen < 1 || payloadLen > payload.length ) {
                return true;
            }

            // Byte 0 is the error code, unsigned 0..255; only 24 is acted on, for failed commands
            // 6, 7 and 16.
            int code = ByteUtils.toUnsigned( payload[ 0 ] );

            StringBuffer arg = new StringBuffer();
            ByteUtils.readString( payload, 1, 2, arg );

            String message = arg.toString();

            // the last byte names the command that failed
            byte originalCommand = payload[ payloadLen - 1 ];
            String notice = null;
            // 0: fatal, close the arena; 1: notice and rejoin; 4: notice only
            int displayMode = 0;
            // The failed command picks the notice and mode. 15, 19 and any unlisted command keep
            // mode 0, so they close the arena; unlisted ones do so with a null notice.
            switch( originalCommand ) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
            case 17:
                displayMode = 0;
                notice = Kuix.getMessage( "E_R_SERVICE" );
                break;

            case 6:
            case 7:
            case 16:
                // Code 24 sends the user back to the lobby's users.
                if( 24 == code && challengedUser != null ) {
                    backToUsers( challengedUser );
                }

                displayMode = 1;
                notice = Kuix.getMessage( "E_R_USER_UNAVAILABLE" );
                break;

            case 10:
            case 13:
            case 14:
            case 18:
            case 20:
            case 22:
            case 23:
                displayMode = 0;
                notice = Kuix.getMessage( "E_R_CLIENT" );
                break;

            case 11:
                displayMode = 1;
                notice = Kuix.getMessage( "E_R_CHALLENGE" );
                break;

            case 12:
                displayMode = 4;
                notice = message;
                break;

            case 15:
                notice = Kuix.getMessage( "E_R_UNAUTHORIZED" );
                break;

            case 19:
                notice = Kuix.getMessage( "E_R_SERVER_FULL" );
                break;

            case 21:
                // A game error resets the handler's wait and only shows a notice.
                if( gameHandler != null ) {
                    gameHandler.resetWait();
                }

                displayMode = 4;
                notice = Kuix.getMessage( "E_R_GAME" );
                break;

            case 24:
                displayMode = 0;
                notice = Kuix.getMessage( "E_R_TIMESTAMP" );
                break;

            default:
                break;
            }

            // Modes 0 and 1 clear both challenge flags and close a paused session; mode 1 then
            // rejoins (only from a paused session) and posts the notice, while mode 0 exits the
            // arena. Mode 4 only posts the notice.
            switch( displayMode ) {
            case 0:
            case 1:
                synchronized( this ) {
    
                incomingChallenge = false; outgoingChallenge = false;

                }

                if( connection.isPaused() ) {
                    closeSession();

                    if( displayMode == 1 ) {
                        connection.sendJoin( app.getAccountUser(), Filter.getSelected() );
                    }
                }

                if( displayMode == 1 ) {
                    UiUtils.postNotice( notice, 66 );
                }

                if( displayMode == 0 ) {
                    showErrorAndExit( notice, 8 );
                }
                break;

            case 4:
                UiUtils.postNotice( notice, 66 );
                break;

            default:
                break;
            }

            Game.hideStatus();
            Game.refreshDisplay();

            return true;
        }

        case 34:
            // Command 34 is answered with sendTime.
            connection.sendTime();
            return true;

        case 35:
            return true;

        default:
            break;
        }

        return false;
    }

    private void showUserList( byte[] payload ) {
        // Byte 0 is an unsigned count (0..255). The action receives the whole payload along with
        // TYPE_SIZE.
        int count = ByteUtils.toUnsigned( payload[ 0 ] );
        Animator.instance.post( new ShowUserListAction( this, ByteUtils.TYPE_SIZE, count, payload ) );
    }

    /**
     * Returns the position after the header, or payload.length when the data is short. Fields read
     * before that point stay set on user. Layout after the header: 3 flag bytes, 1 size byte,
     * that many data bytes, then a 2-byte label. If the header ends at 10 with size 3: flags
     * 10-12, size 13, data 14-16, label 17-18, and the method returns 19.
     */
    private static int readEntry( User user, byte[] payload, int position, boolean withHead ) {
        int i = user .readHeader( payload, position, withHead );
        // Four bytes must remain for the 3 flags and the size byte; a negative header result also
        // stops parsing.
        if( i < 0 || payload.length - i < 4 ) {
            return payload.length;
        }
        user.setClientVersion( payload[ i++ ], payload[ i++ ], payload[ i++ ] );
        byte dataSize = payload[ i++ ];
        // Only sizes 1..127 copy data, as the byte is signed; zero or a negative size leaves the
        // payload unset and reading goes on at the label.
        if( dataSize > 0 ) {
            if( dataSize > payload.length - i ) {
                return payload.length;
            }
            byte[] data = new byte[ dataSize ];
            for( int j = 0; j < dataSize; j++ ) {
                data[ j ] = payload[ i++ ];
            }

            user.setPayload( data );
        }

        if( payload.length - i < 2 ) {
            return payload.length;
        }

        char[] label = new char[ 2 ];
        // Each byte becomes one char, so bytes 'e','n' give the code "en".
        label[ 0 ] = (char) payload[ i++ ];
        label[ 1 ] = (char) payload[ i++ ];

        user.setLanguageCode( String.valueOf( label ) );

        return i;
    }

    /**
     * Needs a live connection. The pause flag is cleared before the close action is run or posted.
     */
    private void closeSession() {
        connection.setPaused( false );
        UiUtils.runOrPost( new CloseSessionAction( this ) );
    }

    /**
     * Runs under lock, so a reply never overlaps disconnect. Replies while active is false are
     * dropped. A transport error, a bad status or any Throwable sets err; then all queued requests
     * are cancelled and active cleared, so later replies are dropped until run or packet 30 sets
     * it again.
     */
    public final void onResponse( Object tag, ResponseHolder response ) throws IOException {
        synchronized( lock ) {
            XmlReader reader;
            String err = null;
            try {

                if( !active ) {
                    return;
                }

                Exception e;
                if( ( e = response.getError() ) != null ) {
                    err = e.getMessage();
                } else if( tag.equals( timeRequestTag ) ) {
                    reader = new XmlReader();
                    reader.open( (InputStream) response.getResult(), "UTF-8" );
                    err = HttpUtil.parseStatus( reader );

                    if( err == null ) {
                        reader.nextTag();
                        // The value after the status is parsed as a long into
                        // CLIENT_BEHIND_SERVER; text that is not a number throws and becomes
                        // E_UNEXPECTED.
                        MainMidlet.CLIENT_BEHIND_SERVER = Long.parseLong( reader.nextText() );

                        String msg = "BEHIND SERVER:"+ MainMidlet.CLIENT_BEHIND_SERVER;
                    }
                } else if( tag.equals( resultsRequestTag ) ) {
                    reader = new XmlReader();
                    reader.open( (InputStream) response.getResult(), "UTF-8" );
                    err = HttpUtil.parseStatus( reader );

                    // Uploaded results leave the store, as ResultsUploadFrame does.
                    if( err == null ) {
                        app.removeGameResults( results );
                        app.save();
                    }
                }
            } catch( Throwable t ) {
                LogStore.logError( t );
                err = Kuix.getMessage( "E_UNEXPECTED" );
            } finally {
                // The finally block closes the stream in every outcome, including the early return
                // while inactive.
                Object o = response.getResult();
                if( o instanceof InputStream ) {
                    ((InputStream) o).close();
                }
            }

            if( err != null ) {
                // lock is already held here; Java monitors are reentrant, so this nested block
                // enters at once.
                synchronized( lock ) {
                    WorkerQueue.getInstance().cancelAll();

                    Game.hideStatus();

                    active = false;
                }
                Kuix.alert( err, 72 );
            }
        }
    }

    public final void onLayoutChanged() {
        UiUtils.showPortraitForceScreen();
    }

    // accessors for the actions posted to the UI thread

    static Filter getFilter( OnlineArenaFrame frame ) {
        return frame.filter;
    }

    /**
     * Detaches the head widget and empties userList, notifying userCount so bound views update.
     */
    static void resetUserList( OnlineArenaFrame frame ) {
        if( frame.headWidget != null ) {
            frame.headWidget.detach();
        }
        if( frame.filter != null ) {
            frame.filter.removeAllItems( "userList" );
            frame.filter.notifyPropertyChanged( "userCount" );
        }
    }

    /**
     * Puts the waiting widget in contentWidget in place of the list; each step is skipped when
     * already done, so repeated calls are harmless. Needs the widgets from onShow.
     */
    static void showWaitingWidget( OnlineArenaFrame frame ) {
        if( frame.usersWidget.isAttached() ) {
            frame.usersWidget.detach();
        }
        if( !frame.waitingWidget.isAttached() ) {
            frame.contentWidget.addChild( frame.waitingWidget );
        }
    }

    static NetworkConnection getConnection( OnlineArenaFrame frame ) {
        return frame.connection;
    }

    static User getChallengedUser( OnlineArenaFrame frame ) {
        return frame.challengedUser;
    }

    static ChallengeHandler getGameHandler( OnlineArenaFrame frame ) {
        return frame.gameHandler;
    }

    /**
     * Reverse of showWaitingWidget, with the same skips.
     */
    static void showUsersWidget( OnlineArenaFrame frame ) {
        if( frame.waitingWidget.isAttached() ) {
            frame.waitingWidget.detach();
        }
        if( !frame.usersWidget.isAttached() ) {
            frame.contentWidget.addChild( frame.usersWidget );
        }
    }

    static int readEntry( OnlineArenaFrame frame, User user, byte[] payload, int position, boolean withHead ) {
        return readEntry( user, payload, position, withHead );
    }

    static ProfileStore getApp( OnlineArenaFrame frame ) {
        return frame.app;
    }

    /**
     * Returns popup unchanged after storing it.
     */
    static PopupBox setChallengePrompt( OnlineArenaFrame frame, PopupBox popup ) {
        frame.challengePrompt = popup;
        return popup;
    }

}
