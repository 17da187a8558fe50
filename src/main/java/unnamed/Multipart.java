package unnamed;

/**
 * Multipart body of a request: never built, HttpRequest refuses one.
 */
public final class Multipart {
}
