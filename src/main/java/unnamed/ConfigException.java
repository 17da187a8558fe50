package unnamed;

/**
 * A reply or a record that cannot be read: the parse error of the readers.
 */
public class ConfigException extends Exception {

	public ConfigException(String message) {
		super(message);
	}
}
