/*
 * Stand-in for the JSR-179 Location API's LocationException, which MicroEmulator 2.0.4 does not
 * ship: the stand-in LocationProvider has no fix.
 */
package javax.microedition.location;

public class LocationException extends Exception {

	public LocationException(String message) {
		super(message);
	}
}
