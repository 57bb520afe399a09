package pt.fraunhofer.pandlets.hardware;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.core.FileLogger;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleException;

/**
 * Process-wide single instance, created by getInstance and cleared by release.
 */
public class BleHardwareManager extends PandletsBinder {
    protected static final String TAG = "g";
    private static BleHardwareManager instance;

    private BleHardwareManager(Context applicationContext, List<String> addressFilter) throws RemoteException {
        super(applicationContext);
        // getInstance always passes null here, and onServiceConnected adds no address filter when
        // this is null.
        this.requestedServices = addressFilter;
        boolean rc = false;
        try {
            // Both exception types are logged and leave rc false, so every bind failure ends in
            // the same broadcast and RemoteException.
            rc = bindService("pandlets");
        } catch (BleException | RemoteException e) {
            FileLogger.logError(TAG, e.getMessage());
        }
        // A true result only means the bind request was accepted; bound becomes true later in
        // onServiceConnected.
        if (!rc) {
            Intent failStateIntent = new Intent("pt.fraunhofer.pandlets.service.STATE_FAILED");
            appContext.sendBroadcast(failStateIntent);
            throw new RemoteException("Failed to get services. BLE not supported or services not in manifest");
        }
    }

    /**
     * Get the manager instance, creating and binding it on first use.
     *
     * @param applicationContext a context to get at the application
     * @return an instance of this manager, or null if binding failed
     */
    public static BleHardwareManager getInstance(Context applicationContext) {
        // A failed construction returns null and leaves instance null, so the next call tries
        // again; a null context with no instance also yields null.
        if (instance == null) {
            if (applicationContext != null) {
                try {
                    instance = new BleHardwareManager(applicationContext, null);
                } catch (RemoteException e) {
                    return null;
                }
            }
        }
        return instance;
    }

    /**
     * Unbind and cleanup.
     */
    public void release() {
        // instance is cleared even when not bound, so the next getInstance builds and binds a new
        // manager.
        if (this.bound) {
            appContext.unbindService(connection);
            this.bound = false;
        }
        instance = null;
    }

    @Override
    protected void onConnected() {
        Intent connectedIntent = new Intent("pt.fraunhofer.pandlets.service.ACTUATOR_STATE_CONNECTED");
        appContext.sendBroadcast(connectedIntent);
    }

    /**
     * Get a full {@link List} of {@link Actuator} objects from the Pandlets service.
     *
     * @return The complete list of {@link Actuator} objects
     */
    protected List<Actuator> getFullActuatorList() {
        // Calls made before onServiceConnected runs get an empty list rather than an error.
        if (!this.bound) {
            FileLogger.logError(TAG, "getFullActuatorList(): Service not bound.");
            return Collections.emptyList();
        }
        return service.getFullActuatorList();
    }

    /**
     * Get a {@link List} of {@link Actuator} of a given type.
     *
     * @param type The {@link Actuator} type requested, or -1 for all types
     * @return A {@link List} of {@link Actuator} objects of the said type
     */
    public List<Actuator> getActuatorsByType(int type) {
        List<Actuator> list = new ArrayList<Actuator>();
        List<Actuator> full_list = getFullActuatorList();
        // For -1 the unfiltered list is returned as received, not a new filtered list.
        if (type == -1) { // all types
            return full_list;
        }
        for (int i = 0; i < full_list.size(); i++) {
            Actuator s = full_list.get(i);
            if (s.getType() == type) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Get the first occurring actuator of a given type.
     *
     * @param type The actuator type requested
     * @return The first actuator of the given type
     */
    public Actuator getFirstActuatorByType(int type) {
        List<Actuator> list = getActuatorsByType(type);
        // Null when no actuator matches, including when the service is not bound.
        return (list.isEmpty() ? null : list.get(0));
    }

    /**
     * Set the colour and duty cycle of an LED {@link Actuator}.
     *
     * @param actuator An LED {@link Actuator}
     * @param color    Desired RGB value
     * @param duty     Duty cycle value
     * @return A flag indicating whether the operation was successful or not
     */
    public boolean triggerLed(Actuator actuator, int color, int duty) {
        if (!this.bound || actuator == null) {
            FileLogger.logError(TAG, "triggerLed(): Service not bound or actuator is null.");
            return false;
        }
        //value[0] = rgb
        //value[1] = duty
        List<Integer> values = new ArrayList<>();
        values.add(color);
        values.add(duty);
        // Values go to the service, not through Actuator.applyValues, so the actuator's stored
        // values change only if the service updates them.
        return service.triggerActuator(actuator, values);
    }
}
