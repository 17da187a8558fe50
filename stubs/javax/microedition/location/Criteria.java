/*
 * Stand-in for the JSR-179 Location API's Criteria, which MicroEmulator 2.0.4 does not ship: what
 * a provider is asked for (accuracy in metres, power consumption). The stand-in LocationProvider
 * has one position, which every criteria meet, so none is kept. Called members only.
 */
package javax.microedition.location;

public class Criteria {

	public void setHorizontalAccuracy(int accuracy) {
	}

	public void setVerticalAccuracy(int accuracy) {
	}

	public void setPreferredPowerConsumption(int level) {
	}
}
