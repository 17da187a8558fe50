/*
 * All methods share one cursor, position. Each token is the run of non-delimiter characters after
 * any delimiters at the cursor.
 */
package unnamed;

/**
 * Splits a string at any of the delimiter characters; empty tokens are skipped.
 */
public final class Tokenizer {

	private final String source;
	private final String delimiters;
	private int position = 0;

	public Tokenizer(String source, String delimiters) {
		this.source = source;
		this.delimiters = delimiters;
	}

	private int skipDelimiters(int index) {
		while (index < source.length() && delimiters.indexOf(source.charAt(index)) >= 0) {
			index++;
		}
		return index;
	}

	/**
	 * Leaves the cursor where it is; trailing delimiters alone give false.
	 */
	public boolean hasMoreTokens() {
		return skipDelimiters(position) < source.length();
	}

	public String nextToken() {
		int start = skipDelimiters(position);
		position = start;
		while (position < source.length() && delimiters.indexOf(source.charAt(position)) < 0) {
			position++;
		}
		return source.substring(start, position);
	}

	/**
	 * Reads every remaining token to count them, then restores the cursor, so the next nextToken
	 * still returns the same token.
	 */
	public int countTokens() {
		int count = 0;
		int saved = position;
		while (hasMoreTokens()) {
			nextToken();
			count++;
		}
		position = saved;
		return count;
	}
}
