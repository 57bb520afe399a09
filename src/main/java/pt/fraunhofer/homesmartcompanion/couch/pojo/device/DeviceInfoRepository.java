package pt.fraunhofer.homesmartcompanion.couch.pojo.device;

import o.fS;
import o.fU;
import o.fX;

import pt.fraunhofer.homesmartcompanion.couch.pojo.device.statistics.PhoneStatisticsDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.device.statistics.PhoneStatisticsWrapper;
import pt.fraunhofer.homesmartcompanion.couch.pojo.device.statistics.TrafficStatisticsDocument;

/**
 * Android Device Info Repository object.
 */
public class DeviceInfoRepository {


    private final DeviceInfoWrapper mDeviceInfoWrapper;
    private final PhoneStatisticsWrapper mPhoneStatisticsWrapper;

    /**
     * Only the holder calls this, so there is one repository holding one device-info wrapper and
     * one statistics wrapper.
     */
    private DeviceInfoRepository() {
        this.mDeviceInfoWrapper = new DeviceInfoWrapper(new DeviceInfoDocument());
        this.mPhoneStatisticsWrapper = new PhoneStatisticsWrapper(new PhoneStatisticsDocument());
    }

    /**
     * Creates or retrieves a Device Information repository object.
     * Device information repository retrieves details about the Android
     * devices running the app.
     *
     * @return The repository object.
     */
    public static DeviceInfoRepository getInstance() {
        // The holder class is initialized on the first call, which builds the instance lazily and
        // only once, even across threads.
        return DeviceInfoRepositoryHolder.INSTANCE;
    }

    /**
     * Retrieves the information, connection, battery, etc. about the Android
     * device that is running the SmartCompanion app.
     *
     * @return The Device Information wrapper object.
     */
    public fS getDeviceInfo() {
        // Every call returns the same wrapper instance.
        return mDeviceInfoWrapper;
    }

    /**
     * Retrieves the storage space, CPU load, RAM memory usage,
     * etc. about the Android device that is running the SmartCompanion app.
     *
     * @return The Phone Statistics wrapper object.
     */
    public fX getPhoneStatistics() {
        return mPhoneStatisticsWrapper;
    }


    /**
     * Unlike the getters above, each call returns a new document rather than a shared one.
     */
    public fU getNewTrafficStatistics() {
        return new TrafficStatisticsDocument();
    }

    static class DeviceInfoRepositoryHolder {
        private static final DeviceInfoRepository INSTANCE = new DeviceInfoRepository();

        private DeviceInfoRepositoryHolder() {}
    }

}
