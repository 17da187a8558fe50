package unnamed;

/**
 * Represents a straight line segment defined by start and end points.
 */
public class Segment {

    /** Start point of line segment. */
    public Vector2 from = new Vector2();
    
    /** End point of line segment. */
    public Vector2 to = new Vector2();
    
    /** Difference between start and end point. */
    public Vector2 delta =  new Vector2();
    
    /** Direction unit vector of this segment. */
    public Vector2 direction = new Vector2();
    
    /** Unit vector perpendicular to this segment, rotated 90 counterclockwise. */
    private Vector2 leftNormal = new Vector2();
    
    /** Unit vector perpendicular to this segment, rotated 90 clockwise. */ 
    public Vector2 rightNormal = new Vector2();
    
    /** Cached length of the segment. */
    private int length = 0;
    
    /**
     * Creates a segment from (0, 0) to the given point.
     */
    public Segment(final Vector2 origin) {
        // The given point becomes the end point, and the start is at (0, 0).
        this(0, 0, origin.x, origin.y);
    }
    
    /**
     * Creates a new line segment and caches its difference vector.
     */
    public Segment(final int x1, final int y1, final int x2, final int y2) {
        // Only delta is computed here. Length, direction and normals stay stale until update is
        // called.
        from.set(x1, y1);
        to.set(x2, y2);
        delta.difference(to, from);
    }
    
    /**
     * Makes the segment represent a point in space.
     */
    public final void setPoint(final int x, final int y) {
        // As with the constructor, update must be called afterwards to refresh the derived
        // vectors.
        from.set(x, y);
        to.set(x, y);
        delta.difference(to, from);
    }
    
    /**
     * Updates the cached values of the line segment.
     */
    public final void update() {
        // A zero-length segment gets a zero direction and zero normals instead of a division by
        // zero.
        length = delta.length();
        
        if (length > 0) {
            direction.set(delta);
            direction.divide(length);
            
        } else {
            direction.set(Vector2.ZERO);
        }
        
        // Example: direction (1, 0) gives leftNormal (0, 1) and rightNormal (0, -1).
        leftNormal.x = -direction.y;
        leftNormal.y = direction.x;
        
        rightNormal.x = direction.y;
        rightNormal.y = -direction.x;
    }
}
