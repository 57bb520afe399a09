/*
 * Picks an emergency phone number by first working out an ISO 2 country code and then looking it
 * up in a fixed static table, falling back to 112. resolveNumber tries the SIM, then the current
 * location through reverse geocoding, then the device locale. It stops at the first source that is
 * available, even if that source yields no usable code. The geocoding path is synchronous, so that
 * branch blocks the calling thread on Geocoder I/O.
 */
package pt.fraunhofer.contacts.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.smartcompanion.lib.util.Phone;

/**
 * Class for trying to resolve/estimate the right emergency number to call
 * depending on the country.
 */
public class EmergencyNumbers {

    private final static String TAG = "b";
    /**
     * Keys are upper-case ISO 2 codes, so a lookup must upper-case its input first. The map is
     * filled once in the static block and only read afterwards.
     */
    private static final Map<String, String> COUNTRY_EMERGENCY_NUMBERS = new HashMap<>();

    static {
        // ISO2 country code -> emergency number
        COUNTRY_EMERGENCY_NUMBERS.put("DZ", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("AF", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("AL", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("AS", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("AO", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("AR", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("AM", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("AU", "000");
        COUNTRY_EMERGENCY_NUMBERS.put("AT", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("AZ", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("BH", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("BD", "199");
        COUNTRY_EMERGENCY_NUMBERS.put("BB", "511");
        COUNTRY_EMERGENCY_NUMBERS.put("BY", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("BE", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("BT", "118");
        COUNTRY_EMERGENCY_NUMBERS.put("BA", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("BW", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("BR", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("BG", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("BF", "192");
        COUNTRY_EMERGENCY_NUMBERS.put("KH", "119");
        COUNTRY_EMERGENCY_NUMBERS.put("CM", "119");
        COUNTRY_EMERGENCY_NUMBERS.put("CA", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("KY", "911");
        COUNTRY_EMERGENCY_NUMBERS.put("TD", "18");
        COUNTRY_EMERGENCY_NUMBERS.put("CL", "131");
        COUNTRY_EMERGENCY_NUMBERS.put("CO", "132");
        COUNTRY_EMERGENCY_NUMBERS.put("CR", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("HR", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("CY", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("CZ", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("KP", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("DK", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("DJ", "19");
        COUNTRY_EMERGENCY_NUMBERS.put("DO", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("TL", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("EC", "911");
        COUNTRY_EMERGENCY_NUMBERS.put("EG", "123");
        COUNTRY_EMERGENCY_NUMBERS.put("SV", "911");
        COUNTRY_EMERGENCY_NUMBERS.put("EE", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("FO", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("FJ", "911");
        COUNTRY_EMERGENCY_NUMBERS.put("FI", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("FR", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("GF", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("GE", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("DE", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("GH", "192");
        COUNTRY_EMERGENCY_NUMBERS.put("GI", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("GR", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("GL", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("GT", "120");
        COUNTRY_EMERGENCY_NUMBERS.put("GY", "913");
        COUNTRY_EMERGENCY_NUMBERS.put("HT", "118");
        COUNTRY_EMERGENCY_NUMBERS.put("HN", "195");
        COUNTRY_EMERGENCY_NUMBERS.put("HK", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("HU", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("IS", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("IN", "102");
        COUNTRY_EMERGENCY_NUMBERS.put("ID", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("IR", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("IL", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("IT", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("JM", "110");
        COUNTRY_EMERGENCY_NUMBERS.put("JP", "119");
        COUNTRY_EMERGENCY_NUMBERS.put("JO", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("KZ", "103");
        COUNTRY_EMERGENCY_NUMBERS.put("XK", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("KW", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("LV", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("LB", "140");
        COUNTRY_EMERGENCY_NUMBERS.put("LT", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("LU", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("IQ", "112");
        // IQ is put twice with the same value, so the second put changes nothing.
        COUNTRY_EMERGENCY_NUMBERS.put("IQ", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("MV", "102");
        COUNTRY_EMERGENCY_NUMBERS.put("ML", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("MT", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("MU", "114");
        COUNTRY_EMERGENCY_NUMBERS.put("MX", "065");
        COUNTRY_EMERGENCY_NUMBERS.put("FM", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("MC", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("MN", "103");
        COUNTRY_EMERGENCY_NUMBERS.put("ME", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("MA", "15");
        COUNTRY_EMERGENCY_NUMBERS.put("NP", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("NL", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("NZ", "111");
        COUNTRY_EMERGENCY_NUMBERS.put("NI", "911");
        COUNTRY_EMERGENCY_NUMBERS.put("NG", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("NO", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("OM", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("MO", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("PA", "911");
        COUNTRY_EMERGENCY_NUMBERS.put("PY", "141");
        // The second put replaces the first, so PY maps to 120.
        COUNTRY_EMERGENCY_NUMBERS.put("PY", "120");
        COUNTRY_EMERGENCY_NUMBERS.put("PE", "117");
        COUNTRY_EMERGENCY_NUMBERS.put("PH", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("PL", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("PT", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("QA", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("TW", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("IE", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("KR", "119");
        COUNTRY_EMERGENCY_NUMBERS.put("MK", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("RO", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("RU", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("RW", "912");
        COUNTRY_EMERGENCY_NUMBERS.put("PM", "15");
        COUNTRY_EMERGENCY_NUMBERS.put("SM", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("SA", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("RS", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("SL", "999");
        COUNTRY_EMERGENCY_NUMBERS.put("SG", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("SK", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("SI", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("SB", "999");
        COUNTRY_EMERGENCY_NUMBERS.put("SO", "999");
        COUNTRY_EMERGENCY_NUMBERS.put("ZA", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("ES", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("LK", "110");
        COUNTRY_EMERGENCY_NUMBERS.put("SD", "999");
        COUNTRY_EMERGENCY_NUMBERS.put("SR", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("SE", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("CH", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("SY", "110");
        COUNTRY_EMERGENCY_NUMBERS.put("TJ", "103");
        COUNTRY_EMERGENCY_NUMBERS.put("TH", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("BS", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("TT", "990");
        COUNTRY_EMERGENCY_NUMBERS.put("TN", "190");
        COUNTRY_EMERGENCY_NUMBERS.put("TR", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("UG", "911");
        COUNTRY_EMERGENCY_NUMBERS.put("UA", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("AE", "998");
        COUNTRY_EMERGENCY_NUMBERS.put("GB", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("US", "911");
        COUNTRY_EMERGENCY_NUMBERS.put("UY", "911");
        COUNTRY_EMERGENCY_NUMBERS.put("VU", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("VA", "112");
        // This replaces the earlier VU entry, so VU maps to 911.
        COUNTRY_EMERGENCY_NUMBERS.put("VU", "911");
        COUNTRY_EMERGENCY_NUMBERS.put("VN", "115");
        COUNTRY_EMERGENCY_NUMBERS.put("ZM", "112");
        COUNTRY_EMERGENCY_NUMBERS.put("ZW", "112");
    }

    public static String getEmergencyNumber(final Context context) {
        // An empty string, null, or a code missing from the table all fall back to 112. For
        // example, a SIM country of us becomes US and yields 911, while an unlisted code yields
        // 112.
        String countryCode = resolveNumber(context);

        if (TextUtils.isEmpty(countryCode) || !COUNTRY_EMERGENCY_NUMBERS.containsKey(countryCode)) {
            // default to 112
            return "112";
        } else {
            return COUNTRY_EMERGENCY_NUMBERS.get(countryCode);
        }
    }

    /**
     * Tries very hard to obtain ISO 2 country code. If not, returns an empty string or null.
     * In order:
     * 1) telephony, using the SIM country (if there's a SIM on the device)
     * 2) Location service, performing reverse-geocoding (if location data available)
     * 3) ISO3 Country locale (if available)
     */
    private static String resolveNumber(final Context ctx) {
        // Try telephony service/GSM
        if (Phone.isSimReady(ctx)) {
            TelephonyManager tm = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
            // SIM country is lower case, the table keys are upper case
            String simCountry = tm.getSimCountryIso();
            // Returns as soon as a SIM is ready, even when getSimCountryIso is empty. In that case
            // location and locale are never tried, and the empty code ends in the 112 default.
            return simCountry == null ? null : simCountry.toUpperCase(Locale.US);
        }

        // Try Location service / network
        LocationFhp location = GuideMeFacade.getInstance().getLocation();
        // Any known location commits to geocoding. If geocoding returns an empty code, the locale
        // is not consulted.
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            // The geocoder's code is returned as given; unlike the SIM country, it is not
            // upper-cased here.
            return getCountryFromLocation(ctx, latitude, longitude);
        }

        // Try Locale
        try {
            // getISO3Country throws MissingResourceException when the locale's country has no ISO
            // 3 code. An empty country gives an empty string and skips this branch.
            if (!ctx.getResources().getConfiguration().locale.getISO3Country().isEmpty()) {
                AppLog.logDebugWithTag(TAG, "Using locale for emergency number: " + ctx.getResources().getConfiguration().locale.getISO3Country());
                // Converts back to ISO 2 for the table; for example, PRT becomes PT. The result
                // may be null, which getEmergencyNumber treats like empty.
                return iso3ToIso2(ctx.getResources().getConfiguration().locale.getISO3Country());
            }
        } catch (final MissingResourceException m) {
            // no ISO3 code for phone locale
            AppLog.logDebugWithTag(TAG, "No ISO3 for phone locale, using default Emergency Number.");
        }

        AppLog.logDebugWithTag(TAG, "Failed to get emergency number from telephony/GSM/locale. Default to 112");
        // Returns empty rather than null. getEmergencyNumber maps both to 112.
        return ""; //default number 112
    }

    /**
     * Obtain country based on GPS position.
     *
     * @param latitude latitude
     * @param longitude longitude
     * @return **ISO2** country code (2 char ISO)
     */
    private static String getCountryFromLocation(final Context context, final double latitude, final double longitude) {
        final Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {
            // Asks for at most one address and uses only its country code. An IOException, an
            // empty result, or an address without a country code all give an empty string.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return "";
            }
            Address address = addresses.get(0);

            if (address.getCountryCode() != null) {
                AppLog.logDebugWithTag(TAG, "Emergency Number country code (geocoder): " + address.getCountryCode());
                return address.getCountryCode();
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logDebugWithTag(TAG, "getCountryCode failed to rev-geocode latLong");
        }

        return "";
    }

    /**
     * Convert ISO3 Country code to ISO2 Country code.
     *
     * @param iso3countryCode ISO3 code.
     * @return ISO2 code.
     */
    private static String iso3ToIso2(final String iso3countryCode) {
        if (iso3countryCode == null) {
            return "";
        }

        // Linear scan over every ISO 2 country the runtime knows, comparing each one's ISO 3 form.
        // The first exact match wins.
        for (final String iso2CountryCode : Locale.getISOCountries()) {
            final Locale locale = new Locale("", iso2CountryCode);

            if (iso3countryCode.equals(locale.getISO3Country())) {
                return locale.getCountry();
            }
        }

        AppLog.logWarnWithTag(TAG, "iso3CountryCodeToIso2CountryCode: unable to find coutry code");

        // Returns null when there is no match and empty for null input. Both lead to the 112
        // default upstream.
        return null;
    }

    /**
     * @return set of (unique) emergency numbers in the table.
     */
    public static Set<String> getEmergencyNumbers() {
        // Builds a new set on each call, so a repeated number such as 112 appears once. Callers
        // can modify the result without touching the table.
        return new HashSet<>(COUNTRY_EMERGENCY_NUMBERS.values());
    }
}
