/*
 * Runs a one-to-one online session with an opponent: a chat view, a list of games both sides can
 * play, and the challenge handshake that starts a game. startSession fills the game list and must
 * run before buildUi, which loads the screen around the chat view; UI commands then arrive through
 * handleAction and network packets through onPacket. Both paths share the selected and incoming
 * game, the seed, the challenge time and the open request frames. waitLock guards the
 * waiting-for-reply flag, stateLock guards the two ready flags, and the handler's own monitor
 * guards the game session. A game is shown only once the local ready flag and the peer's ready
 * packet (type 36) have both been seen, and chat reports go out as HTTP requests whose answers
 * return through onResponse.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.nordetec.MainMidlet;
import org.kalmeo.kuix.core.KuixMIDlet;
import org.kalmeo.kuix.core.Kuix;

public class ChallengeHandler extends BaseScreen implements ConnectionListener, ResponseHandler {
   private ProfileStore context;
   /**
    * True while a chat report request is in flight; onResponse does nothing while it is false.
    */
   private boolean reporting = false;
   /**
    * A new object is made for each report, and a successful response carrying any other token is
    * ignored.
    */
   private Object reportToken;
   private User opponent;
   private ChallengeConnection network;
   /**
    * The running game screen, built in createGame and removed by disposeGame or onHide; it is null
    * between games.
    */
   private BaseGameScreen gameSession;
   private ChatView chatView;
   private InputField pendingField;
   private ButtonWidget sendButton;
   private ButtonWidget startButton;
   private PopupBox challengePopup;
   /**
    * Confirmation frame pushed by askSG; cancelRequests removes it together with pendingRequest,
    * which the UI tasks set through setPendingRequest.
    */
   private ChallengeRequest gameRequest;
   private ChallengeRequest pendingRequest;
   /**
    * The game chosen with gameSel is used when we start the challenge, and incomingGame is used
    * when we accept one; createGame picks between them by its initiator flag.
    */
   private GameType selectedGame;
   private GameType incomingGame;
   private boolean gameReady = false;
   private boolean peerReady = false;
   /**
    * Set from MainMidlet.currentTimeMillis whenever a challenge or reply is sent or a challenge
    * arrives, and handed to the game screen.
    */
   private long challengeTime;
   /**
    * Read from bytes 1 onward of a challenge (27) or reply (28) packet, so both players build the
    * game with the same seed.
    */
   private long gameSeed;
   /**
    * True from sending a challenge until a reply arrives, resetWait runs, or a challenge from the
    * opponent crosses ours.
    */
   private boolean waitingResponse = false;
   private final Object waitLock = new Object();
   private final Object stateLock = new Object();
   private final FrameHandler frameHandler = Kuix.getFrameHandler();
   private final Object reportLock = new Object();

   public ChallengeHandler(ProfileStore context) {
      this.context = context;
   }

   /**
    * Clears any earlier wait, then builds a new chat view whose "gtList" holds our own games.
    */
   public final void startSession(ChallengeConnection network, User opponent) {
      synchronized(this.waitLock) {
         this.waitingResponse = false;
      }

      this.network = network;
      this.opponent = opponent;
      this.chatView = new ChatView(this.context, opponent);
      byte[] own = this.context.getAccountUser().getGames();
      byte[] other;
      // If the opponent reports no games, every one of our games is listed unchanged.
      if ((other = this.opponent.getGames()) == null || other.length == 0) {
         for(int i = 0; i < own.length; ++i) {
            this.chatView.addItem("gtList", GameType.forId(own[i]));
         }

      } else {
         for(int i = 0; i < own.length; ++i) {
            boolean found = false;

            // A game id found in both lists is added as is and the inner search stops.
            for(int j = 0; j < other.length; ++j) {
               if (own[i] == other[j]) {
                  GameType entry = GameType.forId(own[i]);
                  this.chatView.addItem("gtList", entry);
                  found = true;
                  break;
               }
            }

            // games the opponent does not share are still listed, but flagged
            if (!found) {
               GameType entryx;
               // A positive id that isn't shared is listed under its negated id marked unlocked;
               // for example, own id 5 becomes GameType.forId(-5) with setUnlocked(true). Any
               // other id keeps its value and is marked locked.
               if (own[i] > 0) {
                  (entryx = GameType.forId((byte)(-own[i]))).setUnlocked(true);
                  entryx.disableSupport(false);
                  this.chatView.addItem("gtList", entryx);
               } else {
                  (entryx = GameType.forId(own[i])).setUnlocked(false);
                  entryx.disableSupport(false);
                  this.chatView.addItem("gtList", entryx);
               }
            }
         }

      }
   }

   private void createGame(boolean initiator) {
      // OpenChallengeTask is posted before the screen is built, so it is queued even if
      // construction throws.
      Animator.instance.post(new OpenChallengeTask(this));

      try {
         // initiator is true when our challenge was accepted (reply status 1) and false when we
         // accepted theirs (accSG).
         GameType gameEntry = initiator ? this.selectedGame : this.incomingGame;
         boolean handled = true;
         switch(gameEntry.getId()) {
         case 101:
            this.gameSession = new GameBoardScreen(this.context, this.network, this.context.getAccountUser(), this.opponent, this.challengeTime, this.gameSeed, initiator, (byte)2, this);
            break;
         case 102:
            this.gameSession = new MemoryGameScreen(this.context, this.network, this.context.getAccountUser(), this.opponent, this.challengeTime, this.gameSeed, initiator, (byte)2, this);
            break;
         case 103:
            this.gameSession = new TurnGame(this.context, this.network, this.context.getAccountUser(), this.opponent, this.challengeTime, this.gameSeed, initiator, (byte)2, this);
            break;
         case 105:
            this.gameSession = new RaceScreen(this.context, this.network, this.context.getAccountUser(), this.opponent, this.challengeTime, this.gameSeed, initiator, (byte)2, this);
            break;
         case 106:
            this.gameSession = new RinkGame(this.context, this.network, this.context.getAccountUser(), this.opponent, this.challengeTime, this.gameSeed, initiator, (byte)2, this);
            break;
         case 108:
            this.gameSession = new TournamentGame(this.context, this.network, this.context.getAccountUser(), this.opponent, this.challengeTime, this.gameSeed, initiator, (byte)2, this);
            break;
         default:
            // Any other id leaves gameSession as it was and sends no ready signal, so the ready
            // pair never completes for that game.
            handled = false;
         }

         if (handled) {
            // The local flag is set before checkReady, which shows the game at once if the peer's
            // ready packet came first; sendReady then gives the peer its own matching signal.
            synchronized(this.stateLock) {
               this.gameReady = true;
            }

            this.checkReady();
            this.network.sendReady();
         }
      } catch (Throwable e) {
         LogStore.logError(e);
         KuixMIDlet.getDefault().fatal(e.toString());
      }

   }

   /**
    * The two flags can arrive in either order. Both are cleared before the task is posted, so one
    * pair of ready signals posts ShowGameTask exactly once.
    */
   private void checkReady() {
      synchronized(this.stateLock) {
         if (this.gameReady && this.peerReady) {
            this.gameReady = false;
            this.peerReady = false;
            Animator.instance.post(new ShowGameTask(this));
         }

      }
   }

   /**
    * Dispatches UI command strings. It returns false for the chat and challenge commands that are
    * matched in the chains below, and true for every other command, including askReportChat and
    * reportChat.
    */
   public final boolean handleAction(Object command, Object[] args) {
      if ("clrChat".equals(command)) {
         this.chatView.removeAllItems("chatMsgList");
         this.chatView.setText("");
      } else if ("openChatMsg".equals(command)) {
         // The peer is told chat state 1 when the message editor opens and state 2 when it closes.
         this.network.sendChatState((byte)1);
      } else if ("closeChatMsg".equals(command)) {
         this.network.sendChatState((byte)2);
         // args[0] holds the edited text; if the trimmed text isn't empty, focus moves to the send
         // button.
         String message = ParseUtil.trimToString(args[0]);
         this.chatView.setText(message);
         if (!message.equals("")) {
            this.sendButton.requestFocus();
         }
      } else if ("sndChat".equals(command)) {
         String text = this.chatView.getText();
         this.network.sendChat(text);
         // The sent text is echoed locally under our own name, and then the field is cleared and
         // refocused.
         this.chatView.addMessage(this.context.getAccountUser().getName(), text);
         this.chatView.setText("");
         this.pendingField.requestFocus();
      } else if ("askSG".equals(command)) {
         // Any open request frames are removed first, so at most one confirmation frame is
         // stacked.
         this.cancelRequests();
         this.gameRequest = new ChallengeRequest(true, this.context.getAccountUser(), this.opponent, this.selectedGame);
         this.frameHandler.pushFrame(this.gameRequest);
      } else {
         if ("askReportChat".equals(command)) {
            // Shows a confirmation alert that names "reportChat" as its follow-up command, which
            // is handled by the next branch.
            Kuix.alert(Kuix.getMessage("REPORT_CHAT"), 784, "reportChat", null);
         }

         if ("reportChat".equals(command)) {
            Game.showMessage(Kuix.getMessage("REPORTING_USER"));
            this.reporting = true;
            StringBuffer b = new StringBuffer();
            NodeIterator mi;
            // Joins each chat message's content with a trailing newline; messages "hi" and "bye"
            // give "hi\nbye\n".
            for(mi = this.chatView.getMessages("chatMsgList", false); mi.hasNext(); b.append(((ContentItem)mi.next()).getContent()).append("\n")) {
               ;
            }

            NameValue[] params = new NameValue[]{new NameValue("chat_log", b.toString()), new NameValue("user_id", String.valueOf(this.opponent.getUserId()))};
            NameValue[] headers = new NameValue[]{new NameValue("authorization", this.context.getAccountKey())};
            this.reportToken = new Object();
            // Sent through WorkerQueue with this as the handler, so the answer reaches onResponse
            // together with reportToken.
            HttpRequest request = HttpRequest.get(HttpUtil.buildUrl("/reportUser.xml"), params, null, headers, false, true, this, this.reportToken);
            WorkerQueue.getInstance().enqueue(request);
         }

         if ("yesSG".equals(command)) {
            // Held across the check and the send so that a challenge arriving in onPacket sees
            // either the old or the new flag, never a half-updated state.
            synchronized(this.waitLock) {
               this.cancelRequests();
               if (this.waitingResponse) {
                  UiUtils.postNotice(Kuix.getMessage("OPP_WAIT"), 68);
               } else {
                  this.waitingResponse = true;
                  Game.showMessage(Kuix.getMessage("WAIT_RSP"), true);
                  this.challengeTime = MainMidlet.currentTimeMillis();
                  // The challenge carries our user, the selected game id and the time just
                  // recorded.
                  this.network.sendChallenge(this.context.getAccountUser(), this.selectedGame.getId(), this.challengeTime);
               }
            }
         } else {
            if ("noSG".equals(command)) {
               this.cancelRequests();
            } else if ("accSG".equals(command)) {
               this.cancelRequests();
               this.challengeTime = MainMidlet.currentTimeMillis();
               // Reply status 1 accepts; createGame(false) then builds the screen from
               // incomingGame.
               this.network.sendReply(this.context.getAccountUser(), (byte)1, this.challengeTime);
               this.createGame(false);
            } else if ("rejSG".equals(command)) {
               this.cancelRequests();
               this.challengeTime = MainMidlet.currentTimeMillis();
               // Reply status 2 rejects, which is the same code onPacket sends when it refuses a
               // challenge itself.
               this.network.sendReply(this.context.getAccountUser(), (byte)2, this.challengeTime);
            } else if ("gameSel".equals(command)) {
               // args[0] is the game id as text; for example, "101" gives GameType.forId(101), the
               // id createGame maps to GameBoardScreen.
               this.selectedGame = GameType.forId(Byte.parseByte((String)args[0]));
               this.chatView.setSelectedGame(this.selectedGame);
               this.startButton.requestFocus();
            } else {
               "showInfo".equals(command);
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Brings the challenge dialog back to the front and removes any game screen.
    */
   public final void disposeGame() {
      if (this.dialog != null) {
         this.dialog.setCurrent();
      }

      // Locks on this, as onHide does, so the session is removed and cleared in one step.
      synchronized(this) {
         if (this.gameSession != null) {
            this.frameHandler.removeFrame(this.gameSession);
            this.gameSession = null;
         }

      }
   }

   public final void buildUi() {
      this.dialog = Kuix.loadScreen("/online_challenge_s.xml", this.chatView);
      // Left intact on removal; onHide disposes it itself.
      this.dialog.cleanUpWhenRemoved = false;
      this.sendButton = (ButtonWidget)this.dialog.findComponent("sndMsgBtn");
      this.startButton = (ButtonWidget)this.dialog.findComponent("stGmBtn");
      this.startButton = (ButtonWidget)this.dialog.findComponent("stGmBtn");
      this.pendingField = (InputField)this.dialog.findComponent("pndMsgTxt");
      // The opponent popup is set to clean up when it is removed, and onHide removes it.
      this.challengePopup = Kuix.showPopupBox("/challengee_pp.xml", this.opponent);
      this.challengePopup.setCleanupWhenRemoved(true);
      // Clears any game session left from an earlier visit before the state is reset.
      this.disposeGame();
      Game.resetState();
   }

   /**
    * Removes and forgets both request frames; a frame that is already null is skipped.
    */
   private void cancelRequests() {
      if (this.gameRequest != null) {
         this.frameHandler.removeFrame(this.gameRequest);
         this.gameRequest = null;
      }

      if (this.pendingRequest != null) {
         this.frameHandler.removeFrame(this.pendingRequest);
         this.pendingRequest = null;
      }

   }

   /**
    * Ends a wait for a reply and hides the status message shown by yesSG.
    */
   protected final void resetWait() {
      synchronized(this.waitLock) {
         this.waitingResponse = false;
      }

      Game.hideStatus();
   }

   public final void onHide() {
      synchronized(this) {
         // A game still running gets code 3 written to the peer before its screen is removed.
         if (this.gameSession != null && !this.gameSession.isFinished() && this.network != null) {
            this.network.writeByte((byte)3);
         }

         this.frameHandler.removeFrame(this.gameSession);
         this.gameSession = null;
      }

      // Everything built in startSession and buildUi is dropped here, so startSession and buildUi
      // must run again before the next session.
      this.chatView = null;
      this.cancelRequests();
      UiUtils.removePopupBox(this.challengePopup);
      this.challengePopup = null;
      Game.resetState();
      Game.hideStatus();
      if (this.dialog != null) {
         this.dialog.removeAllChildren();
         this.dialog.dispose();
         this.dialog = null;
      }

      this.sendButton = null;
      this.pendingField = null;
   }

   public final void onConnectionError(Exception exception) {
   }

   /**
    * Dispatches by packet type. Types 26 to 29, 36 and 37 return true; type 30 and all other types
    * return false.
    */
   public boolean onPacket(byte[] data, byte messageType, int length) {
      switch(messageType) {
      case 26: {
         // incoming chat text
         if (data == null || length < 0 || length > data.length) {
            return true;
         }

         UiUtils.playFeedback(this.context.isSfxOn(), this.context.isVibrationOn(), false);

         try {
            String chat = new String(data, 0, length, "UTF-8");
            this.chatView.addMessage(this.opponent.getName(), chat);
         } catch (UnsupportedEncodingException e) {
            LogStore.logError(e);
         }

         return true;
      }
      case 27: {
         // incoming challenge: game id, seed, then the opponent's record
         if (!hasBytes(data, length, 1 + ByteUtils.LONG_SIZE)) {
            return true;
         }

         // Earlier requests, a finished game and both ready flags are cleared, so an old ready
         // signal cannot start the new game. A game still running keeps its ready flags and stays,
         // and the challenge is rejected below.
         boolean running = this.gameSession != null && !this.gameSession.isFinished();
         // Earlier request frames are removed whether or not the challenge is later accepted.
         this.cancelRequests();
         if (!running) {
            this.disposeGame();
            this.gameReady = false;
            this.peerReady = false;
         }
         int index = 0;
         byte gameId = data[0];
         this.gameSeed = ByteUtils.readLong(data, 1);
         index += 1 + ByteUtils.LONG_SIZE;
         this.incomingGame = GameType.forId(gameId);
         this.opponent.getActiveHead().readBytes(data, index, true);
         // The challenge can be accepted only if its id maps to an entry already in this session's
         // "gtList".
         boolean available = this.incomingGame != null && this.chatView.containsEntry("gtList", this.incomingGame);
         this.challengeTime = MainMidlet.currentTimeMillis();
         boolean rejected;
         if (available && !running) {
            rejected = false;
         } else {
            rejected = true;
         }

         synchronized(this.waitLock) {
            // If our own challenge is still waiting for a reply, the incoming one is refused and
            // our wait ends.
            if (this.waitingResponse) {
               this.waitingResponse = false;
               rejected = true;
            }
         }

         if (rejected) {
            this.network.sendReply(this.context.getAccountUser(), (byte)2, this.challengeTime);
            return true;
         } else {
            UiUtils.playFeedback(this.context.isSfxOn(), this.context.isVibrationOn(), false);
            // The proposal is shown by a posted task, which reads incomingGame and sets
            // pendingRequest through the static accessors.
            Animator.instance.post(new ShowProposalTask(this));
            return true;
         }
      }
      case 28: {
         // reply to our challenge: 1 accepted, 2 rejected
         if (!hasBytes(data, length, 1 + ByteUtils.LONG_SIZE)) {
            return true;
         }

         int index = 0;
         byte status = data[0];
         this.gameSeed = ByteUtils.readLong(data, 1);
         index += 1 + ByteUtils.LONG_SIZE;
         this.opponent.getActiveHead().readBytes(data, index, true);
         // Status 1 starts our game as initiator and status 2 shows a rejection; for any other
         // status, the only effect is the cleared wait below.
         if (status == 1) {
            this.createGame(true);
         } else if (status == 2) {
            UiUtils.postNotice(Kuix.getMessage("SG_REJ"), 68);
            Game.hideStatus();
         }

         synchronized(this.waitLock) {
            this.waitingResponse = false;
            return true;
         }
      }
      case 29:
         if (this.gameSession != null && hasBytes(data, length, 1)) {
            // The first byte is the sender id read unsigned (0xFF gives 255), and the game reads
            // its payload from offset 1.
            int senderId = ByteUtils.toUnsigned(data[0]);
            this.gameSession.onMessage(senderId, data, 1);
         }

         return true;
      case 30: {
         if (!hasBytes(data, length, 1)) {
            return false;
         }

         // The code is passed to the game unchanged; suspend sends code 4 the same way from the
         // local side.
         byte code = data[0];
         if (this.gameSession != null) {
            this.gameSession.onOpponentMessage(code);
         }

         return false;
      }
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      default:
         return false;
      case 36:
         synchronized(this.stateLock) {
            // Mirrors createGame: whichever ready signal arrives second triggers ShowGameTask in
            // checkReady.
            this.peerReady = true;
         }

         this.checkReady();
         return true;
      case 37: {
         if (!hasBytes(data, length, 1)) {
            return true;
         }

         // A first byte of 1 enables the chat view and any other value disables it.
         boolean enabled = data[0] == 1;
         if (this.chatView != null) {
            this.chatView.setActive(enabled);
         }

         return true;
      }
      }
   }

   private static boolean hasBytes(byte[] data, int length, int needed) {
      // Checks both the declared length and the real array size, so a null array or a short buffer
      // fails.
      return data != null && length >= needed && data.length >= needed;
   }

   public final void suspend() {
      if (this.gameSession != null) {
         // Code 4 goes through the same path as an opponent message of type 30.
         this.gameSession.onOpponentMessage((byte)4);
      }

   }

   public final void onLayoutChanged() {
      UiUtils.showPortraitForceScreen();
   }

   public final void onResponse(Object token, ResponseHolder response) throws IOException {
      // Responses are serialized under reportLock, and the lock is taken again below for the reset
      // step.
      synchronized(this.reportLock) {
         String msg = null;

         try {
            if (!this.reporting) {
               return;
            }

            Exception error;
            // An error ends the report whatever its token, while a successful answer must match
            // reportToken.
            if ((error = response.getError()) != null) {
               msg = error.getMessage();
            } else if (!token.equals(this.reportToken)) {
               return;
            } else {
               XmlReader reader;
               (reader = new XmlReader()).open((InputStream)response.getResult(), "UTF-8");
               // A non-null status text is shown in an alert below, and null ends the report
               // quietly.
               msg = HttpUtil.parseStatus(reader);
            }
         } catch (Throwable e) {
            LogStore.logError(e);
            msg = Kuix.getMessage("E_UNEXPECTED");
         } finally {
            Object res;
            // Runs even on the early returns above, so the response stream is closed in every
            // case.
            if ((res = response.getResult()) instanceof InputStream) {
               ((InputStream)res).close();
            }

         }

         if (msg != null) {
            synchronized(this.reportLock) {
               // cancelAll clears every queued WorkerQueue request, not only this report.
               WorkerQueue.getInstance().cancelAll();
               Game.hideStatus();
               this.reporting = false;
            }

            Kuix.alert(msg, 72);
         } else {
            Game.hideStatus();
            this.reporting = false;
         }

      }
   }

   // accessors used by the UI tasks
   static ChatView getChatView(ChallengeHandler handler) {
      return handler.chatView;
   }

   static BaseGameScreen getGameSession(ChallengeHandler handler) {
      return handler.gameSession;
   }

   static FrameHandler getFrameHandler(ChallengeHandler handler) {
      return handler.frameHandler;
   }

   /**
    * Returns its argument so a task can store and use the request in one expression;
    * cancelRequests later removes it.
    */
   static ChallengeRequest setPendingRequest(ChallengeHandler handler, ChallengeRequest request) {
      handler.pendingRequest = request;
      return request;
   }

   static ProfileStore getContext(ChallengeHandler handler) {
      return handler.context;
   }

   static User getOpponent(ChallengeHandler handler) {
      return handler.opponent;
   }

   static GameType getIncomingGame(ChallengeHandler handler) {
      return handler.incomingGame;
   }

   static ChallengeRequest getPendingRequest(ChallengeHandler handler) {
      return handler.pendingRequest;
   }
}
