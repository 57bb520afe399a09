/*
 * Defines fixed sets of error and info codes as shared constants. Each constant pairs a number
 * with a readable description and a type, which the subclass constructor sets to 0 for errors and
 * 1 for info. Error and info numbers both start at 0, so a code number alone does not identify an
 * event. Compare the type as well, or compare the constant objects. toString uses the type to
 * prefix the description.
 */
package pt.fraunhofer.pandlets.hardware.listeners.event;

public class EventCode {

    public static final ErrorCode connectionFailed = ErrorCode.of(0, "Connection Failed");
    public static final ErrorCode disconnectionFailed = ErrorCode.of(1, "Disconnection Failed");
    public static final ErrorCode discoveryFailed = ErrorCode.of(2, "Discovery Failed");
    public static final ErrorCode writeFailed = ErrorCode.of(3, "Write Failed");
    public static final ErrorCode readFailed = ErrorCode.of(4, "Read Failed");
    public static final ErrorCode linkLoss = ErrorCode.of(5, "Link Loss");
    public static final ErrorCode enableSensorFailed = ErrorCode.of(6, "Enable Sensor Failed");
    public static final ErrorCode disableSensorFailed = ErrorCode.of(7, "Disable Sensor Failed");
    public static final ErrorCode readBatteryFailed = ErrorCode.of(8, "Read Battery Failed");
    public static final ErrorCode readRssiFailed = ErrorCode.of(9, "Read RSSI Failed");
    public static final ErrorCode readFirmwareFailed = ErrorCode.of(10, "Read Firmware Failed");
    public static final ErrorCode readAdvertisementIntervalFailed = ErrorCode.of(11, "Read Advertisement Interval Failed");
    public static final ErrorCode readAdvertisingDurationFailed = ErrorCode.of(12, "Read Advertising Duration Failed");
    public static final ErrorCode readLastErrorFailed = ErrorCode.of(13, "Read Last Error Failed");
    public static final ErrorCode startDfuFailed = ErrorCode.of(14, "Start DFU Failed");
    public static final ErrorCode stopDfuFailed = ErrorCode.of(15, "Stop DFU Failed");
    public static final ErrorCode enableBatteryNotificationsFailed = ErrorCode.of(16, "Enable Battery Notifications Failed");
    public static final ErrorCode boundingFailed = ErrorCode.of(17, "Bounding operation failed");
    public static final ErrorCode triggerActuatorFailed = ErrorCode.of(18, "Trigger actuator failed");

    /**
     * Info numbers restart at 0, so connected shares code 0 with connectionFailed and only type
     * tells them apart.
     */
    public static final InfoCode connected = InfoCode.of(0, "Connected");
    public static final InfoCode disconnected = InfoCode.of(1, "Disconnected");
    public static final InfoCode scanStarted = InfoCode.of(2, "Scan Started");
    public static final InfoCode scanStopped = InfoCode.of(3, "Scan Stopped");
    public static final InfoCode discovered = InfoCode.of(4, "Discovered");
    public static final InfoCode linkRecovered = InfoCode.of(5, "Link Recovered");
    public static final InfoCode linkRemoved = InfoCode.of(6, "Link Removed");
    public static final InfoCode scanTimeChanged = InfoCode.of(7, "Scan Time Changed");
    public static final InfoCode stackCleanupStarted = InfoCode.of(8, "Stack Cleanup Started");
    public static final InfoCode stackCleanupDone = InfoCode.of(9, "Stack Cleanup Done");
    public static final InfoCode stackCleanupFailed = InfoCode.of(10, "Stack Cleanup Failed");

    public final int code;
    public final String description;
    /**
     * Set only through the nested subclasses: 0 for ErrorCode, 1 for InfoCode.
     */
    public final int type;

    /**
     * Private, so only the nested ErrorCode and InfoCode can create instances, and type is then
     * always 0 or 1.
     */
    private EventCode(int type, int code, String description) {
        this.type = type;
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        // For example linkLoss prints "Type Error - Link Loss" and connected prints "Type Info -
        // Connected"; any type other than 0 prints as info.
        return type == 0 ? "Type Error - " + description : "Type Info - " + description;
    }

    public static class ErrorCode extends EventCode {
        public ErrorCode(int code, String description) {
            super(0, code, description);
        }

        /**
         * Each call makes a new object, and equals is not overridden, so two codes built
         * separately with the same number are not equal.
         */
        public static ErrorCode of(int code, String description) {
            return new ErrorCode(code, description);
        }
    }

    public static class InfoCode extends EventCode {
        public InfoCode(int code, String description) {
            super(1, code, description);
        }

        public static InfoCode of(int code, String description) {
            return new InfoCode(code, description);
        }
    }
}
