package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.nordetec.MainMidlet;

/**
 * A game over Bluetooth: in the session, the host proposes Memory Pairs, the joiner accepts, and
 * the host finds all the pairs; the host has won and the joiner has lost, and the host's result
 * is saved.
 */
public class BtPlayTest {

	@Test
	public void proposeAcceptPlay() throws Exception {
		Phone other = new Phone("Anna", "Bert");
		try {
			other.meet();
			GameDriver.key(GameDriver.SOFT1);
			other.call("key " + GameDriver.SOFT1);
			GameDriver.select("Memory Pairs");
			GameDriver.select("Propose the game");
			GameDriver.key(GameDriver.SOFT1);
			other.await("Your opponent proposes this game");
			other.call("key " + GameDriver.SOFT1);
			GamesTest.await(() -> GameDriver.frame() instanceof MemoryGameScreen);
			MemoryGameScreen game = (MemoryGameScreen) GameDriver.frame();
			GamesTest.await(() -> MemoryGameScreen.getState(game) == 1);
			GamesTest.findAllPairs(game);
			Phone.await(null, "you won!");
			other.await("You lost!");
			assertEquals(1, MainMidlet.account.getGameResultsCount());
		} finally {
			other.close();
		}
	}
}
