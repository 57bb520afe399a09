/*
 * Wraps the Android Bluetooth adapter to run legacy LE scans and gather the named devices they
 * report. init() must be called first, because it fetches the adapter, switches the radio on if
 * needed and creates the device list that the other methods use. scan(true) empties the list and
 * starts a scan. The callback then adds each newly seen named device while the scanning flag is
 * set. getDevices() returns a snapshot copy, and stop() ends any scan, turns the radio off and
 * clears the list.
 */
package pt.fraunhofer.pandlets.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pt.fraunhofer.core.FileLogger;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleException;

@TargetApi(18)
public class BleScanner {

    private final static String TAG = "a";

    private BluetoothManager manager;
    private BluetoothAdapter adapter;
    private Context context;

    private List<BluetoothDevice> devices;
    private boolean scanning = false;
    /**
     * devices is a CopyOnWriteArrayList, so this callback can add entries while getDevices()
     * copies the list, without a ConcurrentModificationException.
     */
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback(){
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] bytes) {
            // Drops results that arrive after scanning was cleared, and devices whose name is null
            // or empty.
            if(!scanning || TextUtils.isEmpty(device.getName())){
                return;
            }
            // contains relies on BluetoothDevice.equals, which compares addresses, so a device
            // that keeps advertising is added once.
            if(!devices.contains(device) && scanning){
                FileLogger.logDebug(TAG, "mBleScanCallback(): " + device.getName() + " -> " + device.getAddress());
                devices.add(device);
            }
        }
    };

    public BleScanner(Context context){
        this.context = context;
    }


    /**
     * A null adapter means the device has no Bluetooth support. enable() only requests the radio;
     * false means the request was refused at once.
     */
    public void init() throws BleException {
        manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        if(adapter == null) {
            throw new BleException("BLE not available!");
        }
        if(!adapter.isEnabled()){
            FileLogger.logError(TAG, "init(): BLE disabled. It will be enabled.");
            if(!adapter.enable()){
                throw new BleException("BLE cannot be started");
            }
        }
        devices = new CopyOnWriteArrayList<BluetoothDevice>();
    }

    /**
     * Throws if the radio is already off. Otherwise the scan is stopped before the radio is
     * disabled.
     */
    public void stop() throws BleException {
        if(!adapter.isEnabled()){
            throw new BleException("BLE connection is already stopped");
        }
        if(scanning){
            adapter.stopLeScan(scanCallback);
            scanning = false;
        }
        if(!adapter.disable()){
            throw new BleException("BLE cannot be stopped");
        }
        devices.clear();
    }

    public void scan(boolean enable){
        if(enable){
            devices.clear();
            FileLogger.logDebug(TAG, "scan(): Starting scan");
            // isInterrupted() does not clear the flag, so the caller still sees the interrupt, and
            // no new scan starts.
            if(Thread.currentThread().isInterrupted()){
                FileLogger.logError(TAG, "scan(): Scanner is already interrupted, exiting...");
                return;
            }
            // scanning takes the start result, so after a failed start isScanning() is false and
            // the callback ignores any results.
            scanning = adapter.startLeScan(scanCallback);
            if(!scanning){
                FileLogger.logError(TAG, "scan(): Failed to start scan. Adapter not ready.");
            }
        }else{
            adapter.stopLeScan(scanCallback);
            scanning = false;
        }
    }

    public boolean isScanning(){
        return scanning;
    }

    /**
     * Returns a new ArrayList, so callers can iterate or change it without touching the live list.
     */
    public List<BluetoothDevice> getDevices(){
        List<BluetoothDevice> temp = new ArrayList<BluetoothDevice>();
        temp.addAll(devices);
        return temp;
    }

    public BluetoothAdapter getAdapter() { return adapter; }

}
