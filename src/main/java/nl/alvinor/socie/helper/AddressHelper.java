package nl.alvinor.socie.helper;

import android.text.TextUtils;

import nl.alvinor.socie.model.nested.Address;

public final class AddressHelper {

    private AddressHelper() {
        // not initializable
    }

    /**
     * E.g. "Main Street 12a, 1234 AB Town". Without street and town the server's full address is
     * used; "" when there is nothing at all.
     */
    public static String getAddressSingleLine(Address address) {
        return getAddress(address, ", ", false);
    }

    /**
     * Street, postal code with town, and country on lines of their own.
     */
    public static String getAddressMultiLine(Address address) {
        return getAddress(address, "\n", true);
    }

    private static String getAddress(Address address, String separator, boolean withCountry) {
        if (address == null) {
            return "";
        }

        // Blank parts are dropped, e.g. "Main Street", "12" and null give "Main Street 12" with no
        // stray spaces.
        String street = join(" ", address.getStreetName(), address.getHouseNumber(), address.getAddition());
        String town = join(" ", address.getPostalCode(), address.getCity());
        String result = join(separator, street, town, withCountry ? address.getCountry() : null);

        // Country alone does not count as an address; fullAddress is used only when street and
        // town are both empty.
        if (TextUtils.isEmpty(street) && TextUtils.isEmpty(town) && !TextUtils.isEmpty(address.fullAddress)) {
            return address.fullAddress;
        }
        return result;
    }

    private static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // Null, empty and whitespace-only parts are skipped, and the kept parts are trimmed.
            if (!TextUtils.isEmpty(part) && !TextUtils.isEmpty(part.trim())) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }
}
