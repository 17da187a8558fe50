package unnamed;

/**
 * Layout data: what a child tells its parent's layout about its placement.
 */
public interface LayoutData {
}
