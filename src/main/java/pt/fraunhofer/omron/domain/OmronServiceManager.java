/*
 * Binds to OmronService and connects it to an OmronBleDataHandler so BLE events reach the caller's
 * OmronEventListener. start takes the address store and repositories from OmronRegistry, builds
 * the handler and binds. When the connection arrives, onServiceBound attaches the handler, enables
 * the service and reports the start. scanBpm, scanScale and sendToService call the service
 * directly, so they need binding to have finished. stop unbinds and drops the handler.
 */
package pt.fraunhofer.omron.domain;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.Set;
import java.util.UUID;

import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.omron.domain.pojo.BluetoothDeviceInfo;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Abstracts the communication between the UI & the Omron Service.
 */
public class OmronServiceManager {
    private static final String TAG = "g";

    private Context context;

    /**
     * Set in onServiceBound and cleared only by onServiceDisconnected; stop leaves it set.
     */
    private OmronService omronService;
    private DeviceAddressStore addressStore;
    private OmronBleDataHandler bleDataHandler;

    protected OmronServiceManager() {
    }

    public OmronServiceManager(Context context) {
        this.context = context;
    }

    public void start(OmronEventListener listener) {
        addressStore = OmronRegistry.getInstance().getDataStore();

        bleDataHandler = new OmronBleDataHandler(listener,
                OmronRegistry.getInstance().getBloodPressureRepository(),
                OmronRegistry.getInstance().getWeightRepository());

        // After a stop and restart the old service reference is still held, so the new handler is
        // attached right away rather than waiting for the bind callback.
        if (omronService != null) {
            omronService.setListener(bleDataHandler);
        }

        // Bind to the Omron service
        Intent bindIntent = new Intent(context, OmronService.class);
        context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void stop() {
        AppLog.logDebugWithTag(TAG, "stop()");
        // Must pass the same serviceConnection instance that start bound with.
        context.unbindService(serviceConnection);
        bleDataHandler = null;
    }

    /**
     * @return true if Bluetooth state is enabled else false
     */
    public boolean isBluetoothEnabled() {
        Context localContext = context;
        // Below Lollipop this returns false without checking the adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) localContext.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        }

        return false;
    }

    public void scanBpm() {
        // Forgets the stored Bpm address if it is no longer bonded; this needs addressStore, so
        // start must run first.
        clearStaleAddress(0);
        omronService.startScan(new UUID[]{OmronService.BPM_SERVICE_UUID});
    }

    public void scanScale() {
        clearStaleAddress(1);
        omronService.startScan(new UUID[]{OmronService.WEIGHT_SCALE_SERVICE_UUID});
    }

    /**
     * Android calls onServiceDisconnected when the connection is lost, not on unbindService, so
     * afterwards scans and connects fail until the service is bound again.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName componentName,
                                       final IBinder iBinder) {
            Log.i(TAG, "[IN]onServiceConnected");
            onServiceBound(iBinder);
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            Log.i(TAG, "[IN]onServiceDisconnected");
            omronService = null;
        }
    };

    /**
     * @param deviceType 0 for the blood pressure monitor, 1 for the scale
     */
    private void clearStaleAddress(int deviceType) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        String address = "";

        // Any deviceType other than 0 or 1 reads no address and clears nothing.
        if (deviceType == 0) {
            address = addressStore.getBpmAddress();
        } else if (deviceType == 1) {
            address = addressStore.getScaleAddress();
        }

        boolean foundDevice = false;

        // Stops at the first bonded device whose address equals the stored one.
        for (BluetoothDevice bt : pairedDevices) {
            if (bt.getAddress().equals(address)) {
                foundDevice = true;
                break;
            }
        }

        if (!foundDevice) {
            // The stored device is no longer bonded, so its address is forgotten
            if (deviceType == 0) {
                addressStore.clearBpmAddress();
            } else if (deviceType == 1) {
                addressStore.clearScaleAddress();
            }
        }
    }

    public void sendToService(BluetoothDeviceInfo deviceInfo) {
        omronService.connectDevice(deviceInfo.getDevice());
    }

    protected void onServiceBound(IBinder iBinder) {
        Log.i(TAG, "[IN]onBleReceiveMessage");
        // The cast needs OmronService's local binder, so the service must run in the same process.
        omronService = ((OmronService.LocalBinder) iBinder).getService();
        omronService.setListener(bleDataHandler);
        omronService.setEnabled(true);
        bleDataHandler.onServiceStarted();
    }

}
