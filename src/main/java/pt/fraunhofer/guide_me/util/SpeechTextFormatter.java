/*
 * Rewrites a navigation instruction into text for speech by expanding abbreviations. When the
 * device country is PT it also expands Portuguese street words, Roman numerals and ordinals. It
 * then logs the text and prefixes ", ".
 */
package pt.fraunhofer.guide_me.util;

import java.util.Locale;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class SpeechTextFormatter {

    /**
     * This method formats tts message for navigation instructions
     * @return ttsMsg
     */
    public static String formatForSpeech(String msg) {
        // This runs for every locale and matches anywhere in the text; a null msg throws
        // NullPointerException here.
        msg = msg.replace("Bld", "Boulevard");
        Locale loc = Locale.getDefault();
        // Only the country code is compared, case-insensitively, so Portuguese under another
        // country gets no expansion. In the ordinal patterns the dot is optional, so both "1.ª"
        // and "1ª" become "primeira".
        if (loc.getCountry().compareToIgnoreCase("PT") == 0) {
            // replace matches plain substrings anywhere in the text. The surrounding spaces of the
            // numeral patterns are kept.
            msg = msg
                .replace("R.", "Rua")
                .replace("Av.", "Avenida")
                .replace("Estr.", "Estrada")
                .replace(" I ", " primeiro ")
                .replace(" II ", " segundo ")
                .replace(" III ", " terceiro ")
                .replace(" IV ", " quarto ")
                .replace(" I/", " primeiro/")
                .replace(" II/", " segundo/")
                .replace(" III/ ", " terceiro/ ")
                .replace(" IV/", " quarto/")
                .replace("pr\u00f3ximo", "pr\u00f3ssimo")
                .replaceAll("1[.]?\u00aa", "primeira")
                .replaceAll("2[.]?\u00aa", "segunda")
                .replaceAll("3[.]?\u00aa", "terceira")
                .replaceAll("4[.]?\u00aa", "quarta")
                .replaceAll("5[.]?\u00aa", "quinta")
                .replace("dire\u00e7\u00e3o", "direc\u00e7\u00e3o");
        }
        AppLog.logDebugWithTag("TAG","tts message: " + msg);
        // The result always starts with ", ", even for an empty message; in PT, "Av. Liberdade"
        // returns ", Avenida Liberdade".
        msg = ", " + msg;
        return msg;
    }
}
