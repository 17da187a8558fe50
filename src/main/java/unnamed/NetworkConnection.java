package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;

import org.nordetec.MainMidlet;

/**
 * The socket to the server's relay. Frames are framed as MessageConnection's: the command byte, a
 * short body length, then the body. A background thread reads incoming frames and passes each to
 * the listener as an array of the body's size. The command numbers of the calls are listed in the
 * relay stand-in (stubs/gameserver/Relay.java).
 */
public final class NetworkConnection implements ChallengeConnection, Runnable {
	private static final int HEADER_SIZE = ByteUtils.LENGTH_BYTE + ByteUtils.SHORT_SIZE;

	/**
	 * Set when the relay is reached through the Bluetooth bridge rather than a socket.
	 */
	public static boolean useCustomConnection = false;

	private volatile boolean running;
	private InputStream input = null;
	private OutputStream output = null;
	private boolean paused = false;
	private boolean ready = false;
	private ConnectionListener listener;
	private Connection connection;
	private byte[] outBuffer = new byte[1024];

	public NetworkConnection(final Connection connection, ConnectionListener listener) throws IOException {
		this.connection = connection;
		this.listener = listener;
		this.input = ((StreamConnection) connection).openInputStream();
		this.output = ((StreamConnection) connection).openOutputStream();

		running = true;
		new java.lang.Thread(this).start();
	}

	public final boolean isConnected() {
		return running && connection != null;
	}

	/**
	 * Set once the login was answered, until the arena logs out.
	 */
	public final boolean isReady() {
		return ready;
	}

	public final void setReady(boolean flag) {
		this.ready = flag;
	}

	/**
	 * Set while this user is out of the lobby, in a challenge session.
	 */
	public final boolean isPaused() {
		return paused;
	}

	public final void setPaused(boolean flag) {
		this.paused = flag;
	}

	public final void closeStreams() {
		running = false;

		try {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
			if (connection != null) {
				connection.close();
			}
		} catch (Exception e) {
		}
		input = null;
		output = null;
		connection = null;
	}

	private void send(byte[] buf, byte command, int length) {
		buf[0] = command;
		ByteUtils.writeShort(buf, 1, (short) (length - HEADER_SIZE));

		// Once closed, sends are dropped silently.
		if (running && output != null) {
			try {
				output.write(buf, 0, length);
				output.flush();
			} catch (Exception e) {
				onError(e);
			}
		}
	}

	public final void run() {
		byte[] head = new byte[HEADER_SIZE];
		int pos = 0;
		int read;

		while (running) {
			try {
				pos = 0;
				while (pos < HEADER_SIZE) {
					if ((read = input.read(head, pos, HEADER_SIZE - pos)) == -1) {
						throw new IOException("Read returned -1");
					}
					pos += read;
				}
				byte[] body = new byte[ByteUtils.readShort(head, 1) & 0xffff];
				pos = 0;
				while (pos < body.length) {
					if ((read = input.read(body, pos, body.length - pos)) == -1) {
						throw new IOException("Read returned -1");
					}
					pos += read;
				}

				listener.onPacket(body, head[0], body.length);
			} catch (IOException e) {
				onError(e);
			} catch (Throwable t) {
				LogStore.logError(t);
			}
		}
	}

	/**
	 * A failed read or write means the relay is lost: the reader stops and the listener is told
	 * once.
	 */
	private void onError(final Exception e) {
		if (running) {
			running = false;
			listener.onConnectionError(new IOException("Connection lost: " + e));
		}
	}

	/**
	 * Writes the user as the lobby shows it: its header with the active head, the client type and
	 * version, its games and its language.
	 */
	private int writeEntry(User user, int len) {
		len = user.write(outBuffer, len, true, false);
		outBuffer[len++] = user.getClientType();
		outBuffer[len++] = MainMidlet.CLIENT_VERSION[0];
		outBuffer[len++] = MainMidlet.CLIENT_VERSION[1];
		byte[] games = user.getGames();
		outBuffer[len++] = (byte) games.length;
		for (int i = 0; i < games.length; i++) {
			outBuffer[len++] = games[i];
		}
		String label = user.getLanguageCode() + "  ";
		outBuffer[len++] = (byte) label.charAt(0);
		outBuffer[len++] = (byte) label.charAt(1);
		return len;
	}

	public final synchronized void sendLogin(User user, byte filter) {
		int len = HEADER_SIZE;
		outBuffer[len++] = filter;
		len = ByteUtils.writeString(outBuffer, len, user.getUserId(), 1);
		len = ByteUtils.writeString(outBuffer, len, user.getPassword(), 1);
		len = writeEntry(user, len);
		send(outBuffer, (byte) 15, len);
	}

	public final synchronized void sendFilter(byte filter) {
		int len = HEADER_SIZE;
		outBuffer[len++] = filter;
		send(outBuffer, (byte) 2, len);
	}

	public final synchronized void sendJoin(User user, byte filter) {
		int len = HEADER_SIZE;
		outBuffer[len++] = filter;
		len = writeEntry(user, len);
		send(outBuffer, (byte) 19, len);
	}

	public final synchronized void sendChallenge(int userId) {
		send(outBuffer, (byte) 6, ByteUtils.writeInt(outBuffer, HEADER_SIZE, userId));
	}

	public final synchronized void sendReply(byte code) {
		outBuffer[HEADER_SIZE] = code;
		send(outBuffer, (byte) 7, HEADER_SIZE + 1);
	}

	/**
	 * Leaves the session or withdraws the pending challenge.
	 */
	public final synchronized void sendLeave() {
		send(outBuffer, (byte) 3, HEADER_SIZE);
	}

	/**
	 * Logs out.
	 */
	public final synchronized void sendLogout() {
		send(outBuffer, (byte) 4, HEADER_SIZE);
	}

	public final synchronized void sendTime() {
		send(outBuffer, (byte) 24, ByteUtils.writeLong(outBuffer, HEADER_SIZE, MainMidlet.currentTimeMillis()));
	}

	/**
	 * Proposes a game to the peer: the game, the time that seeds it and the active head.
	 */
	public final synchronized void sendChallenge(User user, byte gameId, long time) {
		sendGame(user, (byte) 21, gameId, time);
	}

	public final synchronized void sendReply(User user, byte code, long time) {
		sendGame(user, (byte) 16, code, time);
	}

	private void sendGame(User user, byte command, byte value, long time) {
		int len = HEADER_SIZE;
		outBuffer[len++] = value;
		len = ByteUtils.writeLong(outBuffer, len, time);
		len = user.getActiveHead().writeBytes(outBuffer, len);
		send(outBuffer, command, len);
	}

	/**
	 * Tells the peer that the game is ready.
	 */
	public final synchronized void sendReady() {
		send(outBuffer, (byte) 11, HEADER_SIZE);
	}

	public final synchronized void sendChat(String text) {
		send(outBuffer, (byte) 12, ByteUtils.writeString(outBuffer, HEADER_SIZE, text, 0));
	}

	public final synchronized void sendChatState(byte state) {
		outBuffer[HEADER_SIZE] = state;
		send(outBuffer, (byte) 17, HEADER_SIZE + 1);
	}

	public final int available() {
		return HEADER_SIZE;
	}

	/**
	 * Sends a game message that the sink wrote from available() on; offset is where it ends.
	 */
	public final synchronized void writeBytes(byte[] buf, int offset) {
		send(buf, (byte) 8, offset);
	}

	public final synchronized void writeByte(byte code) {
		outBuffer[HEADER_SIZE] = code;
		send(outBuffer, (byte) 9, HEADER_SIZE + 1);
	}
}
