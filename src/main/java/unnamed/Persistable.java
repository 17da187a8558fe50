/*
 * Contract for objects that serialize to a byte array and restore themselves from one.
 */
package unnamed;

import java.io.IOException;

public interface Persistable {
	
	byte[] toBytes();

	void fromBytes(byte[] data) throws IOException;
}
