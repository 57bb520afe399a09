/*
 * Picks the first geocoder Address from a possibly null or empty list and renders it as one
 * display line.
 */
package pt.fraunhofer.guide_me.location.utils;

import android.content.Context;
import android.location.Address;
import android.support.annotation.Nullable;

import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;

public class AddressUtils {

    @Nullable
    public static Address firstAddress(@Nullable List<Address> addresses) {
        return (addresses != null && addresses.size() > 0) ? addresses.get(0) : null;
    }

    private static String localitySuffix(Address address) {
        return address != null ? address.getLocality() != null ? ", " + address.getLocality() : "" : "";
    }

    public static String formatAddress(@Nullable Address address, Context context) {
        // Example: line "Main St 5" with locality "Town" gives "Main St 5, Town". A null address
        // or null first line gives the noLocationMsg string.
        return (address != null && address.getAddressLine(0) != null) ? address.getAddressLine(0) + localitySuffix(address) : context.getString(R.string.noLocationMsg);
    }
}
