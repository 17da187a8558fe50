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
			if (GameBoardScreen.needsRefillBoard(owner)) {
				GameBoardScreen.refillBoard(owner);
				changed = false;
				
				GameBoardScreen.setMergeState(owner, (byte) 2);
			}
		}

		if (GameBoardScreen.isDirty(owner)) {
			GameBoardScreen.sendTurnState(owner);
		}

		int score = GameBoardScreen.getScore(owner);

		// The game ends in the step where the score reaches zero or below; the next step finds the
		// game over and ends this task. The screen is still redrawn afterwards.
		if (score <= 0 && !changed) {
			owner.endGame(1);
		}

		owner.refresh();
		GameBoardScreen.getCanvas(owner).repaintNow();

		return changed;
	}

	private final GameBoardScreen owner;
}
