/*
 * Holds a Location together with its LocationItem; LocationsAdapter uses it as the element type of
 * its list.
 */
package nl.alvinor.socie.module.locations;

import nl.alvinor.socie.model.modules.locations.Location;

public class LocationItemObject {
    public final Location location;
    public final LocationItem locationItem;

    public LocationItemObject(Location location, LocationItem locationItem) {
        this.location = location;
        this.locationItem = locationItem;
    }
}
