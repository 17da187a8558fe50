package unnamed;

/**
 * A filter and score for NodeList nodes: 0 means no match.
 */
public interface Matcher {

	int match(Object object);
}
