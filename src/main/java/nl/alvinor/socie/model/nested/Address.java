package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * A postal address with its map position. fullAddress is the server's one-line text; type is a
 * label such as "Home".
 */
public class Address implements Serializable {

    private String type;
    private String streetName;
    private String houseNumber;
    private String addition;
    private String postalCode;
    private String city;
    private String country;

    /**
     * fullAddress, lat and lng are public and read directly, although lat and lng also have
     * getters.
     */
    public String fullAddress;
    /**
     * Boxed, so both stay null when the address has no position.
     */
    public Double lat;
    public Double lng;

    public String getType() {
        return type;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getAddition() {
        return addition;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Returns the boxed value. Unboxing it into a double when the address has no position throws
     * NullPointerException.
     */
    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
