package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.kalmeo.kuix.core.Kuix;
import org.nordetec.MainMidlet;

/**
 * Each game played by two clients in one JVM: two instances built as ChallengeHandler.createGame
 * builds them (the initiator primary), joined by sinks that hand each sent message to the other
 * instance on a thread of its own, as the relay and ChallengeHandler.onPacket do, and shown as
 * ShowGameTask shows them. Keys and taps go to the games on the UI thread.
 */
public class GamesTest {

	private static final long CHALLENGE = 1234567L;
	private static final long ANSWER = 1240000L;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start("org.nordetec.MainMidlet");
		await(() -> GameConfig.instance != null);
	}

	/** A session sink: what one side sends, the other side's game gets. */
	static final class Link implements ByteSink {
		final ExecutorService relay = Executors.newSingleThreadExecutor();
		BaseGameScreen peer;

		public int available() {
			return 3;
		}

		public void writeBytes(byte[] buffer, int end) {
			final byte[] data = new byte[end - 3];
			System.arraycopy(buffer, 3, data, 0, data.length);
			relay.execute(() -> peer.onMessage(data[0] & 255, data, 1));
		}

		public void writeByte(byte code) {
			relay.execute(() -> peer.onOpponentMessage(code));
		}
	}

	static ProfileStore account(String name, int id) {
		ProfileStore store = new ProfileStore();
		store.setStoreName("Acc" + name);
		store.setRecordId(1);
		RecordStoreHelper.saveRecord(store);
		User user = new User(id, 2, "", "secret", name, "", "", "en", true, true, 300, 4, true, "", "");
		user.setActiveHead(new Record(id * 10, user, id, 3, "T-" + id, (byte) 12, 1L, (byte) 20, (byte) 0, 1000));
		store.setAccountUser(user);
		return store;
	}

	/** The initiator's game [0] and the other's [1], both shown. */
	static BaseGameScreen[] play(Class<? extends BaseGameScreen> game, String name) throws Exception {
		ProfileStore a = account(name + "A", 11);
		ProfileStore b = account(name + "B", 22);
		Link toB = new Link();
		Link toA = new Link();
		BaseGameScreen[] games = new BaseGameScreen[2];
		java.lang.reflect.Constructor<? extends BaseGameScreen> make = game.getConstructor(ProfileStore.class, ByteSink.class,
				User.class, User.class, long.class, long.class, boolean.class, byte.class, BaseScreen.class);
		games[0] = make.newInstance(a, toB, a.getAccountUser(), b.getAccountUser(), CHALLENGE, ANSWER, true, (byte) 2, null);
		games[1] = make.newInstance(b, toA, b.getAccountUser(), a.getAccountUser(), ANSWER, CHALLENGE, false, (byte) 2, null);
		toB.peer = games[1];
		toA.peer = games[0];
		ui(() -> {
			Kuix.getFrameHandler().pushFrame(games[0]);
			Kuix.getFrameHandler().pushFrame(games[1]);
		});
		return games;
	}

	/** Runs on the UI thread and waits for it. */
	static void ui(Runnable step) throws Exception {
		final boolean[] done = new boolean[1];
		Animator.instance.post(() -> {
			step.run();
			synchronized (done) {
				done[0] = true;
				done.notifyAll();
			}
			return true;
		});
		synchronized (done) {
			while (!done[0]) {
				done.wait(5000);
			}
		}
	}

	static void key(BaseGameScreen game, int type, int action) throws Exception {
		ui(() -> game.onKeyPressed((byte) type, action));
	}

	static void tap(BaseGameScreen game, int x, int y) throws Exception {
		ui(() -> game.onPointerPressed((byte) 21, x, y));
	}

	interface Check {
		boolean holds() throws Exception;
	}

	static void await(Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!check.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static Object field(Object owner, String name) throws Exception {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Both results are saved, the winner's on one side only, and each head lost one condition
	 * point. Returns whether the initiator won.
	 */
	static boolean results(BaseGameScreen[] games, int gameId) throws Exception {
		boolean[] won = new boolean[2];
		for (int i = 0; i < 2; i++) {
			ProfileStore store = games[i].profile;
			Record head = games[i].playerInfo.getActiveHead();
			// SaveAction stores the result, then lowers the head's condition (from 12).
			await(() -> store.getGameResultsCount() == 1 && head.getCondition() < 12);
			String[] result = ((GameResult) store.loadGameResults(1).elementAt(0)).getQueryPart().split(",");
			assertEquals(String.valueOf(gameId), result[0]);
			assertEquals(String.valueOf(ANSWER), result[5]);
			won[i] = "1".equals(result[1]);
			assertEquals(11, head.getCondition());
		}
		assertTrue("one winner", won[0] != won[1]);
		return won[0];
	}

	/** Draws index the boards: none is negative, not even where the product is Integer.MIN_VALUE. */
	@Test
	public void drawsAreNeverNegative() {
		assertTrue(new XorShiftRandom(3994502050L).nextRandom() >= 0);
	}

	/** The rows of a board from the bottom, one kind a cell. */
	static String board(BaseGameScreen game) throws Exception {
		StringBuffer kinds = new StringBuffer();
		for (BoardRow row = (BoardRow) ((NodeList) field(game, "rowList")).getFirst(); row != null; row = row.next) {
			for (int col = 0; col < 10; col++) {
				kinds.append(row.tiles[col].kind);
			}
		}
		return kinds.toString();
	}

	/** The symbols of the cards, column by column. */
	static String deal(BaseGameScreen game) {
		StringBuffer symbols = new StringBuffer();
		Tile[][] tiles = MemoryGameScreen.getTiles((MemoryGameScreen) game);
		for (int col = 0; col < 5; col++) {
			for (int row = 0; row < 6; row++) {
				symbols.append(tiles[col][row].symbol).append(',');
			}
		}
		return symbols.toString();
	}

	/** What the popups and toasts show. */
	static String shown() {
		return GameDriver.text(Desktop.getPopupLayer(Kuix.getCanvas().getDesktop())).replace('\n', ' ');
	}

	@Test
	public void colourRowsClearTurnGemsSendTheBonusAndFewerRowsWinAtTimeUp() throws Exception {
		BaseGameScreen[] games = play(GameBoardScreen.class, "Gbs");
		GameBoardScreen a = (GameBoardScreen) games[0];
		// on the board of this seed, these drops turn a gem (the 14th) and clear the bottom row (the 20th)
		int[] drops = { 0, 3, 3, 3, 0, 7, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int drop = 0; drop < drops.length; drop++) {
			await(() -> GameBoardScreen.getState(a) == 0);
			while (((Byte) field(a, "cursorCol")).intValue() != drops[drop]) {
				key(a, 10, 5);
			}
			Unit held = (Unit) field(a, "heldTile");
			Unit hit = ((BoardRow) ((NodeList) field(a, "rowList")).getFirst()).tiles[drops[drop]];
			key(a, 10, 8);
			await(() -> GameBoardScreen.getState(a) == 0);
			// the drop flood-filled the tile it hit
			assertEquals(held.kind, hit.kind);
		}
		// fewer than the 25 gems are left
		assertTrue(((Integer) field(a, "gemsLeft")).intValue() < 25);
		// the other side reads the rows left as they were sent
		await(() -> ((Integer) field(games[1], "rivalScore")).intValue() == 19);
		// 500 coins are set here, as play takes minutes to earn them; the tap on the bonus icon
		// sends the bonus, and the other side's board is refilled
		Field coins = GameBoardScreen.class.getDeclaredField("coins");
		coins.setAccessible(true);
		coins.setInt(a, 500);
		String before = board(games[1]);
		tap(a, 150, 300);
		await(() -> shown().contains("Bonus sent to your opponent!") && shown().contains("Your opponent used a bonus!"));
		await(() -> {
			String after = board(games[1]);
			int changed = 0;
			for (int i = 0; i < before.length(); i++) {
				changed += before.charAt(i) != after.charAt(i) ? 1 : 0;
			}
			return changed > before.length() / 2;
		});
		new BoardTimeoutTask(a).run();
		// 19 rows left against 20: the initiator wins
		assertTrue(results(games, 101));
	}

	@Test
	public void memoryPairsRevealMatchAndTheFirstToFindAllWins() throws Exception {
		BaseGameScreen[] games = play(MemoryGameScreen.class, "Mem");
		MemoryGameScreen a = (MemoryGameScreen) games[0];
		await(() -> MemoryGameScreen.getState(a) == 1 && MemoryGameScreen.getState((MemoryGameScreen) games[1]) == 1);
		// both sides were dealt the same cards
		assertEquals(deal(a), deal(games[1]));
		Tile[][] tiles = MemoryGameScreen.getTiles(a);
		// one card cannot match itself; a miss turns both cards back
		tap(a, 0, BaseGameScreen.PANEL_H);
		tap(a, 0, BaseGameScreen.PANEL_H);
		assertTrue(tiles[0][0].revealed);
		assertFalse(tiles[0][0].matched);
		Tile other = tiles[1][0].symbol != tiles[0][0].symbol ? tiles[1][0] : tiles[2][0];
		tap(a, other.col * Tile.SIZE, BaseGameScreen.PANEL_H);
		assertTrue(other.revealed);
		await(() -> !other.revealed && !tiles[0][0].revealed);
		findAllPairs(a);
		assertTrue(results(games, 102));
		// the bonus of a full meter shuffled the other side's cards
		assertFalse(deal(a).equals(deal(games[1])));
	}

	/** The exit button is a small icon at the top-left: a tap on the panel beside it stays in the game. */
	@Test
	public void onlyTheExitIconOnThePanelLeavesTheGame() throws Exception {
		BaseGameScreen game = play(MemoryGameScreen.class, "Pnl")[1];
		await(() -> game.exitButton.getWidth() > 0);
		ui(() -> game.dialog.getFocusManager().handlePointer((byte) 21, 150, 10));
		assertFalse(game.isFinished());
		ui(() -> game.dialog.getFocusManager().handlePointer((byte) 21, 12, 12));
		assertTrue(game.isFinished());
	}

	/** Turns the cards over symbol by symbol, so that each two in a row are a pair. */
	static void findAllPairs(MemoryGameScreen game) throws Exception {
		for (int symbol = 0; symbol < 15; symbol++) {
			for (int col = 0; col < 5; col++) {
				for (int row = 0; row < 6; row++) {
					Tile tile = MemoryGameScreen.getTiles(game)[col][row];
					if (tile.symbol == symbol) {
						await(() -> MemoryGameScreen.getState(game) == 1);
						tap(game, col * Tile.SIZE, BaseGameScreen.PANEL_H + row * Tile.SIZE);
					}
				}
			}
		}
	}

	@Test
	public void sumRaceCountsDownAfterTheShowAndBothSeeTheSameWinner() throws Exception {
		BaseGameScreen[] games = play(RaceScreen.class, "Race");
		RaceScreen a = (RaceScreen) games[0];
		// the ready handshake took long; the countdown starts when the race shows
		MainMidlet.CLIENT_BEHIND_SERVER += 4;
		await(() -> ((Integer) field(a, "phase")).intValue() == 1);
		int[] keys = { 1, 6, 2, 5 };
		for (int i = 0; i < 4; i++) {
			EquationCard card = (EquationCard) field(a, "currentCard");
			String text = card.toString();
			int answer = Integer.parseInt(text.substring(text.lastIndexOf(' ') + 1));
			int choice = 0;
			while ((card.answers[choice] == answer) == (i > 0)) {
				choice++;
			}
			// one right answer, two wrong ones, one skip
			key(a, 10, i == 3 ? 8 : keys[choice]);
			await(() -> field(a, "currentCard") != card);
		}
		// an answer still pending when the clock reaches 0 counts on neither side
		await(() -> !((Boolean) field(a, "scrolling")).booleanValue());
		ui(() -> {
			a.onKeyPressed((byte) 10, 1);
			MainMidlet.CLIENT_BEHIND_SERVER += 60;
		});
		// the other side reads the wrong answers as they were sent
		assertFalse(results(games, 105));
		assertEquals(1, ((PlayerPanel) field(a, "myPanel")).correctCount);
		assertEquals(2, ((PlayerPanel) field(a, "myPanel")).wrongCount);
		assertEquals(2, ((PlayerPanel) field(games[1], "opponentPanel")).wrongCount);
		assertEquals(1, ((PlayerPanel) field(games[1], "opponentPanel")).skips);
	}

	@Test
	public void threeInARowTakesTurnsAndTheFirstRowWins() throws Exception {
		BaseGameScreen[] games = play(TurnGame.class, "Turn");
		assertEquals(threeInARow(games) == 0, results(games, 103));
	}

	/** The side that begins puts three in the top row, the other two below; returns that side. */
	static int threeInARow(BaseGameScreen[] games) throws Exception {
		int first = ((Boolean) field(games[0], "myTurn")).booleanValue() ? 0 : 1;
		int[] cells = { 0, 3, 1, 4, 2 };
		for (int move = 0; move < cells.length; move++) {
			BaseGameScreen game = games[(first + move) % 2];
			await(() -> ((Boolean) field(game, "myTurn")).booleanValue());
			tap(game, 24 + cells[move] % 3 * 64, 40 + cells[move] / 3 * 64);
		}
		return first;
	}

	@Test
	public void rinkDuelScoresPastTheEndsUntilThreePoints() throws Exception {
		BaseGameScreen[] games = play(RinkGame.class, "Rink");
		RinkGame a = (RinkGame) games[0];
		// the initiator strikes up past the other, who keeps aside, then the other way round
		for (int goal = 0; goal < 5; goal++) {
			BaseGameScreen striker = games[goal % 2];
			BaseGameScreen keeper = games[1 - goal % 2];
			RinkSprite hand = goal % 2 == 0 ? RinkGame.getLeftHand(a) : RinkGame.getRightHand(a);
			int before = ((Integer) field(a, "leftScore")).intValue() + ((Integer) field(a, "rightScore")).intValue();
			key(keeper, 10, 2);
			await(() -> Math.abs(hand.position.x - BaseGameScreen.SCREEN_W / 2 * FixedMath.ONE) < FixedMath.ONE);
			key(striker, 10, goal % 2 == 0 ? 1 : 6);
			await(() -> ((Integer) field(a, "leftScore")).intValue() + ((Integer) field(a, "rightScore")).intValue() > before);
			key(striker, 11, goal % 2 == 0 ? 1 : 6);
			key(keeper, 11, 2);
		}
		assertTrue(results(games, 106));
	}

	@Test
	public void sliderTournamentAddsThreeRoundsOnBothSides() throws Exception {
		BaseGameScreen[] games = play(TournamentGame.class, "Tour");
		for (int round = 0; round < 3; round++) {
			Thread.sleep(300);
			key(games[0], 10, 8);
			key(games[1], 10, 8);
		}
		results(games, 108);
	}
}
