package no.nordicsemi.android.error;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Stand-in for the Nordic DFU library's error texts, for the errors that the DfuBaseService
 * stand-in reports.
 */
public class GattError {
    public static String parse(int error) {
        switch (error) {
            case DfuBaseService.ERROR_FILE_NOT_FOUND:
                return "DFU FILE NOT FOUND";
            case DfuBaseService.ERROR_FILE_IO:
                return "DFU FILE ERROR";
            default:
                return "UNKNOWN (" + error + ")";
        }
    }
}
