package unnamed;

final class TurnUpdater implements Action {
	TurnUpdater(final GameBoardScreen owner) {
		this.owner = owner;
	}

	public final boolean execute() {
		GameBoardScreen.nextCounter(owner);
		boolean changed = GameBoardScreen.updateStep(owner);
		if (changed) {
			// A refill sets state 2 and reports no change for this tick.
			if (GameBoardScreen.needsRefill(owner)) {
				GameBoardScreen.refillBoard(owner);
				changed = false;
				
				GameBoardScreen.setState(owner, (byte) 2);
			}
		}

		if (GameBoardScreen.isDirty(owner)) {
			GameBoardScreen.resendState(owner);
		}

		int score = GameBoardScreen.getScore(owner);

		// The game ends as soon as the score reaches zero or below. The screen is still redrawn
		// afterwards.
		if (score <= 0) {
			owner.endGame(1);
		}

		owner.redraw();
		GameBoardScreen.getView(owner).refresh();

		return changed;
	}

	private final GameBoardScreen owner;
}
