package pt.fraunhofer.omron.domain;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * The link to the Omron blood-pressure monitor and scale, through the standard Bluetooth health
 * services: it scans for devices offering a service, connects to and pairs with the chosen one,
 * turns on its measurement, battery and clock notifications, reads its feature values and hands
 * every value received to the listener until the device drops the link.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class OmronService extends Service {
    private static final String TAG = "OmronService";

    public static final UUID BPM_SERVICE_UUID = uuid(0x1810);
    public static final UUID WEIGHT_SCALE_SERVICE_UUID = uuid(0x181D);
    private static final UUID CLIENT_CONFIGURATION = uuid(0x2902);
    private static final int BLOOD_PRESSURE_MEASUREMENT = 0x2A35;
    private static final int BLOOD_PRESSURE_FEATURE = 0x2A49;
    private static final int WEIGHT_MEASUREMENT = 0x2A9D;
    private static final int WEIGHT_SCALE_FEATURE = 0x2A9E;
    private static final int BATTERY_LEVEL = 0x2A19;
    private static final int CURRENT_TIME = 0x2A2B;

    private final IBinder binder = new LocalBinder();
    /**
     * Descriptors to write and characteristics to read, one GATT operation at a time.
     */
    private final Queue<Object> pending = new LinkedList<>();
    private BluetoothAdapter adapter;
    private BleEventListener listener;
    private boolean enabled;
    private BluetoothGatt gatt;

    public class LocalBinder extends Binder {
        public OmronService getService() {
            return OmronService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        setEnabled(false);
        return false;
    }

    public void setListener(BleEventListener listener) {
        this.listener = listener;
    }

    /**
     * Disabling stops the scan and drops the link.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            adapter.stopLeScan(scanCallback);
            if (gatt != null) {
                gatt.close();
                gatt = null;
                pending.clear();
            }
        }
    }

    public void startScan(UUID[] services) {
        if (enabled) {
            adapter.startLeScan(services, scanCallback);
        }
    }

    /**
     * A second request while a link is open is ignored.
     */
    public void connectDevice(BluetoothDevice device) {
        if (!enabled || gatt != null) {
            return;
        }
        adapter.stopLeScan(scanCallback);
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            device.createBond();
        }
        gatt = device.connectGatt(this, false, gattCallback);
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (enabled && listener != null) {
                listener.onDeviceFound(device);
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                listener.onDeviceConnected(g.getDevice());
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                AppLog.logDebugWithTag(TAG, "Disconnected from " + g.getDevice().getAddress());
                g.close();
                gatt = null;
                pending.clear();
                listener.onDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int code = shortUuid(c.getUuid());
                    if (code == BLOOD_PRESSURE_FEATURE || code == WEIGHT_SCALE_FEATURE) {
                        pending.add(c);
                    } else if (c.getDescriptor(CLIENT_CONFIGURATION) != null && (code == BLOOD_PRESSURE_MEASUREMENT
                            || code == WEIGHT_MEASUREMENT || code == BATTERY_LEVEL || code == CURRENT_TIME)) {
                        pending.add(c.getDescriptor(CLIENT_CONFIGURATION));
                    }
                }
            }
            next(g);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            next(g);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            deliver(c);
            next(g);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            deliver(c);
        }
    };

    private void next(BluetoothGatt g) {
        Object operation = pending.poll();
        if (operation instanceof BluetoothGattDescriptor) {
            BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) operation;
            BluetoothGattCharacteristic c = descriptor.getCharacteristic();
            g.setCharacteristicNotification(c, true);
            boolean indicate = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
            descriptor.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(descriptor);
        } else if (operation instanceof BluetoothGattCharacteristic) {
            g.readCharacteristic((BluetoothGattCharacteristic) operation);
        }
    }

    private void deliver(BluetoothGattCharacteristic c) {
        byte[] value = c.getValue();
        switch (shortUuid(c.getUuid())) {
            case BLOOD_PRESSURE_MEASUREMENT:
                listener.onBloodPressureDataReceived(value);
                break;
            case BLOOD_PRESSURE_FEATURE:
                listener.onBpfDataReceived(value);
                break;
            case WEIGHT_MEASUREMENT:
                listener.onWeightDataReceived(value);
                break;
            case WEIGHT_SCALE_FEATURE:
                listener.onWsfDataReceived(value);
                break;
            case BATTERY_LEVEL:
                listener.onBatteryDataReceived(value);
                break;
            case CURRENT_TIME:
                listener.onCtsDataReceived(value);
                break;
            default:
                break;
        }
    }

    private static UUID uuid(int shortUuid) {
        return new UUID(((long) shortUuid << 32) | 0x1000L, 0x800000805F9B34FBL);
    }

    private static int shortUuid(UUID uuid) {
        return (int) (uuid.getMostSignificantBits() >> 32);
    }
}
