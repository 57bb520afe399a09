/*
 * Decodes a two-byte system word whose decimal digits hold, from lowest to highest, board,
 * subminor version, minor version and project. It then builds a version string from the two
 * tables, or returns "UNKNOWN" and logs an error when the project or board digit falls outside
 * them.
 */
package pt.fraunhofer.pandlets.hardware.parser;

import pt.fraunhofer.pandlets.hardware.drivers.UuidServiceDriver;
import pt.fraunhofer.core.FileLogger;

public class SystemDataParser extends UuidServiceDriver {
    private static final String TAG = "b";
    // Project identifiers
    private static final String[][] PROJECT_BOARDS = {
            {"DEBUG"},
            {"DEBUG", "HYDROGEN"},
            {"DEBUG", "ACTINIUM", "THORIUM", "PROTACTINIUM", "URANIUM"},
            {"DEBUG", "FLUORINE", "CHLORINE", "BROMINE"},
    };
    private static final String[] PROJECT_NAMES = {
            "Debug",
            "Pandlet",
            "GLW",
            "Hydroponic"
    };


    public Object parseSystemData(byte[] data) {
        // Little-endian, so data[0] is the low byte; at least two bytes are required, and {0xBB,
        // 0x04} gives 1211.
        int systemData = ((data[0] & 0xFF) | ((data[1] & 0xFF)<<8));
        int boardId = systemData % 10;
        int subminorVersion = (systemData / 10) % 10;
        int minorVersion = (systemData / 100) % 10;
        // Only the thousands digit counts; a ten-thousands digit is dropped by the modulo.
        int project = (systemData / 1000) % 10;

        // Both tables have four rows, so this one check keeps project valid for both.
        if (project >= PROJECT_NAMES.length){
            FileLogger.logError(TAG, "parseSystemData(): Wrong project value");
            return "UNKNOWN";
        }

        // Each project has its own board list: 3274 gives project 3 and board 4, past that row's
        // four entries, so "UNKNOWN".
        if (boardId >= PROJECT_BOARDS[project].length){
            FileLogger.logError(TAG, "parseSystemData(): Wrong board value");
            return "UNKNOWN";
        }

        // The project digit also serves as the first version number, so 1211 ends in
        // "_Pandlet_v_1.2.1.HYDROGEN".
        return "Acme_" + PROJECT_NAMES[project] + "_v_" + project + "."
                + minorVersion + "." + subminorVersion + "." + PROJECT_BOARDS[project][boardId];
    }

}
