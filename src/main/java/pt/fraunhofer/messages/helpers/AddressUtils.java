package pt.fraunhofer.messages.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import java.util.ArrayList;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.messages.data.ContactEntry;

/**
 * Utility methods used for parsing and formatting addresses.
 */
public class AddressUtils {

    /**
     * Tokenizes the given addresses and builds a contact, with its name, for every token
     * that has an address.
     *
     * @param addressList  A String containing addresses.
     * @param lowerCase passed on when creating each contact.
     */
    public static ArrayList<ContactEntry> parseAddresses(String addressList, boolean lowerCase) {
        // Null tokens and tokens without an address are skipped, so input with no addresses gives
        // an empty list.
        ArrayList<ContactEntry> addresses = new ArrayList<ContactEntry>(  2 );

        for (Rfc822Token token : Rfc822Tokenizer.tokenize( addressList)) {
            if (token != null && !TextUtils.isEmpty(token.getAddress())) {
                ContactEntry contact = ContactEntry.create(token.getAddress(), lowerCase);
                contact.setName(token.getName());
                addresses.add(contact);
            }
        }
        return addresses;
    }

    /**
     * Splits the given string by ';' and builds a contact for every non-empty part.
     *
     * @param addressList address list
     * @param lowerCase passed on when creating each contact.
     * @param useAddressAsDisplayName uses the address as the contact's name
     * @return List of ContactEntry built from the a formatted string.
     */
    public static ArrayList<ContactEntry> splitAddresses(String addressList, boolean lowerCase, boolean useAddressAsDisplayName) {
        ArrayList<ContactEntry> addresses = new ArrayList<ContactEntry>(  2 );
        // Parts are not trimmed, and empty parts from ";;" or a trailing ';' are skipped, e.g.
        // "a;;b;" gives two contacts, "a" and "b". A null list throws.
        String[] parts = addressList.split(";");
        for(String item : parts) {
            if (!TextUtils.isEmpty(item) ) {
                ContactEntry contact = ContactEntry.create(item, lowerCase);
                if (useAddressAsDisplayName ) {
                    contact.setName( item);
                }
                addresses.add( contact);
            }
        }

        return addresses;
    }

    /**
     * Fallback order is name, then address, then the private number label; a null contact goes
     * straight to the label.
     */
    public static String getDisplayAddress(Context context, ContactEntry contact) {
        String address = null;
        if(contact == null) {
            address = context.getString( R.string.private_number);
        } else {
            address = contact.getName();
            if (TextUtils.isEmpty(address)) {
                address = contact.getAddress();
                if (TextUtils.isEmpty(address)) {
                    address = context.getString( R.string.private_number);
                }
            }
        }
        return address;
    }

}
