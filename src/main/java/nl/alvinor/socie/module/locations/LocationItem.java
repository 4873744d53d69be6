/*
 * Wraps a Location as a ClusterItem so a ClusterManager can draw it: the position comes from the
 * address coordinates, the title is the location name, and there is no snippet.
 */
package nl.alvinor.socie.module.locations;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import nl.alvinor.socie.model.modules.locations.Location;

class LocationItem implements ClusterItem {

    private final LatLng position;
    private final Location location;

    public LocationItem(@NonNull Location location) {
        // The position is copied into a new LatLng once, so later changes to the address do not
        // move the item.
        this.position = new LatLng(location.address.getLat(), location.address.getLng());
        this.location = location;
    }

    @NonNull
    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return location.name;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
