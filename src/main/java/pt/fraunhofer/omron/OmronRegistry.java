/*
 * Process-wide holder that wires the Omron feature together. One lazily created instance stores
 * the Bluetooth service manager, the two measure repositories, the device address store and the
 * navigation helper. initialize must run before the getters are useful, since until then each of
 * them returns null. hasBluetoothLe is a static check that does not depend on that state.
 */
package pt.fraunhofer.omron;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import pt.fraunhofer.omron.domain.DeviceAddressStore;
import pt.fraunhofer.omron.domain.MeasureRepository;
import pt.fraunhofer.omron.domain.NavigationHelper;
import pt.fraunhofer.omron.domain.OmronServiceManager;
import pt.fraunhofer.omron.domain.pojo.IBloodPressureMeasure;
import pt.fraunhofer.omron.domain.pojo.IWeightMeasure;

public final class OmronRegistry {
    /**
     * Created on the first getInstance call, which is synchronized so concurrent first calls share
     * a single instance.
     */
    private static OmronRegistry INSTANCE;

    private OmronServiceManager bluetoothManager;
    private MeasureRepository<IBloodPressureMeasure> bloodPressureRepository;
    private MeasureRepository<IWeightMeasure> weightRepository;
    private DeviceAddressStore dataStore;
    private NavigationHelper bridge;

    public synchronized static OmronRegistry getInstance() {
        if(INSTANCE == null) INSTANCE = new OmronRegistry();
        return INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain the registry.
     */
    private OmronRegistry() {}

    /**
     * Calling this again replaces every dependency and builds a new OmronServiceManager. Unlike
     * getInstance, this method is not synchronized.
     */
    public void initialize(DeviceAddressStore kvStore, MeasureRepository<IBloodPressureMeasure> bloodPressureRepository,
                           MeasureRepository<IWeightMeasure> weightRepository, NavigationHelper navigationHelper,
                           Context context) {
        // Passes the application context instead of the given one, so a short-lived Activity
        // context is not handed to the manager.
        this.bluetoothManager = new OmronServiceManager(context.getApplicationContext());
        this.bloodPressureRepository = bloodPressureRepository;
        this.weightRepository = weightRepository;
        this.dataStore = kvStore;
        this.bridge = navigationHelper;
    }

    public OmronServiceManager getBluetoothManager() {
        return bluetoothManager;
    }

    public DeviceAddressStore getDataStore() {
        return dataStore;
    }

    public NavigationHelper getBridge() {
        return bridge;
    }

    public MeasureRepository<IBloodPressureMeasure> getBloodPressureRepository() {
        return bloodPressureRepository;
    }

    public MeasureRepository<IWeightMeasure> getWeightRepository() {
        return weightRepository;
    }

    public static boolean hasBluetoothLe(Context context) {
        // Needs Lollipop or newer and the Bluetooth LE system feature; the version check runs
        // first, so the package manager is not queried on older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
