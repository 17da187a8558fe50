package unnamed;

import java.io.IOException;

/**
 * Stored data of another schema version; the start-up wipes the stores on it.
 */
public class SchemaVersionException extends IOException {

	public SchemaVersionException() {
	}
}
