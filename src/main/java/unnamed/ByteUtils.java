/*
 * Encodes and decodes primitive values and UTF-8 strings in byte arrays at offsets the caller
 * gives. Each write method returns the offset just past what it wrote, so several writes can
 * follow one another through one buffer; readString does the same and appends the decoded text to
 * a StringBuffer. Shorts, ints and longs written here are little-endian and read back by
 * readShort, readIntLittle and readLong, while readInt reads big-endian and pairs with intToBytes.
 * Hex conversion and array copying helpers complete the set.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class ByteUtils
{
    /**
     * Byte widths of encoded fields; writeBoolean and readString advance offsets by these values.
     */
    public static byte LENGTH_BYTE = 1;
    public static byte BOOL_SIZE = 1;
    public static byte SHORT_SIZE = 2;
    public static byte INT_SIZE = 4;
    public static byte LONG_SIZE = 8;
    public static byte DOUBLE_SIZE = 8;
    public static byte TYPE_SIZE = 1;
    public static byte DATA_OFFSET = 0;

    private ByteUtils()
    {
    }

    public static int toUnsigned(byte b)
    {
        // Masking with 255 drops sign extension, so byte -1 becomes 255 rather than -1.
        return b & 255;
    }

    public static boolean readBoolean(byte[] apData, int index)
    {
        return apData[index] != 0;
    }

    /**
     * Big-endian: the first byte is the most significant, so bytes 00 00 01 02 give 258; index + 3
     * must lie inside the array.
     */
    public static int readInt(byte[] apData, int index)
    {
        return (apData[index++] & 255) << 24
               | (apData[index++] & 255) << 16
               | (apData[index++] & 255) << 8
               | apData[index] & 255;
    }

    public static String toHex(byte[] pData)
    {
        // Empty input gives null rather than an empty string.
        if (pData.length <= 0)
        {
            return null;
        }

        String[] hexStr = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

        StringBuffer sb = new StringBuffer(pData.length << 1);

        for (int i = 0; i < pData.length; i++)
        {
            // When the high bit is set the masked byte is negative, and >>>= sign-extends it to
            // int, so only the & 0xF below keeps the index in 0 to 15. For 0xC3: 0xC0 is -64, the
            // shift and narrowing give -4, and -4 & 0xF is 12, giving "C"; the low nibble gives
            // "3".
            byte bintmp = (byte) (pData[i] & 0xF0);
            bintmp >>>= 4;
            sb.append(hexStr[bintmp & 0xF]);
            sb.append(hexStr[(byte) (pData[i] & 0xF)]);
        }
        return sb.toString();
    }

    public static int writeBoolean(byte[] apData, int index, boolean apIn)
    {
        apData[index] = (byte) (apIn ? 1 : 0);

        return index + BOOL_SIZE;
    }

    /**
     * Big-endian, the layout readInt reads back: 258 gives 00 00 01 02.
     */
    public static byte[] intToBytes(int i)
    {
        byte[] bRes = new byte[INT_SIZE];
        bRes[0] = (byte) (i >> 24);
        bRes[1] = (byte) (i >>> 16);
        bRes[2] = (byte) (i >>> 8);
        bRes[3] = (byte) (i);

        return bRes;
    }

    /**
     * Copies the first length bytes.
     */
    public static byte[] trim(byte[] apData, int length)
    {
        // A length beyond apData.length makes arraycopy throw.
        byte[] bRes = new byte[length];
        System.arraycopy(apData, 0, bRes, 0, length);

        return bRes;
    }

    /**
     * Inverse of toHex: "0AFF" gives 10, -1.
     */
    public static byte[] fromHex(String pHex)
    {
        // Each output byte takes two characters, so an odd trailing character is ignored; a
        // non-hex pair makes parseInt throw NumberFormatException.
        byte[] bRes = new byte[pHex.length() / 2];

        for (int i = 0; i < bRes.length; i++)
        {
            bRes[i] = (byte) Integer.parseInt(pHex.substring(2 * i, 2 * i + 2), 16);
        }
        return bRes;
    }

    /**
     * The long is narrowed to int before the shift, so only its low 32 bits count; the shift
     * rounds down, e.g. 5000 gives 4.
     */
    public static int toKilobytes(long value)
    {
        return ((int) value) >> 10;
    }

    public static short readShort(byte[] apData, int index)
    {
        // Little-endian: the first byte is the low one, matching writeShort.
        return (short) ((apData[index++] & 255)
                        | (apData[index] & 255) << 8);
    }

    public static int readIntLittle(byte[] apData, int index)
    {
        return (apData[index++] & 255)
               | (apData[index++] & 255) << 8
               | (apData[index++] & 255) << 16
               | (apData[index] & 255) << 24;
    }

    public static long readLong(byte[] apData, int index)
    {
        // Little-endian, matching writeLong; the top byte needs no mask because a shift by 56
        // pushes any sign-extension bits out of the long.
        return (long) apData[index + 7] << 56
               | (long) (apData[index + 6] & 255) << 48
               | (long) (apData[index + 5] & 255) << 40
               | (long) (apData[index + 4] & 255) << 32
               | (long) (apData[index + 3] & 255) << 24
               | (long) (apData[index + 2] & 255) << 16
               | (long) (apData[index + 1] & 255) << 8
               | apData[index] & 255;
    }

    public static double readDouble(byte[] apData, int index)
    {
        return Double.longBitsToDouble(readLong(apData, index));
    }

    public static int writeShort(byte[] apData, int index, short apIn)
    {
        apData[index++] = (byte) apIn;
        apData[index++] = (byte) (apIn >> 8);

        return index;
    }

    public static int writeInt(byte[] apData, int index, int apIn)
    {
        apData[index++] = (byte) apIn;
        apData[index++] = (byte) (apIn >> 8);
        apData[index++] = (byte) (apIn >> 16);
        apData[index++] = (byte) (apIn >> 24);

        return index;
    }

    public static int writeLong(byte[] apData, int index, long apIn)
    {
        apData[index] = (byte) apIn;
        apData[index + 1] = (byte) (apIn >> 8);
        apData[index + 2] = (byte) (apIn >> 16);
        apData[index + 3] = (byte) (apIn >> 24);
        apData[index + 4] = (byte) (apIn >> 32);
        apData[index + 5] = (byte) (apIn >> 40);
        apData[index + 6] = (byte) (apIn >> 48);
        apData[index + 7] = (byte) (apIn >> 56);

        return index + 8;
    }

    public static int writeDouble(byte[] apData, int index, double apIn)
    {
        return writeLong(apData, index, Double.doubleToLongBits(apIn));
    }

    public static int writeString(byte[] apData, int index, String apIn, int lengthSize)
    {
        if (apIn == null)
            apIn = "";

        byte[] data = null;

        try
        {
            data = apIn.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            LogStore.logError(e);
        }

        // The length counts UTF-8 bytes, not characters, so "é" has length 2.
        int length = data != null ? data.length : 0;

        // lengthSize picks the prefix: 1 writes one byte, 2 a little-endian short, 3 a four-byte
        // little-endian int; any other value writes no prefix.
        switch (lengthSize)
        {
            case 1:
                apData[index++] = (byte) length;
                break;

            case 2:
                index = writeShort(apData, index, (short) length);
                break;

            case 3:
                index = writeInt(apData, index, length);
                break;
        }

        for (int i = 0; i < length; i++)
            apData[index++] = data[i];

        return index;
    }

    public static int readString(byte[] apData, int index, int lengthSize, StringBuffer out)
    {
        int bytesLength = 0;

        // Must match the lengthSize the writer used; any other value leaves the length at 0, so an
        // empty string is appended and index stays put.
        switch (lengthSize)
        {
            case 1:
                bytesLength = apData[index++] & 255;
                break;

            case 2:
                // Masking with 0xFFFF reads the two-byte length as unsigned, up to 65535.
                bytesLength = readShort(apData, index) & 0xFFFF;
                index += SHORT_SIZE;
                break;

            case 3:
                bytesLength = readIntLittle(apData, index);
                index += INT_SIZE;
                break;
        }

        String res = null;

        try
        {
            res = new String(apData, index, bytesLength, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            LogStore.logError(e);
        }

        if (res == null)
            res = "";

        // Index moves past the encoded bytes even when decoding failed and an empty string was
        // appended.
        index += bytesLength;

        out.append(res);

        return index;
    }
    
    public static void copyArray2D(Object[][] source, Object[][] target)
    {
    	// Copies row by row into existing target rows, so target needs at least as many rows, each
    	// at least as long as its source row; elements are copied by reference.
    	for (int i = 0; i < source.length; i++)
    	{
    		System.arraycopy(source[i], 0, target[i], 0, source[i].length);
    	}
    }
}
