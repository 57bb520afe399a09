package pt.fraunhofer.guide_me.location.utils.geocoding;

import android.location.Address;

import java.util.List;

/**
 * Called back when an Address is found.
 *
 */
public interface AddressCallback
{
	/**
	 * Only invoked with a non-null list, which may be empty.
	 */
	public void onAddressesFound(List<Address> addresses);
}
