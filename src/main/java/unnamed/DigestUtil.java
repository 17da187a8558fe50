package unnamed;

public final class DigestUtil {

	public static String digestHex(String str) {
		DigestState digest = new DigestState();
		// Bytes use the default encoding; a null string throws NullPointerException.
		digest.update(str.getBytes(), 0, str.getBytes().length);
		// Get the 16-byte digest:
		byte[] result = new byte[16];
		digest.doFinal(result, 0);
		// Get the hex string:
		return ByteUtils.toHex(result);
	}

}
