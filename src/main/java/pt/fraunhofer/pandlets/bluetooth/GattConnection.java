/*
 * Holds one BluetoothGatt client link, plus flags that the caller's own GATT callback sets to
 * track connection, service discovery, bonding and negotiation. connect() opens the link with the
 * caller's callback and keeps the device, context and callback so reconnect() can open it again.
 * The int state moves through codes 0 to 4 via the setters, and the is-methods read those codes
 * back. Bond removal, bond cancel and cache refresh are reached through reflection on hidden
 * platform methods. The read, write and notify methods forward to the client and return false when
 * there is no link.
 */
package pt.fraunhofer.pandlets.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.core.FileLogger;

@TargetApi(18)
public class GattConnection {

    private static final String TAG = "b";

    /**
     * Null before a successful connect and after close(); every forwarding method checks it.
     */
    private BluetoothGatt gatt = null;
    /**
     * 0 after close(), 1 right after connectGatt, 2 from setConnecting(true), 3 from
     * setDisconnecting(true), 4 from setConnected(true).
     */
    private int state = 0;
    private boolean refreshing = false;
    private int discovered = 0;
    private boolean ready = false;
    private int bonding = 0;
    private boolean negotiating = false;
    /**
     * Compared with 1 and 2 by isBondStepOne/Two; cancelBond() resets it to 0.
     */
    private int bondStep = 0;
    private BluetoothDevice device = null;
    private Context context =null;
    private BluetoothGattCallback callback = null;

    /**
     * Any earlier client is closed first, so only one is held. If connectGatt returns null, gatt
     * is left null and state is unchanged.
     */
    public boolean connect(BluetoothDevice device, Context context, boolean auto, BluetoothGattCallback callback) {
        if(gatt != null){
            gatt.close();
        }
        this.gatt = device.connectGatt(context, auto, callback);
        this.device = device;
        this.context = context;
        this.callback = callback;
        if(gatt != null){
            state = 1;
            return true;
        }
        return false;
    }

    /**
     * Needs an earlier connect(), since it reuses the stored device, context and callback, always
     * without autoConnect. It sets refreshing and clears discovered, so the caller knows services
     * must be found again.
     */
    public boolean reconnect(){
        if(gatt != null){
            gatt.close();
        }
        gatt = device.connectGatt(context, false, callback);
        if(gatt != null){
            state = 1;
            refreshing = true;
            setDiscovered(false);
            return true;
        }
        return false;
    }

    /**
     * create=true asks the platform to pair. create=false calls removeBond. False when there is no
     * link or the reflective call throws.
     */
    boolean bond(boolean create){
        if(gatt != null){
            if(create){
                return gatt.getDevice().createBond();
            }else {
                try {
                    // removeBond is a hidden API, reached through reflection
                    Method m = gatt.getDevice().getClass().getMethod("removeBond", (Class[]) null);
                    return (Boolean) m.invoke(gatt.getDevice(), (Object[]) null);
                } catch (Exception e) {
                    FileLogger.logError(TAG, e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Returns true when there is nothing to cancel, meaning no link or a bond state other than
     * BOND_BONDING. Only a successful cancel resets bondStep.
     */
    boolean cancelBond(){
        if(gatt != null){
            if(gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDING) {
                try {
                    Method m = gatt.getDevice().getClass().getMethod("cancelBondProcess", (Class[]) null);
                    boolean result = (Boolean) m.invoke(gatt.getDevice(), (Object[]) null);
                    if (result) {
                        bondStep = 0;
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    FileLogger.logError(TAG, e.getMessage());
                    return false;
                }
            }
        }
        return true;
    }

    public boolean disconnect(){
        if(gatt != null){
            gatt.disconnect();
            return true;
        }
        return false;
    }

    boolean refresh(){
        if(gatt == null) {
            return false;
        }
        try {
            // getMethod throws rather than returning null when refresh is absent, so that case
            // ends in the catch and returns false.
            Method method = gatt.getClass().getMethod("refresh");
            if (method != null) {
                return ((Boolean) method.invoke(gatt)).booleanValue();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    boolean discoverServices(){
        return gatt != null && gatt.discoverServices();
    }

    /**
     * Gives an empty list instead of null when there is no link.
     */
    public List<BluetoothGattService> getServices(){
        if(gatt == null){
            return Collections.emptyList();
        }
        return gatt.getServices();
    }

    /**
     * Resets state to 0 even when no client is open.
     */
    public synchronized void close(){
        if(gatt != null){
            FileLogger.logDebug(TAG, "close(): " + gatt.getDevice().getAddress() + " - Closed GATT object.");
            gatt.close();
            gatt = null;
        }
        state = 0;
    }

    public boolean isBusy(){
        // True for codes 2, 3 and 4; | evaluates all three comparisons, which have no side
        // effects.
        return (state == 2) | (state == 3) | (state == 4);
    }

    public boolean isConnecting(){
        return (state == 1);
    }

    public boolean isDiscovered() { return discovered == 1; }

    public boolean isDisconnecting(){
        return state == 3;
    }

    public boolean isConnected(){
        return (state == 4);
    }

    /**
     * The argument must be non-null, and the result is false while this object holds no client.
     */
    public boolean isSameDevice(BluetoothGatt gatt){
        return ((this.gatt != null) && (gatt.getDevice().equals(this.gatt.getDevice())));
    }

    public boolean isReady(){
        return ready;
    }

    public boolean isNegotiating(){
        return negotiating;
    }

    public boolean isRefreshing() { return refreshing; }

    public boolean isBonding(){
        return bonding == 1;
    }

    /**
     * Reads the bond state live from the device, not the bonding flag.
     */
    public boolean isBonded(){
        if(gatt != null){
            return (gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED);
        }
        return false;
    }

    public boolean isBondStepOne(){
        return (bondStep == 1);
    }

    public boolean isBondStepTwo(){
        return (bondStep == 2);
    }

    public void setConnecting(boolean connecting){
        if(connecting){
            state = 2;
        }else{
            state = 0;
        }
    }

    public void setDiscovered(boolean discovered){
        this.discovered = (discovered) ? 1 : 0;
    }

    /**
     * Clearing this flag sets code 2, not 0. setConnected(false) below does the same.
     */
    public void setDisconnecting(boolean disconnecting){
        if(disconnecting){
            state = 3;
        }else{
            setConnecting(true);
        }
    }

    public void setConnected(boolean connected){
        if(connected){
            state = 4;
        }else{
            setConnecting(true);
        }
    }

    public void setBonding(boolean bonding){
        if(bonding){
            this.bonding = 1;
        }else{
            this.bonding = 0;
        }
    }

    /**
     * No method in this class clears ready again.
     */
    public void markReady(){
        ready = true;
    }

    public void setNegotiating(boolean negotiating){
        this.negotiating = negotiating;
    }

    public void setRefreshing(boolean refreshing) {this.refreshing = refreshing;}

    public void setBondStep(int step){
        this.bondStep = step;
    }

    /**
     * These forwarders also return false when the platform refuses to queue the operation.
     */
    boolean writeCharacteristic(BluetoothGattCharacteristic characteristic)  {
        return  gatt != null && gatt.writeCharacteristic(characteristic);
    }

    boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return gatt != null && gatt.readCharacteristic(characteristic);
    }

    boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        return gatt != null && gatt.setCharacteristicNotification(characteristic, enabled);
    }

    boolean writeDescriptor(BluetoothGattDescriptor descriptor){
        return gatt != null && gatt.writeDescriptor(descriptor);
    }

    boolean readRemoteRssi(){
        return gatt != null && gatt.readRemoteRssi();
    }
}
