/*
 * Serializable location record with contact details, an address, images, a category and free-form
 * extra fields. Two helpers derive display data from it and return null when the data they need is
 * missing.
 */
package nl.alvinor.socie.model.modules.locations;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Map;

import nl.alvinor.socie.model.images_files.Image;
import nl.alvinor.socie.model.nested.Address;

public class Location implements Serializable {
    public String _id;
    public Address address;
    public String name;
    public String emailAddress;
    public String mobileNumber;
    public String phoneNumber;
    public String website;
    public Image[] images;
    public String description;
    public AppendedCategory appendedCategory;
    public Map<String, Object> extraFields;

    /**
     * Uses only the first image. Returns null when images is null or empty; otherwise it passes
     * the context and thumb flag to that image, which builds the URL.
     */
    public String getFirstImageUrl(Context context, boolean thumb) {
        if (images != null && images.length > 0) {
            return images[0].getUrl(context, thumb);
        }
        return null;
    }

    /**
     * Both coordinates must be non-null. LatLng takes primitive doubles, so a null would fail on
     * unboxing. If the address or either coordinate is missing, this returns null.
     */
    public LatLng getLatLngAddress() {
        if (address != null && address.getLat() != null && address.getLng() != null) {
            return new LatLng(address.getLat(), address.getLng());
        }
        return null;
    }
}
