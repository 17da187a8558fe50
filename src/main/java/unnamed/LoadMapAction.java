/*
 * Action that stops location updates on the owning MapScreen, forces an immediate canvas
 * revalidation, then loads the map; it always returns true.
 */
package unnamed;

final class LoadMapAction implements Action {
    private final MapScreen owner;

    LoadMapAction(final MapScreen owner) {
        this.owner = owner;
    }

    public final boolean execute() {
        owner.stopLocation();
        org.kalmeo.kuix.core.Kuix.getCanvas().revalidateNow();
        owner.loadMap();

        return true;
    }
}
