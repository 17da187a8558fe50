/*
 * Stand-in for the JSR-179 Location API's QualifiedCoordinates, which MicroEmulator 2.0.4 does not
 * ship: the position of a fix, in degrees. Called members only.
 */
package javax.microedition.location;

public class QualifiedCoordinates {

	private final double latitude;
	private final double longitude;

	QualifiedCoordinates(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
