/*
 * Background thread that asks the location API for one fix on behalf of a MapScreen, keeping the
 * provider and the fix in the owner through its static accessors. Unless interrupted, it ends by
 * posting a LocationResultAction carrying the error text, or null on success.
 */
package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

final class LocationFetcher extends Thread {
    private final MapScreen owner;

    LocationFetcher(final MapScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        String errMsg = null;
        // The old fix is cleared first so a failed run never leaves a stale location behind.
        MapScreen.setLastLocation(owner, null);

        final Criteria criteria = new Criteria();
        // Accuracy limits are given in metres.
        criteria.setHorizontalAccuracy(500);
        criteria.setVerticalAccuracy(500);
        criteria.setPreferredPowerConsumption(10);

        try {
            if (MapScreen.getLocationProvider(owner) == null) {
                // A provider the owner already holds is reused; otherwise one matching the
                // criteria is created.
                MapScreen.setLocationProvider(owner, LocationProvider.getInstance(criteria));
            }
        } catch (final LocationException ex) {
            errMsg = org.kalmeo.kuix.core.Kuix.getMessage("E_LOC_1");
        }

        try {
            if (errMsg == null && MapScreen.getLocationProvider(owner) != null) {
                // Blocks up to 600 seconds for a fix; the provider is dropped afterwards so the
                // next run gets a new one.
                MapScreen.setLastLocation(owner, MapScreen.getLocationProvider(owner).getLocation(10 * 60));
                MapScreen.setLocationProvider(owner, null);
            }

            // A missing or invalid fix counts as an error, unless a provider error is already set.
            if (errMsg == null && ((MapScreen.getLastLocation(owner) == null) || (!MapScreen.getLastLocation(owner).isValid()))) {
                errMsg = org.kalmeo.kuix.core.Kuix.getMessage("E_LOC_3");
            }
        } catch (final SecurityException e) {
            errMsg = org.kalmeo.kuix.core.Kuix.getMessage("E_SEC", new String[]{"Location"});
        } catch (final LocationException ex) {
            errMsg = org.kalmeo.kuix.core.Kuix.getMessage("E_LOC_2");
        } catch (final InterruptedException e) {
            // An interrupted fetch posts no result at all.
            return;
        }

        Animator.instance.post(new LocationResultAction(this, errMsg));
    }

    static MapScreen getOwner(final LocationFetcher fetcher) {
        return fetcher.owner;
    }
}
