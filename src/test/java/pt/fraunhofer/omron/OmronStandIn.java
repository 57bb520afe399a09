package pt.fraunhofer.omron;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;

import pt.fraunhofer.pandlets.ClockedDevice;

/**
 * Stand-in for an Omron blood-pressure monitor or scale, which is not rebuilt: it answers the app
 * through Robolectric's Bluetooth shadows. It advertises while the phone scans, accepts connection
 * and pairing, offers its health service (measurement with indications, feature), battery and
 * clock, and once the phone turns on the measurement indications it sends the reading the test
 * gives and drops the link, as the devices do after a transfer. It lives on the phone's clock
 * ({@link ClockedDevice}).
 */
public class OmronStandIn extends ClockedDevice {
    public final BluetoothDevice device;
    private final BluetoothGattCharacteristic measurement;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final byte[] reading;
    private volatile BluetoothGatt gatt;

    private OmronStandIn(String address, String name, int service, int measurementUuid, int featureUuid, byte[] reading) {
        this.reading = reading;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setCreatedBond(true);
        BluetoothGattService health = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        measurement = characteristic(health, measurementUuid, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        characteristic(health, featureUuid, BluetoothGattCharacteristic.PROPERTY_READ).setValue(new byte[]{0, 0});
        BluetoothGattService battery = new BluetoothGattService(uuid(0x180F), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(battery, 0x2A19, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        services.add(health);
        services.add(battery);
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            for (BluetoothGattService s : services) {
                shadowOf(newGatt).addDiscoverableService(s);
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    shadowOf(newGatt).allowCharacteristicNotification(c);
                }
            }
            later(() -> shadowOf(newGatt).notifyConnection(address));
        });
    }

    /** A monitor holding one reading in mmHg, with its time and pulse. */
    public static OmronStandIn bloodPressureMonitor(String address, int systolic, int diastolic, int pulse, Calendar time) {
        int mean = (systolic + 2 * diastolic) / 3;
        byte[] value = {0x06, (byte) systolic, (byte) (systolic >> 8), (byte) diastolic, (byte) (diastolic >> 8),
                (byte) mean, (byte) (mean >> 8), (byte) time.get(Calendar.YEAR), (byte) (time.get(Calendar.YEAR) >> 8),
                (byte) (time.get(Calendar.MONTH) + 1), (byte) time.get(Calendar.DAY_OF_MONTH),
                (byte) time.get(Calendar.HOUR_OF_DAY), (byte) time.get(Calendar.MINUTE), 0, (byte) pulse, 0};
        return new OmronStandIn(address, "Blood pressure monitor", 0x1810, 0x2A35, 0x2A49, value);
    }

    /** A scale holding one reading in kilograms (steps of 5 g), with its time. */
    public static OmronStandIn scale(String address, double kilograms, Calendar time) {
        int raw = (int) Math.round(kilograms / 0.005);
        byte[] value = {0x02, (byte) raw, (byte) (raw >> 8), (byte) time.get(Calendar.YEAR),
                (byte) (time.get(Calendar.YEAR) >> 8), (byte) (time.get(Calendar.MONTH) + 1),
                (byte) time.get(Calendar.DAY_OF_MONTH), (byte) time.get(Calendar.HOUR_OF_DAY),
                (byte) time.get(Calendar.MINUTE), 0};
        return new OmronStandIn(address, "Body scale", 0x181D, 0x2A9D, 0x2A9E, value);
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, int uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            c.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        return c;
    }

    private static UUID uuid(int shortUuid) {
        return new UUID(((long) shortUuid << 32) | 0x1000L, 0x800000805F9B34FBL);
    }

    /** Advertises while the phone scans; sends the reading once its indications are on. */
    @Override
    protected void round() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothAdapter.LeScanCallback> scanning;
        try {
            scanning = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        } catch (ConcurrentModificationException e) {
            scanning = Collections.emptyList();
        }
        for (BluetoothAdapter.LeScanCallback callback : scanning) {
            callback.onLeScan(device, -55, new byte[0]);
        }
        BluetoothGattDescriptor indications = measurement.getDescriptors().get(0);
        if (Arrays.equals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, indications.getValue())) {
            indications.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            measurement.setValue(reading);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }
}
