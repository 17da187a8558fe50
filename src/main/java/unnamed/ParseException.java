package unnamed;

/**
 * A reply or a record that cannot be read: the parse error of the readers.
 */
public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
