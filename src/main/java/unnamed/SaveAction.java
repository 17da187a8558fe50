package unnamed;

import org.nordetec.MainMidlet;
import org.kalmeo.kuix.core.KuixMIDlet;
import org.kalmeo.kuix.core.Kuix;

final class SaveAction implements Action {
    private final boolean isPrimary;
    private final byte mode;
    private final String message;
    private final boolean showExitPopup;
    private final BaseGameScreen session;

    SaveAction(BaseGameScreen session, boolean isPrimary, byte mode, String message, boolean showExitPopup) {
        this.session = session;
        this.isPrimary = isPrimary;
        this.mode = mode;
        this.message = message;
        this.showExitPopup = showExitPopup;
    }

    public final boolean execute() {
        Game.showMessage(Kuix.a_13("ACT_SAVING"));
        User player = (this.isPrimary ? session.playerInfo : session.opponentInfo);
        User opponent = (this.isPrimary ? session.opponentInfo : session.playerInfo);

        try {
            long duration = Math.max(session.getPlayerTime(), session.getOpponentTime());
            int moves = (int) (MainMidlet.currentTimeMillis() - session.lastTimeMillis);
            GameResult gameResult = new GameResult(session.gameState.getId(), this.isPrimary, player, opponent, moves, duration, session.difficulty, mode, "<RESULT_SECRET>");

            session.gameContext.addGameResult(gameResult);
            session.gameContext.save();
            session.playerInfo.getActiveHead().decayCondition();
            session.playerInfo.getActiveHead().saveToStore();
        } catch (Throwable error) {
            KuixMIDlet.getDefault().fatal(null, error);
        }

        BaseGameScreen.setGameLink(session, Kuix.a(this.message, 66, this.showExitPopup ? "exitPopup" : null, null));
        if (!this.showExitPopup) {
            ((ImageWidget) session.exitButton.getChild()).setImage("/back.png");
        }

        Game.hideStatus();
        return true;
    }
}
