package unnamed;

import org.nordetec.MainMidlet;

/**
 * The MemoryGameScreen shuffle: every card slides from where it was drawn to its new place; at
 * the end the grid is rebuilt from the cards' places and play goes on.
 */
final class AnimationAction implements Action {

	private static final int DURATION = 500;

	private final MemoryGameScreen owner;

	AnimationAction(MemoryGameScreen owner) {
		this.owner = owner;
	}

	public final boolean execute() {
		int elapsed = (int) (MainMidlet.currentTimeMillis() - MemoryGameScreen.getStartTime(owner));
		Tile[][] tiles = MemoryGameScreen.getTiles(owner);
		Tile[][] shuffled = MemoryGameScreen.getShuffledTiles(owner);
		boolean done = elapsed >= DURATION;
		for (int col = 0; col < tiles.length; col++) {
			for (int row = 0; row < tiles[col].length; row++) {
				Tile tile = tiles[col][row];
				if (done) {
					tile.place(tile.col, tile.row);
					shuffled[tile.col][tile.row] = tile;
				} else {
					tile.setPosition(tile.start.x + (tile.col * Tile.SIZE - tile.start.x) * elapsed / DURATION,
							tile.start.y + (tile.row * Tile.SIZE - tile.start.y) * elapsed / DURATION);
				}
			}
		}
		if (done) {
			ByteUtils.copyArray2D(shuffled, tiles);
			MemoryGameScreen.setStatePlaying(owner, 1);
		}
		owner.refresh();
		MemoryGameScreen.getCanvas(owner).repaintNow();
		return done;
	}
}
