package pt.fraunhofer.homesmartcompanion.device;

import android.os.Build;

import java.util.Locale;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;

/**
 * Utility methods for device information such as manufacturer and model
 */
public final class DeviceInfoUtils {

    /**
     * Getter for the device manufacturer
     *
     * @return device manufacturer
     */
    public static String getManufacturer() {
        // Null or empty input gives "", so these getters never return null.
        return capitalizeFirst(Build.MANUFACTURER);
    }

    /**
     * Getter for the device model
     *
     * @return device model
     */
    public static String getModel() {
        return capitalizeFirst(Build.MODEL);
    }

    /**
     * @return Android/Wear version
     */
    public static String getAndroidVersion() {
        return capitalizeFirst(Build.VERSION.RELEASE);
    }

    /**
     * @return SmartCompanion app version
     */
    public static String getAppVersion() {
        return capitalizeFirst(DeviceInfo.getVersionName(SmartCompanionApplication.getAppContext()));
    }

    /**
     * Getter for the phone language
     *
     * @return phone language
     */
    public static String getLanguage() {
        // Unlike the other getters this is not capitalized; it is the default locale's language
        // code as reported by Locale.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Capitalize the first letter of a String
     *
     * @param s String to convert
     * @return converted String
     */
    private static String capitalizeFirst(final String s) {
        // Covers a missing build value as well as an empty one, returning "" in both cases.
        if (s == null || s.length() == 0) return "";
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            // Only the first character changes: "samsung" becomes "Samsung", and the rest of the
            // string is kept as is.
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
