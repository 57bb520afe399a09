/*
 * Lets listeners register for sensors served by a bound PandletsService and passes each sample on
 * to them. Construction binds the service, and each listener gets one SensorQueue that holds its
 * enabled handles and one reusable Measurement per handle. registerInternal adds a sensor to the
 * listener's queue: the queue asks the service to enable the sensor and records it in the static
 * activeSensors map, and the queue is then registered with the service for that handle.
 * dispatchSensorData calls the listener only when both the queue's Measurement and the active
 * sensor entry exist. unregisterInternal does the reverse and drops a queue once it has no enabled
 * handles.
 */
package pt.fraunhofer.pandlets.hardware;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.fraunhofer.core.FileLogger;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleException;
import pt.fraunhofer.pandlets.hardware.listeners.MeasurementListener;
import pt.fraunhofer.pandlets.hardware.listeners.event.Measurement;
import pt.fraunhofer.pandlets.service.PandletsService;

public class BleSensorManager extends SensorListenerBase {

    /**
     * Guarded by synchronized(queues) in registerInternal and unregisterInternal.
     */
    private final Map<MeasurementListener, SensorQueue> queues = new HashMap<>();

    /**
     * Static, keyed by sensor handle and shared by every queue. A handle removed here stops
     * dispatch for that sensor in all queues.
     */
    private static final SparseArray<Sensor> activeSensors = new SparseArray<>();

    /**
     * Binding is tried once here. A BleException or RemoteException from bindService counts the
     * same as a false result, so any failure broadcasts STATE_FAILED and then throws, and no
     * object is returned.
     */
    private BleSensorManager(Context applicationContext, List<String> requestedServices) throws RemoteException {
        super(applicationContext);
        this.requestedServices = requestedServices;

        boolean success;
        try {
            success = bindService("pandlets");
        } catch (BleException |RemoteException e) {
            FileLogger.logError(TAG, e.getMessage());
            success = false;
        }

        if (!success) {
            Intent intent = new Intent("pt.fraunhofer.pandlets.service.STATE_FAILED");
            appContext.sendBroadcast(intent);
            throw new RemoteException("Failed to get services. BLE not supported or services not in manifest");
        }
    }

    /**
     * Creates the shared instance on the first call that has a non-null context, and later calls
     * ignore the context. If construction throws, null is returned and instance stays unset, so
     * the next call tries binding again. With a null context and no instance the result is null.
     */
    public static SensorListenerBase getInstance (Context applicationContext) {
        if (instance == null && applicationContext != null) {
            try {
                instance = new BleSensorManager(applicationContext, null);
            } catch (RemoteException re) {
                return null;
            }
        }
        return instance;
    }

    @Override
    protected void onConnected() {
        Intent intent = new Intent("pt.fraunhofer.pandlets.service.SENSOR_STATE_CONNECTED");
        appContext.sendBroadcast(intent);
    }

    /**
     * Holds one reusable Measurement per sensor handle and passes samples for those sensors to a
     * single listener.
     */
    public static final class SensorQueue extends SensorQueueBase {

        /**
         * Keyed by sensor handle. An entry exists from onSensorAdded until onSensorRemoved, and
         * samples for a handle with no entry are dropped.
         */
        private final SparseArray<Measurement> sensorData = new SparseArray<>();
        private final MeasurementListener listener;

        public SensorQueue(PandletsService manager, MeasurementListener listener) {
            super(manager);
            this.listener = listener;
        }

        @Override
        public void onSensorAdded(Sensor entry) {
            // One Measurement is created per add and reused for every later sample, so the
            // listener gets the same object each time and must copy any values it needs past the
            // next sample.
            Measurement data = new Measurement(Sensor.getCategory(entry));
            synchronized (sensorData) {
                sensorData.put(entry.getSensorType(), data);
            }
        }

        @Override
        public void onSensorRemoved(Sensor entry) {
            synchronized (sensorData) {
                sensorData.delete(entry.getSensorType());
            }
        }

        /**
         * Delivers a sample of the given sensor to the listener.
         * @param type The sensor's handle.
         * @param value The sensor values.
         * @param status The status reported with the sample.
         * @param timestamp The sample time stamp.
         */
        public void dispatchSensorData(int type, float[] value, int status, long timestamp) {
            // activeSensors and sensorData are read under separate locks, each held only for its
            // own lookup.
            Sensor sensor;
            synchronized (activeSensors) {
                sensor = activeSensors.get(type);
            }
            Measurement data;
            synchronized (sensorData) {
                data = sensorData.get(type);
            }

            // Drop the sample if the sensor is not added or no longer active.
            if (data == null || sensor == null)
                return;

            // Copies exactly data.values.length floats, so value must be at least that long or
            // arraycopy throws IndexOutOfBoundsException. Any extra entries in value are ignored.
            System.arraycopy(value, 0, data.values, 0, data.values.length);

            data.timestamp = timestamp;
            // The status is kept in the index field, and the switch below reads it from there.
            data.index = status;
            data.sensor = sensor;

            switch (data.sensor.getReportingMode()) {
            case 2:
            case 3: {
                // Report the status only when it differs from the last one seen.
                int count = batchCounts.get(type);
                if (data.index >= 0 && count != data.index) {
                    batchCounts.put(type, data.index);
                    listener.onSensorState(data.sensor, data.index);
                }
                break;
            }
            default:
                // Other modes report state 3 once per sensor.
                if (!batchNotified.get(type)) {
                    batchNotified.put(type, true);
                    listener.onSensorState(data.sensor, 3);
                }
                break;
            }

            // Every sample that passed the checks above reaches onMeasurement, after any state
            // callback.
            listener.onMeasurement(data);
        }
    }

    @Override
    protected boolean registerInternal(MeasurementListener listener, Sensor sensor,
                                       int delayUs, Handler handler,
                                       int maxBatchReportLatencyUs,
                                       int reservedFlags) {

        // Returns false with no side effects when the service isn't bound.
        if (listener == null || sensor == null || !bound) {
            FileLogger.logError(TAG, "registerListenerImpl(): sensor or listener is null or service not bound");
            return false;
        }

        // Zero is allowed for both values. addSensor treats a latency of zero as a request without
        // batching.
        if (maxBatchReportLatencyUs < 0 || delayUs < 0) {
            FileLogger.logError(TAG, "registerListenerImpl(): maxBatchReportLatencyUs and delayUs should be non-negative");
            return false;
        }

        // Registering a sensor the listener already has fails, because addSensor refuses a type
        // that is already enabled.
        synchronized(queues) {
            SensorQueue queue = queues.get(listener);
            // The same listener could have multiple sensors registered so
            // we're using the same queue.
            if (queue == null) {
                FileLogger.logDebug(TAG, "registerListenerImpl(): Creating new queue.");
                // The queue goes into the map only after its first sensor is enabled, so a failed
                // first add leaves no entry for the listener.
                queue = new SensorQueue(service, listener);
                if (!queue.addSensor(sensor, delayUs, maxBatchReportLatencyUs, reservedFlags)) {
                    queue.disableAll();
                    FileLogger.logError(TAG, "registerListenerImpl(): Failed to add new sensor.");
                    return false;
                }
                queues.put(listener, queue);

                FileLogger.logDebug(TAG, "registerListenerImpl(): Registering new queue from scratch.");
                // A false result from registerQueue is only logged. The method still returns true,
                // and the sensor stays enabled.
                if (!service.registerQueue(queue, sensor.getSensorType()))
                    FileLogger.logWarning(TAG, "Failed to register queue.");
            } else {
                // Fails for a handle this queue already has enabled and leaves the existing
                // registration as it was.
                if (!queue.addSensor(sensor, delayUs, maxBatchReportLatencyUs, reservedFlags)) {
                    FileLogger.logError(TAG, "registerListenerImpl(): Failed to add new sensor.");
                    return false;
                }

                FileLogger.logDebug(TAG, "registerListenerImpl(): Registering new queue.");
                // Simply register the queue so that the event dispatcher
                // starts receiving data from these sensors too.
                if (!service.registerQueue(queue, sensor.getSensorType()))
                    FileLogger.logWarning(TAG, "registerListenerImpl(): Failed to register queue.");
            }
        }

        return true;
    }

    @Override
    protected void unregisterInternal(MeasurementListener listener, Sensor sensor) {
        if (!bound) {
            FileLogger.logError(TAG, "service not bound");
            return;
        }

        synchronized(queues) {
            SensorQueue queue = queues.get(listener);

            if (queue != null) {

                // A null sensor means every sensor of this listener is unregistered, and -1 is
                // passed to the service as the handle.
                if (sensor == null) {
                    if (!service.unregisterQueue(queue, -1))
                        FileLogger.logWarning(TAG, "unregisterListenerImpl(): Failed to unregister queue.");
                    queue.removeAllSensors();
                } else {
                    if (!service.unregisterQueue(queue, sensor.getSensorType()))
                        FileLogger.logWarning(TAG, "unregisterListenerImpl(): Failed to unregister sensor in queue.");
                    // removeSensor leaves the handle in the static activeSensors, unlike
                    // removeAllSensors. This queue still stops receiving it, because
                    // onSensorRemoved deletes its Measurement.
                    queue.removeSensor(sensor, true);
                }
                // Once no handle is enabled the queue is dropped, so a later register for this
                // listener builds a new queue.
                if (!queue.hasActiveSensors()) {
                    queues.remove(listener);
                    queue.disableAll();
                }
            } else {
                // Also reached for a null listener, because registerInternal never stores a queue
                // under null.
                FileLogger.logWarning(TAG, "unregisterListenerImpl(): Listener not registered for any sensor.");
            }
        }
    }

    /**
     * Per-listener bookkeeping of enabled sensor handles, plus the last reported status per handle
     * and the one-time notification flag per handle.
     */
    private static abstract class SensorQueueBase {

        private final PandletsService service;
        /**
         * Maps handle to enabled flag. Removed handles are set to false rather than deleted, so
         * hasActiveSensors looks for any true value.
         */
        private final SparseBooleanArray enabledSensors = new SparseBooleanArray();
        /**
         * Last status reported per handle for reporting modes 2 and 3.
         */
        protected final SparseIntArray batchCounts = new SparseIntArray();
        /**
         * Handles that have already had their one-time state callback.
         */
        protected final SparseBooleanArray batchNotified = new SparseBooleanArray();


        SensorQueueBase(PandletsService service) {
            this.service = service;
        }

        public void disableAll() {
            clearState(false);
        }

        public boolean addSensor(Sensor sensor, int delayUs,
                                 int maxBatchReportLatencyUs, int reservedFlags) {
            // The sensor's type is used as its handle throughout this class.
            int handle = sensor.getSensorType();

            // Duplicate adds are refused before any state changes.
            if (enabledSensors.get(handle))
                return false;

            enabledSensors.put(handle, true);

            // The Measurement is created before the service enables the sensor, so it is already
            // there when the first sample arrives.
            onSensorAdded(sensor);

            // A non-zero result from the service counts as failure.
            if (enableSensor(sensor, delayUs, maxBatchReportLatencyUs, reservedFlags) != 0) {
                FileLogger.logError(TAG, "addSensor(): failed to enable sensor.");
                // For a batched request, fall back to a simple non-batch enable
                if (maxBatchReportLatencyUs == 0 ||
                        (maxBatchReportLatencyUs > 0 && enableSensor(sensor, delayUs, 0, 0) != 0)) {

                    FileLogger.logError(TAG, "addSensor(): failed to enable batch sensor.");

                    // Clears the enabled flag and the Measurement without calling disableSensor,
                    // since enabling did not succeed.
                    removeSensor(sensor, false);
                    return false;
                }
            }

            // Remember the sensor so that its samples can be dispatched.
            synchronized (activeSensors) {
                // activeSensors is static, so a second queue that adds the same handle replaces
                // the stored Sensor with its own.
                activeSensors.put(sensor.getSensorType(), sensor);
            }

            FileLogger.logDebug(TAG, "addSensor(): sensor enabled.");
            return true;
        }

        /**
         * Disables and removes every enabled sensor of this queue.
         *
         * @return always true
         */
        public boolean removeAllSensors() {
            // Entries are set to false, not deleted, so the indices stay stable while the loop
            // runs.
            for (int index = 0; index < enabledSensors.size(); ++index) {
                if (!enabledSensors.valueAt(index))
                    continue;

                int handle = enabledSensors.keyAt(index);
                Sensor entry;
                synchronized (activeSensors) {
                    entry = activeSensors.get(handle);
                }

                // A handle missing from activeSensors, for example one already removed by another
                // queue's removeAllSensors, is only marked disabled. There is no service call and
                // no onSensorRemoved, so its Measurement stays in sensorData.
                if (entry == null) {
                    enabledSensors.put(handle, false);
                    continue;
                }

                disableSensor(entry);

                enabledSensors.put(handle, false);
                onSensorRemoved(entry);
                synchronized (activeSensors) {
                    activeSensors.remove(handle);
                }
            }
            return true;
        }

        public boolean removeSensor(Sensor sensor, boolean disableInDriver) {
            int handle = sensor.getSensorType();

            // Returns false for a handle that is not enabled in this queue, so a repeated remove
            // has no effect.
            if (!enabledSensors.get(handle))
                return false;

            // addSensor passes false when it undoes a failed enable, and unregisterInternal passes
            // true.
            if (disableInDriver)
                disableSensor(sensor);

            enabledSensors.put(sensor.getSensorType(), false);
            onSensorRemoved(sensor);
            return true;
        }

        protected abstract void onSensorAdded(Sensor entry);
        protected abstract void onSensorRemoved(Sensor entry);

        public boolean hasActiveSensors() {
            return enabledSensors.indexOfValue(true) >= 0;
        }


        @Override
        protected void finalize() throws Throwable {
            try {
                clearState(true);
            } finally {
                super.finalize();
            }
        }

        /**
         * Clears only the three bookkeeping arrays and leaves sensorData and the static
         * activeSensors as they are.
         */
        private void clearState(boolean freeing) {
            enabledSensors.clear();
            batchCounts.clear();
            batchNotified.clear();
        }

        private int enableSensor(Sensor sensor, int delayUs,
                              int maxBatchReportLatencyUs, int reservedFlags) {
            if (sensor == null)
                throw new NullPointerException();

            // Returns the service's status code unchanged, and addSensor treats 0 as success.
            return service.enableSensor(sensor.getSensorType(), delayUs,
                                                maxBatchReportLatencyUs, reservedFlags);
        }

        private int disableSensor(Sensor sensor) {
            if (sensor == null)
                throw new NullPointerException();

            return service.disableSensor(sensor.getSensorType());
        }
    }
}
