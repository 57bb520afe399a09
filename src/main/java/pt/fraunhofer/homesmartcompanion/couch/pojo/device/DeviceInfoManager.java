/*
 * Process-wide holder for the device-info and phone-statistics wrappers. Both are built once,
 * together, when getInstance first loads the holder class, and building the device-info wrapper
 * reads the database at that moment.
 */
package pt.fraunhofer.homesmartcompanion.couch.pojo.device;

import pt.fraunhofer.homesmartcompanion.couch.pojo.device.statistics.PhoneStatisticsDocument;
import pt.fraunhofer.homesmartcompanion.couch.pojo.device.statistics.PhoneStatisticsWrapper;
import pt.fraunhofer.homesmartcompanion.device.IDeviceInfo;
import pt.fraunhofer.homesmartcompanion.device.statistics.SmsListener;

public class DeviceInfoManager {

    private final DeviceInfoWrapper deviceInfoWrapper = new DeviceInfoWrapper( new DeviceInfoDocument() );
    private final PhoneStatisticsWrapper phoneStatisticsWrapper = new PhoneStatisticsWrapper( new PhoneStatisticsDocument() );

    private DeviceInfoManager() {}
    
    /**
     * The JVM initializes this holder class lazily and thread-safely, so the first getInstance
     * call creates the single instance and later calls share it.
     */
    private static class InstanceHolder {
        private static final DeviceInfoManager instance = new DeviceInfoManager();
    }

    public static DeviceInfoManager getInstance() {
        return InstanceHolder.instance;
    }

    public IDeviceInfo getDeviceInfo() {
        return deviceInfoWrapper;
    }

    public SmsListener getPhoneStatistics() {
        return phoneStatisticsWrapper;
    }
}
