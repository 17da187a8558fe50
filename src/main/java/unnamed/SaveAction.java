package unnamed;

import org.nordetec.MainMidlet;
import org.kalmeo.kuix.core.KuixMIDlet;
import org.kalmeo.kuix.core.Kuix;

/**
 * Saves a finished game. It builds a GameResult from the session, stores it in the profile, decays
 * the active head's condition and saves the head, then shows the result alert. Any failure while
 * saving is reported as fatal.
 */
final class SaveAction implements Action {
    private final boolean won;
    private final byte mode;
    private final String message;
    private final boolean showExitPopup;
    private final BaseGameScreen session;

    SaveAction(BaseGameScreen session, boolean won, byte mode, String message, boolean showExitPopup) {
        this.session = session;
        this.won = won;
        this.mode = mode;
        this.message = message;
        this.showExitPopup = showExitPopup;
    }

    public final boolean execute() {
        Game.showMessage(Kuix.getMessage("ACT_SAVING"));
        // The won flag decides which of the two players is recorded as winner and which as loser.
        User winner = (this.won ? session.playerInfo : session.opponentInfo);
        User loser = (this.won ? session.opponentInfo : session.playerInfo);

        try {
            // The match time is the larger of the two player clocks, while the duration is
            // wall-clock time since the session started, narrowed to int.
            long matchTime = Math.max(session.getPlayerTime(), session.getOpponentTime());
            int durationMs = (int) (MainMidlet.currentTimeMillis() - session.startTimeMillis);
            GameResult gameResult = new GameResult(session.gameEntry.getId(), this.won, winner, loser, durationMs, matchTime, session.difficulty, mode, "<RESULT_SECRET>");

            session.profile.addGameResult(gameResult);
            session.profile.save();
            session.playerInfo.getActiveHead().decayCondition();
            session.playerInfo.getActiveHead().saveToStore();
        } catch (Throwable error) {
            KuixMIDlet.getDefault().fatal(null, error);
        }

        // When showExitPopup is set, the alert carries the "exitPopup" action; otherwise the exit
        // button's icon is switched to the back image.
        BaseGameScreen.setResultPopup(session, Kuix.alert(this.message, 66, this.showExitPopup ? "exitPopup" : null, null));
        if (!this.showExitPopup) {
            ((ImageWidget) session.exitButton.getChild()).setImage("/back.png");
        }

        Game.hideStatus();
        return true;
    }
}
