package unnamed;

/**
 * A screen transition, as named by a screen's "transition" style.
 */
public interface Transition {
}
