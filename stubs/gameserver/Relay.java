/*
 * Stand-in for the game server's relay socket (see GameServer.java): it logs users in, keeps the
 * lobby with each user's filter and passes challenges, chat and game packets between two clients.
 *
 * Frames both ways as MessageConnection's: [command u8][body length u16 little-endian][body].
 * Numbers in bodies are little-endian (ByteUtils). str8 = [length u8][UTF-8 bytes].
 * entry = the bytes a client sends for itself after its login fields (unnamed.User's header, then
 *   [client type][major][minor][game count][game ids][2 label chars]); the relay hands them on
 *   unchanged to the others, in lists and in 24.
 * filter: 0 all users, 1 friends only, 2 users within one rank level; others as 0.
 *
 * Client to server (NetworkConnection):
 *   cmd call                        body                         server
 *   15  sendLogin(user, filter)     [filter][login str8][password str8][entry]  21 list, then 34, then 30 [0]; bad login: 33 for 15
 *    2  sendFilter(filter)          [filter]                     23 list
 *   19  sendJoin(user, filter)      [filter][entry]              ends a session or challenge (the other gets 31), 23 list
 *    6  sendChallenge(userId)       [user id i32]                the user gets 24 [entry of the challenger]; not free: 33 code 24 for 6
 *    7  sendReply(code)             [1 accept / 2 reject]        the challenger gets 25 [code]; on 1 both are a session; gone: 33 code 24 for 7
 *    3  sendLeave()                 empty                        ends the session or the pending challenge: the other gets 31
 *    4  sendLogout()                empty                        logout (as 3, and out of the lobby)
 *   24  sendTime()                  [client time ms i64]         more than 10 minutes off the server's clock: 33 for 24
 *   21  sendChallenge(me, game, t)  [game id][t i64][head 10 bytes]  the peer gets 27 with this body; no peer: 33 for 21
 *   16  sendReply(me, code, t)      [code][t i64][head 10 bytes] the peer gets 28 with this body
 *   11  sendReady()                 empty (ready)                the peer gets 36
 *   12  sendChat(text)              UTF-8 text                   the peer gets 26 with this body
 *   17  sendChatState(state)        [1 typing / 2 not]           the peer gets 37 with this body
 *    8  writeBytes(buf, len)        [type][game data]            the peer gets 29 with this body
 *    9  writeByte(code)             [code]                       the peer gets 30 with this body
 * Server to client: 21/23 [n u8][n entries]; 24 [entry]; 25 [code]; 26..30, 36, 37 as above; 31 empty
 * (the peer left); 34 empty (send the time); 33 [code u8][message length u16][message UTF-8][failed command].
 * A closed socket counts as 4.
 */
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Relay implements Runnable {

	final class Client implements Runnable {
		final Socket socket;
		OutputStream out;
		GameServer.User user;
		byte[] entry = new byte[0];
		int filter;
		boolean inLobby;
		Client peer, challenged, challenger;

		Client(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				out = socket.getOutputStream();
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int command = in.readUnsignedByte();
					byte[] body = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
					in.readFully(body);
					synchronized (Relay.this) {
						receive(this, command, body);
					}
				}
			} catch (IOException e) {
				synchronized (Relay.this) {
					leave(this);
					clients.remove(this);
				}
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}

		void send(int command, byte[] body) {
			byte[] frame = new byte[body.length + 3];
			frame[0] = (byte) command;
			frame[1] = (byte) body.length;
			frame[2] = (byte) (body.length >> 8);
			System.arraycopy(body, 0, frame, 3, body.length);
			try {
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				System.out.println("[relay] send " + command + " failed: " + e);
			}
		}

		void error(int failed, int code, String message) {
			byte[] text = message.getBytes(StandardCharsets.UTF_8);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(code);
			b.write(text.length);
			b.write(text.length >> 8);
			b.write(text, 0, text.length);
			b.write(failed);
			send(33, b.toByteArray());
		}
	}

	/** The commands passed to the peer, and the packet each becomes there. */
	private static final int[] FORWARD = {21, 16, 11, 12, 17, 8, 9}, FORWARDED = {27, 28, 36, 26, 37, 29, 30};

	private final GameServer server;
	private final ServerSocket serverSocket;
	private final List<Client> clients = new ArrayList<Client>();

	Relay(GameServer server, int port) throws IOException {
		this.server = server;
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(this, "relay").start();
	}

	int getPort() {
		return serverSocket.getLocalPort();
	}

	void close() {
		try {
			serverSocket.close();
			synchronized (this) {
				for (Client c : clients) {
					c.socket.close();
				}
			}
		} catch (IOException ignored) {
		}
	}

	public void run() {
		try {
			while (true) {
				Client client = new Client(serverSocket.accept());
				synchronized (this) {
					clients.add(client);
				}
				new Thread(client, "relay client").start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void receive(Client c, int command, byte[] body) {
		int forward = 0;
		while (forward < FORWARD.length && FORWARD[forward] != command) {
			forward++;
		}
		if (c.user == null && command != 15) {
			c.error(command, 1, "Not logged in");
		} else if (command == 15) {
			int login = 1 + 1 + (body[1] & 255);
			GameServer.User user = server.login(string(body, 1), string(body, login));
			if (user == null) {
				c.error(15, 1, "Wrong nickname or password");
				return;
			}
			c.user = user;
			c.filter = body[0];
			c.entry = copy(body, login + 1 + (body[login] & 255));
			c.inLobby = true;
			c.send(21, lobby(c));
			c.send(34, new byte[0]);
			c.send(30, new byte[] {0});
		} else if (command == 2) {
			c.filter = body[0];
			c.send(23, lobby(c));
		} else if (command == 19) {
			leave(c);
			c.filter = body[0];
			c.entry = body.length > 1 ? copy(body, 1) : c.entry;
			c.inLobby = true;
			c.send(23, lobby(c));
		} else if (command == 6) {
			int id = body[0] & 255 | (body[1] & 255) << 8 | (body[2] & 255) << 16 | body[3] << 24;
			Client target = null;
			for (Client t : clients) {
				target = t != c && free(t) && t.user.id == id ? t : target;
			}
			if (target == null) {
				c.error(6, 24, "User not available");
				return;
			}
			c.challenged = target;
			target.challenger = c;
			target.send(24, c.entry);
		} else if (command == 7) {
			Client challenger = c.challenger;
			c.challenger = null;
			if (challenger == null || challenger.challenged != c) {
				c.error(7, 24, "User not available");
				return;
			}
			challenger.challenged = null;
			if (body[0] == 1) {
				c.peer = challenger;
				challenger.peer = c;
				c.inLobby = challenger.inLobby = false;
			}
			challenger.send(25, new byte[] {body[0]});
		} else if (command == 3 || command == 4) {
			leave(c);
			c.inLobby = c.inLobby && command == 3;
		} else if (command == 24) {
			long time = 0;
			for (int i = 7; i >= 0; i--) {
				time = time << 8 | body[i] & 255;
			}
			if (Math.abs(time - System.currentTimeMillis()) > 10 * 60 * 1000) {
				c.error(24, 1, "Clock differs from the server's");
			}
		} else if (command == 21 && c.peer == null) {
			c.error(21, 1, "No opponent");
		} else if (forward < FORWARD.length) {
			if (c.peer != null) {
				c.peer.send(FORWARDED[forward], body);
			}
		} else {
			c.error(command, 1, "Unknown command " + command);
		}
	}

	/**
	 * Ends c's session or pending challenge; the other side is told with 31.
	 */
	private void leave(Client c) {
		Client[] others = {c.peer, c.challenged, c.challenger};
		for (Client other : others) {
			if (other != null) {
				other.peer = other.challenged = other.challenger = null;
				other.send(31, new byte[0]);
			}
		}
		c.peer = c.challenged = c.challenger = null;
	}

	private boolean free(Client t) {
		return t.user != null && t.inLobby && t.peer == null && t.challenged == null && t.challenger == null;
	}

	private byte[] lobby(Client c) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0);
		int n = 0;
		synchronized (server) {
			for (Client t : clients) {
				boolean shown = c.filter == 1 ? c.user.friends.contains(t.user == null ? 0 : t.user.id)
						: c.filter != 2 || t.user != null && Math.abs(t.user.level() - c.user.level()) <= 1;
				if (t != c && free(t) && shown && n < 255) {
					b.write(t.entry, 0, t.entry.length);
					n++;
				}
			}
		}
		byte[] list = b.toByteArray();
		list[0] = (byte) n;
		return list;
	}

	private static String string(byte[] body, int at) {
		return new String(body, at + 1, body[at] & 255, StandardCharsets.UTF_8);
	}

	private static byte[] copy(byte[] body, int from) {
		byte[] rest = new byte[body.length - from];
		System.arraycopy(body, from, rest, 0, rest.length);
		return rest;
	}
}
