/*
 * Sends and receives framed messages over a stream connection. The constructor opens both streams
 * and starts the reader thread. Each synchronized sender builds its body in the shared outBuffer
 * after HEADER_SIZE bytes and passes the end offset to send, which fills in the header. Send and
 * receive failures both go through onError, which stops the reader after more than five errors
 * without a delivered frame in between and then tells the listener.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;

/**
 * Frames messages as one type byte, a short body length, then the body. A background thread reads
 * incoming frames and passes each to the listener.
 */
public final class MessageConnection implements ChallengeConnection, Runnable {
	/**
	 * The type byte sits at index 0, and the length field is written from index 1.
	 */
	private static final short HEADER_SIZE = (short) (ByteUtils.LENGTH_BYTE + ByteUtils.SHORT_SIZE);
	private static int bodyOffset = HEADER_SIZE;
	
	private volatile boolean running;
	/**
	 * Volatile because both the reader thread and sender threads update it; it is reset only after
	 * a frame has been delivered.
	 */
	private volatile int errorCount = 0;
	private InputStream input = null;
	private OutputStream output = null;
	private boolean paused = false;
	private ConnectionListener listener;
	private Connection connection;
	/**
	 * Reused, and grown to the largest frame seen; only the first packetLength bytes passed to the
	 * listener belong to the current frame, and the next frame overwrites them.
	 */
	private byte[] inBuffer = new byte[1024];
	/**
	 * A fixed buffer shared by every sender, which is why the senders hold the object's lock.
	 */
	private byte[] outBuffer = new byte[1024];

	public MessageConnection(final Connection connection, ConnectionListener listener) throws IOException {
		this.connection = connection;
		this.listener = listener;
		this.input = ((StreamConnection) connection).openDataInputStream();
		this.output = ((StreamConnection) connection).openDataOutputStream();

		running = true;
		// The reader thread starts only once both streams are open.
		new Thread(this).start();
	}

	public final void setPaused(boolean flag) {
		this.paused = flag;
	}

	public final boolean isPaused() {
		return paused;
	}

	/**
	 * running is cleared first so the reader loop stops. Close failures are ignored, and the
	 * fields are nulled, so a second call skips every step.
	 */
	public final void close() {
		running = false;

		if (input != null) {
			try {
				input.close();
			} catch (Exception e) {
			}
			input = null;
		}
		if (output != null) {
			try {
				output.close();
			} catch (Exception e) {
			}
			output = null;
		}
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
			}
			connection = null;
		}

		inBuffer = null;
	}

	public final boolean isOpen() {
		if (!running || connection == null) {
			return false;
		} else {
			return true;
		}
	}

	private void send(byte[] buf, byte type, int length) {
		// length arrives as the end offset including the header; the body length written is length
		// minus HEADER_SIZE, and exactly the original length bytes are sent.
		length -= HEADER_SIZE;
		
		buf[0] = type;
		ByteUtils.writeShort(buf, 1, (short) length);

		// Once the connection is closed, the frame is dropped without an error.
		if (running && connection != null) {
			try {
				if (buf != null) {
					output.write(buf, 0, length + HEADER_SIZE);
				}
				output.flush();
			} catch (Exception e) {
				onError(e);
			}
		}
	}

	public final void run() {
		byte[] buf = new byte[ByteUtils.SHORT_SIZE];
		int read = 0;
		short packetLength = 0;
		int pos = 0;
		byte type;

		while (running) {
			try {
				// Reaching end of stream on the type byte throws, so it is counted by onError like
				// any read failure.
				if ((type = (byte) input.read()) == -1) {
					throw new Exception("Read returned -1");
				}
				buf[0] = (byte) input.read();
				buf[1] = (byte) input.read();

				packetLength = ByteUtils.readShort(buf, 0);

				// A zero-length frame still reaches the listener, with length 0.
				if (packetLength > 0) {
					if (packetLength > inBuffer.length) {
						inBuffer = new byte[packetLength];
					}
					pos = 0;
					// A stream read may return fewer bytes than asked, so it repeats until the
					// whole body is in.
					while (pos < packetLength) {
						read = input.read(inBuffer, pos, packetLength - pos);
						if (read == -1) {
							throw new Exception("Read returned -1");
						}
						pos += read;
					}
				}

				// The listener runs on the reader thread.
				listener.onPacket(inBuffer, type, packetLength);
				errorCount = 0;
			} catch (Exception e) {
				onError(e);
			} catch (final Throwable t) {
				LogStore.logError(t);
				onError(t);
			}
		}

		// Runs after close() or after too many errors, and releases the streams and the
		// connection.
		close();
	}

	private void onError(final Throwable e) {
		errorCount++;
		// The sixth error without a delivered frame in between stops the reader.
		if (errorCount > 5) {
			running = false;
			// notify the listener
			if (listener != null) {
				listener.onConnectionError(new IOException(
						"Connection lost: "+ e));
			}
		}
	}

	public final synchronized void sendObject(User obj) {
		int len = HEADER_SIZE;

		// write returns the new end offset, which then goes to send.
		len = obj.write(outBuffer, len, true, false);
		send(outBuffer, (byte) 1, len);
	}

	public final synchronized void sendChat(String s) {
		int len = HEADER_SIZE;

		len = ByteUtils.writeString(outBuffer, len, s, 0);
		send(outBuffer, (byte) 2, len);
	}

	public final synchronized void sendChallenge(User user, byte gameId, long time) {
		int len = HEADER_SIZE;

		// Challenge body: game id byte, time as a long, then the active head's bytes; sendReply
		// uses the same shape with a code byte first.
		outBuffer[len++] = gameId;
		len = ByteUtils.writeLong(outBuffer, len, time);
		len = user.getActiveHead().writeBytes(outBuffer, len);

		send(outBuffer, (byte) 3, len);
	}

	public final synchronized void sendReply(User user, byte code, long time) {
		int len = HEADER_SIZE;

		outBuffer[len++] = code;
		len = ByteUtils.writeLong(outBuffer, len, time);
		len = user.getActiveHead().writeBytes(outBuffer, len);

		send(outBuffer, (byte) 4, len);
	}

	public final synchronized void sendText(String txt) {
		int len = HEADER_SIZE;
		len = ByteUtils.writeString(outBuffer, len, txt, 1);
		send(outBuffer, (byte) 5, len);
	}

	public final synchronized void sendTagged(byte opcode, String value) {
		int len = HEADER_SIZE;
		outBuffer[len++] = opcode;
		len = ByteUtils.writeString(outBuffer, len, value, 1);
		send(outBuffer, (byte) 6, len);
	}

	public final synchronized void sendSignal(byte opcode) {
		int len = HEADER_SIZE;
		outBuffer[len++] = opcode;
		send(outBuffer, (byte) 9, len);
	}

	public final synchronized void sendReady() {
		int len = HEADER_SIZE;
		send(outBuffer, (byte) 10, len);
	}

	public final synchronized void sendChatState(byte state) {
		int len = HEADER_SIZE;
		outBuffer[len++] = state;
		send(outBuffer, (byte) 11, len);
	}

	/**
	 * Returns the offset where a caller's body must start, equal to HEADER_SIZE.
	 */
	public final int available() {
		return bodyOffset;
	}

	/**
	 * offset is the end of what the sink wrote, header included. Synchronized like the senders, so
	 * its frame goes out whole between theirs.
	 */
	public final synchronized void writeBytes(byte[] buf, int offset) {
		// The caller must leave HEADER_SIZE bytes free at the start of buf, because send
		// overwrites them.
		send(buf, (byte) 7, offset);
	}

	public final synchronized void writeByte(byte v) {
		int len = HEADER_SIZE;
		outBuffer[len++] = v;
		send(outBuffer, (byte) 8, len);
	}
}
