package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The result of one played game, kept in the account's results store until it is uploaded. Its
 * query part is "gameId,won,headId,opponentId,durationMs,matchTime,kind,mode,checksum" (won is 1
 * or 0; headId is the own head, opponentId the other user); the checksum is the lower-case MD5 hex
 * of the text before ",checksum" followed by the secret shared with the server.
 */
public class GameResult implements RmsRecord {

	private String storeName;

	private int recordId;

	private byte gameId;

	private String data;

	private int headId;

	/**
	 * Needed by RecordStoreHelper.loadRecords, which creates records by reflection.
	 */
	public GameResult() {
	}

	public GameResult(byte gameId, boolean won, User winner, User loser, int durationMs, long matchTime, byte kind, byte mode, String secret) {
		this.gameId = gameId;
		User self = won ? winner : loser;
		headId = self.getActiveHead().getHeadId();
		String text = new StringBuffer().append(gameId).append(',').append(won ? 1 : 0).append(',').append(headId).append(',')
				.append((won ? loser : winner).getId()).append(',').append(durationMs).append(',').append(matchTime).append(',')
				.append(kind).append(',').append(mode).toString();
		data = text + "," + DigestUtil.digestHex(text + secret).toLowerCase();
	}

	public final String getStoreName() {
		return storeName;
	}

	public final void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public final int getRecordId() {
		return recordId;
	}

	public final void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public final int getGameId() {
		return gameId;
	}

	/**
	 * The id of the head that played.
	 */
	public final int getHeadId() {
		return headId;
	}

	/**
	 * The value of the upload's form field gr<i>; it holds URL-safe characters only.
	 */
	public final String getQueryPart() {
		return data;
	}

	public final byte[] toBytes() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(gameId);
			out.writeInt(headId);
			out.writeUTF(data);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final void fromBytes(byte[] bytes) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		gameId = in.readByte();
		headId = in.readInt();
		data = in.readUTF();
		in.close();
	}
}
