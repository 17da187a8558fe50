/*
 * Stand-in for the JSR-179 Location API's Location, which MicroEmulator 2.0.4 does not ship: one
 * fix of the stand-in LocationProvider. Called members only.
 */
package javax.microedition.location;

public class Location {

	private final QualifiedCoordinates coordinates;

	Location(QualifiedCoordinates coordinates) {
		this.coordinates = coordinates;
	}

	/**
	 * Whether the fix has coordinates.
	 */
	public boolean isValid() {
		return coordinates != null;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return coordinates;
	}
}
