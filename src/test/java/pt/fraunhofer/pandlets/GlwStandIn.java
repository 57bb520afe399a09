package pt.fraunhofer.pandlets;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Stand-in for the GoLiveWear wearable (a "pandlet"), which is not rebuilt: it answers the app
 * through Robolectric's Bluetooth shadows. It advertises under a "GLW" name, accepts connection
 * and pairing, offers the wearable's GATT table (accelerometer, wake on motion, fall detector,
 * pressure, button, two LEDs, battery and system characteristics) with the battery, firmware and
 * signal values the test gives, drops the link when it is unpaired or told to enter DFU (then it
 * stays in its updater, silent, until the test gives it the new firmware), and sends the
 * notifications the test asks for. It lives on the phone's clock ({@link ClockedDevice}), but for its
 * advertising, which runs on real time as a radio's does.
 */
public class GlwStandIn extends ClockedDevice {
    private static final int PROPS_NOTIFY = BluetoothGattCharacteristic.PROPERTY_READ
            | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    private static final int PROPS_WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    private static final int PROPS_READ = BluetoothGattCharacteristic.PROPERTY_READ;

    public final BluetoothDevice device;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<Integer, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private volatile BluetoothGatt gatt;
    private volatile boolean inRange = true;
    /** In its updater, from the command to update until the test gives it the new firmware. */
    private volatile boolean updating;
    private boolean bonded;

    /**
     * @param battery  the battery characteristic: level, fraction/255, charging (1)
     * @param firmware the system word: project*1000 + minor*100 + subminor*10 + board
     * @param rssi     the signal strength in dBm
     */
    public GlwStandIn(String address, byte[] battery, int firmware, int rssi) {
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("GLW " + address.substring(12));
        shadowOf(device).setCreatedBond(true);
        service(0x1020, 0x1021, PROPS_NOTIFY, 0x1022, PROPS_WRITE, 0x1027, PROPS_NOTIFY, 0x1028, PROPS_WRITE,
                0x1029, PROPS_NOTIFY, 0x1030, PROPS_WRITE);
        service(0x1120, 0x1135, PROPS_NOTIFY, 0x1136, PROPS_WRITE);
        service(0x1220, 0x1221, PROPS_NOTIFY, 0x1222, PROPS_WRITE, 0x1223, PROPS_WRITE, 0x1224, PROPS_WRITE);
        service(0x0920, 0x0921, PROPS_NOTIFY, 0x0922, PROPS_WRITE, 0x0923, PROPS_READ, 0x0926, PROPS_READ,
                0x0930, PROPS_WRITE);
        characteristics.get(0x0921).setValue(battery);
        setFirmware(firmware);
        characteristics.get(0x0926).setValue(new byte[]{(byte) rssi, -1, -1, -1});
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            for (BluetoothGattService s : services) {
                shadowOf(newGatt).addDiscoverableService(s);
            }
            for (BluetoothGattCharacteristic c : characteristics.values()) {
                shadowOf(newGatt).allowCharacteristicNotification(c);
            }
            shadowOf(newGatt).setRssi(rssi);
            if (inRange && !updating) {
                later(() -> shadowOf(newGatt).notifyConnection(address));
            }
        });
        Thread radio = new Thread(() -> {
            while (running) {
                advertise();
                pause(20);
            }
        }, "GLW radio");
        radio.setDaemon(true);
        radio.start();
    }

    private void service(int uuid, int... characteristicsAndProperties) {
        BluetoothGattService service = new BluetoothGattService(uuid(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < characteristicsAndProperties.length; i += 2) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(characteristicsAndProperties[i]),
                    characteristicsAndProperties[i + 1], BluetoothGattCharacteristic.PERMISSION_READ
                    | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((characteristicsAndProperties[i + 1] & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(c);
            characteristics.put(characteristicsAndProperties[i], c);
        }
        services.add(service);
    }

    private static UUID uuid(int shortUuid) {
        return new UUID(((long) shortUuid << 32) | 0x1000L, 0x800000805F9B34FBL);
    }

    /**
     * Advertises to each scan the phone runs while the wearable is in range. A radio advertises on
     * its own time, so this runs every 20 real milliseconds: a scan window of real time sees the
     * wearable even when the phone's clock stands still.
     */
    private void advertise() {
        List<BluetoothAdapter.LeScanCallback> scanning;
        try {
            scanning = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
            // The phone's set is not thread-safe: copied while a scan stops, the copy ends in empty
            // slots, and while one starts, the copy fails.
            scanning.removeIf(Objects::isNull);
        } catch (ConcurrentModificationException | ArrayIndexOutOfBoundsException e) {
            scanning = Collections.emptyList();
        }
        for (BluetoothAdapter.LeScanCallback callback : inRange && !updating ? scanning
                : Collections.<BluetoothAdapter.LeScanCallback>emptyList()) {
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    /**
     * The device's own loop: keeps the phone's list of paired devices, and drops the link once it
     * is told to unpair and its bond is gone, or told to start a firmware update.
     */
    @Override
    protected void round() {
        boolean nowBonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
        if (nowBonded != bonded) {
            bonded = nowBonded;
            shadowOf(adapter).setBondedDevices(bonded ? Collections.singleton(device) : new HashSet<>());
            // Unpaired (by the phone, or for a firmware update), it accepts the next pairing.
            shadowOf(device).setCreatedBond(true);
        }
        byte[] unpair = characteristics.get(0x0930).getValue();
        if (!nowBonded && unpair != null && unpair.length == 1 && unpair[0] == 'M') {
            characteristics.get(0x0930).setValue(new byte[0]);
            dropLink();
        }
        byte[] dfu = characteristics.get(0x0922).getValue();
        if (dfu != null && dfu.length == 1 && dfu[0] == 1) {
            characteristics.get(0x0922).setValue(new byte[0]);
            updating = true;
            dropLink();
        }
    }

    /**
     * The system word that the wearable reports as its firmware. Given while it is in its updater,
     * it is the update's firmware: the wearable restarts with it and advertises again.
     */
    public void setFirmware(int firmware) {
        characteristics.get(0x0923).setValue(new byte[]{(byte) firmware, (byte) (firmware >> 8)});
        updating = false;
    }

    /**
     * The wearable is carried away (the link drops, nothing answers) or brought back (the phone's
     * Bluetooth stack links up with it again).
     */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        BluetoothGatt current = gatt;
        if (!inRange) {
            dropLink();
        } else if (current != null) {
            later(() -> shadowOf(current).notifyConnection(device.getAddress()));
        }
    }

    /** The wearable drops the link. */
    public void dropLink() {
        BluetoothGatt current = gatt;
        if (current != null) {
            shadowOf(current).notifyDisconnection(device.getAddress());
        }
    }

    /** The wearable sends a notification on the characteristic with this short UUID. */
    public void notify(int characteristic, int... value) {
        BluetoothGattCharacteristic c = characteristics.get(characteristic);
        byte[] bytes = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            bytes[i] = (byte) value[i];
        }
        c.setValue(bytes);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
    }

    /** The last value the phone wrote to the characteristic with this short UUID. */
    public byte[] written(int characteristic) {
        return characteristics.get(characteristic).getValue();
    }

    /** The notification switch (0x2902) of the characteristic with this short UUID. */
    public byte[] notificationSwitch(int characteristic) {
        return characteristics.get(characteristic).getDescriptors().get(0).getValue();
    }

    public BluetoothGatt gatt() {
        return gatt;
    }
}
