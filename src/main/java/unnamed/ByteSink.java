/*
 * Sink that accepts single bytes or a buffer of bytes.
 */
package unnamed;

public interface ByteSink {

    int available();

    void writeBytes(byte[] buffer, int totalLength);

    void writeByte(byte b);
}
