package unnamed;

/**
 * The owner type of a GridCell.
 */
public interface GridOwner {
}
