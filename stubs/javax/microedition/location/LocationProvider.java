/*
 * Stand-in for the JSR-179 Location API's LocationProvider, which MicroEmulator 2.0.4 does not
 * ship: the phone's positioning. Its position is the system property "location.fix", latitude and
 * longitude in degrees with a space between (such as "52.52 13.405"), read at each request. A fix
 * takes a second, as a receiver needs time to find itself, and reset() ends a request that waits.
 * Without the setting there is no fix (LocationException); a setting that is not two numbers gives
 * an invalid location. Called members only.
 */
package javax.microedition.location;

public class LocationProvider {

	/** The system property that gives the position. */
	public static final String SETTING = "location.fix";

	/** How long a fix takes, in milliseconds. */
	private static final long FIX_TIME = 1000;

	private boolean reset;

	private LocationProvider() {
	}

	/**
	 * A provider; the criteria (accuracy, power) make no difference to one fixed position.
	 */
	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		return new LocationProvider();
	}

	/**
	 * Waits for a fix, at most timeout seconds.
	 *
	 * @throws InterruptedException when reset() ends the wait
	 * @throws LocationException when there is no fix
	 */
	public synchronized Location getLocation(int timeout) throws LocationException, InterruptedException {
		reset = false;
		long end = System.currentTimeMillis() + Math.min(FIX_TIME, timeout * 1000L);
		for (long left; !reset && (left = end - System.currentTimeMillis()) > 0;) {
			wait(left);
		}
		if (reset) {
			throw new InterruptedException();
		}
		String setting = System.getProperty(SETTING);
		if (setting == null) {
			throw new LocationException("No fix");
		}
		setting = setting.trim();
		int space = setting.indexOf(' ');
		try {
			return new Location(new QualifiedCoordinates(Double.parseDouble(setting.substring(0, space)), Double.parseDouble(setting.substring(space + 1).trim())));
		} catch (RuntimeException e) {
			return new Location(null);
		}
	}

	/**
	 * Ends the requests that wait for a fix.
	 */
	public synchronized void reset() {
		reset = true;
		notifyAll();
	}
}
