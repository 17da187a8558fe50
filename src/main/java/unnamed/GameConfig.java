/*
 * Holds the game configuration that is stored as record 1 of the "Config" store: revision,
 * critical message, challenge flag, server and relay endpoints, shop URL and a string map of
 * per-game values. load() fills the static instance from the record store, or saves a fresh
 * default when nothing is stored. readFrom overwrites fields from an XML stream. toBytes and
 * fromBytes encode the same fields in one fixed order, with the map flattened to a "key=value;"
 * string. getIntValue reads numeric entries from that map.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class GameConfig implements RmsRecord {

	/**
	 * Stays null until load() runs.
	 */
	public static GameConfig instance;
	private int schemaVersion;
	private int revision;
	private String criticalMessage;
	private boolean challengeEnabled;
	private String serverType;
	private String serverAddress;
	private int serverPort;
	private String relayAddress;
	private int relayPort;
	private String shopUrl;
	/**
	 * Keyed by the id attribute of "game" tags; both keys and values are Strings.
	 */
	private Hashtable values;

	public GameConfig() {
		// Defaults persisted by load() when the store is empty; readFrom never changes
		// schemaVersion.
		schemaVersion = 30;
		revision = 0;
		criticalMessage = "";
		challengeEnabled = true;
		serverType = "";
		serverAddress = "";
		serverPort = 0;
		relayAddress = "";
		relayPort = 0;
		shopUrl = "";
		values = new Hashtable();
	}

	public final int getSchemaVersion() {
		return schemaVersion;
	}

	public final int getRevision() {
		return revision;
	}

	public final boolean hasCriticalMessage() {
		// Both null and empty count as no message.
		return criticalMessage != null && !criticalMessage.equals("");
	}

	public final String getCriticalMessage() {
		return criticalMessage;
	}

	public final String getStoreName() {
		return "Config";
	}

	/**
	 * The config is always record 1 of "Config", so the store and record setters keep nothing.
	 */
	public final void setStoreName(String storeName) {
	}

	public final int getRecordId() {
		return 1;
	}

	public final void setRecordId(int recordId) {
	}

	/**
	 * A constant 1, separate from schemaVersion.
	 */
	public final int getVersion() {
		return 1;
	}

	public final void onSaved(int recordId) {
	}

	/**
	 * The JSON text is ignored; the fields come from fromBytes.
	 */
	public final void onLoaded(String json) {
	}

	public final String getServerType() {
		return serverType;
	}

	public final String getServerAddress() {
		return serverAddress;
	}

	public final int getServerPort() {
		return serverPort;
	}

	public final String getRelayAddress() {
		return relayAddress;
	}

	public final int getRelayPort() {
		return relayPort;
	}

	public final byte[] toBytes() {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

			try {
				// The write order must match fromBytes exactly, since the reader is positional.
				// Each string must be non-null, because writeUTF throws on null, and its encoded
				// length must fit in 65535 bytes.
				dataOutputStream.writeInt(schemaVersion);
				dataOutputStream.writeInt(revision);
				dataOutputStream.writeUTF(criticalMessage);
				dataOutputStream.writeBoolean(challengeEnabled);
				dataOutputStream.writeUTF(serverType);
				dataOutputStream.writeUTF(serverAddress);
				dataOutputStream.writeInt(serverPort);
				dataOutputStream.writeUTF(relayAddress);
				dataOutputStream.writeInt(relayPort);
				dataOutputStream.writeUTF(shopUrl);
				dataOutputStream.writeUTF(serializeValues());
				return byteArrayOutputStream.toByteArray();
			} finally {
				dataOutputStream.close();
				byteArrayOutputStream.close();
			}
		} catch (Throwable thrown) {
			// IOException from the streams leaves as an unchecked throw, so toBytes declares
			// nothing.
			throw sneakyThrow(thrown);
		}
	}

	public final void fromBytes(byte[] buffer) throws IOException {
		// Reads in the same order toBytes writes; a buffer that ends early throws EOFException.
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer, 0, buffer.length);
		DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

		try {
			schemaVersion = dataInputStream.readInt();
			revision = dataInputStream.readInt();
			criticalMessage = dataInputStream.readUTF();
			challengeEnabled = dataInputStream.readBoolean();
			serverType = dataInputStream.readUTF();
			serverAddress = dataInputStream.readUTF();
			serverPort = dataInputStream.readInt();
			relayAddress = dataInputStream.readUTF();
			relayPort = dataInputStream.readInt();
			shopUrl = dataInputStream.readUTF();
			values = parseValues(dataInputStream.readUTF());
		} finally {
			dataInputStream.close();
			byteArrayInputStream.close();
		}
	}

	private String serializeValues() {
		// Example: {"5"->"12", "7"->"3"} gives "5=12;7=3;", in whatever order the Hashtable
		// enumerates. parseValues splits at the first '=' and the next ';', so keys must not
		// contain '=' and values must not contain ';'.
		String result = "";
		String key = null;
		Enumeration keys = values.keys();

		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			result = new StringBuffer().append(result).append(key).append("=").append(values.get(key)).append(";").toString();
		}

		return result;
	}

	private static Hashtable parseValues(String serializedValues) {
		Hashtable result = new Hashtable();
		int index = 0;

		// Trace "5=12;7=3;": '=' is at 1, so the key is "5" and the value runs to ';' at 4, giving
		// "12" and index 5. The next pair gives "7"->"3" and index 9, which equals the length, so
		// the loop stops. An empty string yields an empty table. A missing '=' or ';' makes
		// indexOf return -1 and substring throw.
		while (index < serializedValues.length()) {
			String key = serializedValues.substring(index, serializedValues.indexOf("=", index));
			String value = serializedValues.substring(
					serializedValues.indexOf("=", index) + 1,
					serializedValues.indexOf(";", serializedValues.indexOf("=", index) + 1));

			index = serializedValues.indexOf(";", serializedValues.indexOf("=", index) + 1) + 1;
			result.put(key, value);
		}

		return result;
	}

	/**
	 * Reads child tags until a closing tag. "var" tags set fields by numeric id, and unknown ids
	 * are read and ignored. "game" tags add to values. A non-numeric id or number throws
	 * NumberFormatException. schemaVersion is never set here.
	 */
	public final void readFrom(XmlReader reader) throws IOException, ParseException {
		boolean recognized = false;
		// Moves to the first child; the loop ends at the end tag of the enclosing element.
		reader.nextTag();

		// 3 marks a closing tag
		while (reader.getEventType() != 3) {
			String tagName = reader.getName();
			recognized = false;

			if ("var".equals(tagName)) {
				int id = Integer.parseInt(reader.getAttributeValue(null, "id"));
				String text = reader.nextText();
				recognized = true;

				// Unknown ids change nothing, and nextText has already consumed their text, so
				// they need no skip.
				switch (id) {
					case 1:
						revision = Integer.parseInt(text);
						break;
					case 2:
						criticalMessage = ParseUtil.trimToString(text);
						break;
					case 3:
						challengeEnabled = BooleanUtil.parseBool(text);
						break;
					case 4:
						serverType = ParseUtil.trimToString(text);
						break;
					case 5:
						serverAddress = ParseUtil.trimToString(text);
						break;
					case 6:
						serverPort = Integer.parseInt(text);
						break;
					case 7:
						relayAddress = ParseUtil.trimToString(text);
						break;
					case 8:
						relayPort = Integer.parseInt(text);
						break;
					case 9:
						shopUrl = ParseUtil.trimToString(text);
						break;
				}
			} else if ("game".equals(tagName)) {
				String key = reader.getAttributeValue(null, "id");
				String value = reader.nextText();
				values.put(key, value);
				recognized = true;
			} else {
				new StringBuffer().append("Unexpected tag: ").append(tagName).toString();
			}

			// Tags other than "var" and "game" are skipped whole, children included.
			if (!recognized) {
				reader.skipSubTree();
			}

			// Advances to the next sibling start tag or to the enclosing end tag.
			reader.nextTag();
		}
	}

	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("revision: ").append(revision);
		stringBuffer.append(", critical message: ").append(criticalMessage);
		stringBuffer.append(", is challenge enabled: ").append(challengeEnabled);
		stringBuffer.append(", server type: ").append(serverType);
		stringBuffer.append(", server address: ").append(serverAddress);
		stringBuffer.append(", server port: ").append(serverPort);
		stringBuffer.append(", relay address: ").append(relayAddress);
		stringBuffer.append(", relay port: ").append(relayPort);
		stringBuffer.append(", GH shop URL: ").append(shopUrl);
		return stringBuffer.toString();
	}

	public final int getIntValue(int key) {
		try {
			// A missing key gives null and a non-numeric value fails to parse; both return -1,
			// which looks the same as a stored "-1".
			return Integer.parseInt((String) values.get(String.valueOf(key)));
		} catch (Exception e) {
			return -1;
		}
	}

	public static void load() {
		// A null result means nothing is stored, so a default config is saved and the next load
		// finds it.
		instance = (GameConfig) RecordStoreHelper.loadFirstRecord("Config", GameConfig.class);
		if (instance == null) {
			RecordStoreHelper.saveRecord(instance = new GameConfig());
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the original throwable propagates unchanged. The RuntimeException
		// return type only lets callers write "throw sneakyThrow(...)" and satisfy the compiler.
		throw (T) thrown;
	}
}
