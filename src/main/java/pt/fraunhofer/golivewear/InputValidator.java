/*
 * Static checks on text input: one tests for a colon- or dash-separated MAC address, and the other
 * tests whether a string names a MoverConstants.PhoneUsage constant.
 */
package pt.fraunhofer.golivewear;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.fraunhofer.mover.system.MoverConstants;

public class InputValidator {

    public static boolean isMacAddress(String macAddress) {
        // The pattern needs six two-digit hex pairs in either case, and each separator is chosen
        // on its own, so "00:1a-2B:3c:4D:5e" passes; the anchors make find() act as a whole-string
        // match.
        return matches(macAddress, "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$");
    }

    private static boolean matches(String string, String pattern) {
        Pattern compile = Pattern.compile(pattern);
        Matcher matcher = compile.matcher(string);
        return matcher.find();
    }

    public static boolean isPhoneUsage(String phoneUsage){
        boolean isThere = false;
        try {
            // valueOf needs the exact, case-sensitive constant name, so a name that does not match
            // throws IllegalArgumentException, which is caught below as false.
            MoverConstants.PhoneUsage usage = MoverConstants.PhoneUsage.valueOf(phoneUsage);
            isThere = usage != null;
        } catch (IllegalArgumentException exception) {
            isThere = false;
        }
        return isThere;
    }
}
