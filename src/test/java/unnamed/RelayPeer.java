package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.Connector;

import org.kalmeo.kuix.core.Kuix;
import org.nordetec.MainMidlet;

import gameserver.GameServer;

/**
 * The online arena tests: the game (alice, signed up on the stand-in) and a second client, bobby:
 * a player of the stand-in logged in to its relay through its own NetworkConnection, as the other
 * phone's arena does. One JVM runs one MIDlet, so the other phone is its connection alone: the
 * packets it gets wait in a queue, or go to its session's ChallengeHandler once it has one.
 */
final class RelayPeer implements ConnectionListener {

	final User user;
	final NetworkConnection connection;
	private final LinkedBlockingQueue<Object[]> packets = new LinkedBlockingQueue<Object[]>();
	/** Bobby's session, which takes his packets once set. */
	ChallengeHandler session;
	/** Alice as bobby's challenge showed her. */
	final User alice = new User();
	static Emulator game;
	static OnlineArenaFrame arena;

	/**
	 * Signs alice in on a new stand-in, logs bobby in, stores a game result of alice, and takes her
	 * into the online arena, where the lobby lists bobby; returns bobby.
	 */
	static RelayPeer enter() throws Exception {
		game = StandIn.firstRun();
		GameDriver.select("Sign in");
		StandIn.submit(game, "alice", "secret1", "Sign in");
		StandIn.popup("Done!");
		GameDriver.key(GameDriver.SOFT1);
		RelayPeer bob = new RelayPeer(StandIn.server, "bobby", new byte[] { 101, 102, 103, 105, 106, -108 });
		MainMidlet.account.addGameResult(new GameResult((byte) 101, true, MainMidlet.account.getAccountUser(), bob.user, 60000, 60000L, (byte) 1, (byte) 2, GameServer.RESULT_SECRET));
		GameDriver.select("Online arena");
		StandIn.popup("Connect to the online arena?");
		GameDriver.key(GameDriver.SOFT1);
		Phone.await(null, "Players: 1");
		arena = (OnlineArenaFrame) GameDriver.frame();
		return bob;
	}

	/** Alice challenges the first user of the lobby; bobby gets the challenge. */
	byte[] challenged() throws Exception {
		GameDriver.press(GameDriver.screen().findComponent("content").getChild().getChild().getChild().getChild());
		byte[] entry = expect(24);
		OnlineArenaFrame.readEntry(arena, alice, entry, 0, true);
		return entry;
	}

	/** Alice is in a session with bobby, who accepted her challenge; his card is closed. */
	static RelayPeer session() throws Exception {
		RelayPeer bob = enter();
		bob.accepted();
		return bob;
	}

	void accepted() throws Exception {
		challenged();
		connection.sendReply((byte) 1);
		Phone.await(null, "ChallengeHandler");
		StandIn.popup("bobby");
		GameDriver.key(GameDriver.SOFT1);
	}

	/** Sends an action to the frames, as a widget does. */
	static void action(final String name, final Object... args) throws Exception {
		GamesTest.ui(() -> Kuix.sendAction(new Object[] { name, args }));
		GameDriver.idle();
	}

	/** Signs the player up and logs it in to the lobby (filter all), with these games. */
	RelayPeer(GameServer server, String name, byte[] games) throws Exception {
		StandIn.addUser(server, name, "secret");
		int id = Integer.parseInt(field(name, "secret", "id"));
		user = new User(id, 0, "", "secret", name, "", "", "en", false, false, 0, 0, true, "", "");
		user.setActiveHead(new Record(1, user, id, 3, "", (byte) 0, 0L, (byte) 1, (byte) 0, 100));
		user.setClientVersion((byte) 2, (byte) 1, (byte) 0);
		user.setOddSeeds(games);
		connection = new NetworkConnection(Connector.open("socket://127.0.0.1:" + server.getRelayPort()), this);
		connection.sendLogin(user, (byte) 0);
		expect(21);
	}

	/** A field of the player as the stand-in has it. */
	static String field(String name, String password, String field) throws Exception {
		String reply = StandIn.call(name, password, "/getUser.xml", null);
		return reply.substring(reply.indexOf("<" + field + ">") + field.length() + 2, reply.indexOf("</" + field + ">"));
	}

	public boolean onPacket(byte[] buf, byte command, int length) {
		if (session != null && session.onPacket(buf, command, length)) {
			return true;
		}
		packets.add(new Object[] { new Integer(command), buf });
		return true;
	}

	public void onConnectionError(Exception e) {
		packets.add(new Object[] { new Integer(-1), new byte[0] });
	}

	/** Waits (up to 10 s) for a packet of that command, skipping others; returns its body. */
	byte[] expect(int command) throws InterruptedException {
		for (Object[] p; (p = packets.poll(10, TimeUnit.SECONDS)) != null;) {
			if (((Integer) p[0]).intValue() == command) {
				return (byte[]) p[1];
			}
		}
		throw new AssertionError("no packet " + command);
	}
}
