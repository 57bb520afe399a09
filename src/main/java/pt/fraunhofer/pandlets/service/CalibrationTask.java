/*
 * Runs a calibration exchange with one sensor of a device on its own thread. It first looks up the
 * sensor's calibration characteristic, then loops over a state machine. The loop writes a start
 * command and waits for the device reply delivered through onResponse. It then waits for user
 * values delivered through onUserValue and writes each one encoded. Every ending step disables the
 * sensor, reports a status to the service, disconnects the device unless it is in use, and
 * interrupts the thread to leave the loop.
 */
package pt.fraunhofer.pandlets.service;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.concurrent.TimeoutException;

import pt.fraunhofer.core.FileLogger;
import pt.fraunhofer.pandlets.bluetooth.BleConnectionHelper;
import pt.fraunhofer.pandlets.bluetooth.PandletLookup;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleException;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleHelperException;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.Sensor;
import pt.fraunhofer.pandlets.hardware.drivers.CommandEncoder;
import pt.fraunhofer.pandlets.hardware.drivers.SensorDriver;
import pt.fraunhofer.pandlets.hardware.exceptions.SensorDriverException;
import pt.fraunhofer.pandlets.hardware.listeners.event.StatusEvent;

public class CalibrationTask implements Runnable {

    private static final String TAG = CalibrationTask.class.getSimpleName();

    /**
     * Guards response and userValue, which the callbacks set from other threads.
     */
    private Object lock = new Object();
    private boolean awaitingResponse;
    private boolean awaitingUserValue;
    /**
     * Null means no device reply yet; awaitResponse sets it back to null after reading it.
     */
    private Integer response;
    /**
     * Float.MIN_VALUE, the smallest positive float, marks "no user value yet"; Float.MAX_VALUE
     * from the user means cancel.
     */
    private float userValue = Float.MIN_VALUE;

    private PandletsService service;
    private Pandlet device;
    private Sensor sensor;

    private BluetoothGattCharacteristic characteristic;
    private int state;

    public CalibrationTask(PandletsService service, Pandlet device, Sensor sensor) {
        this.service = service;
        this.device = device;
        this.sensor = sensor;
    }

    @Override
    public void run() {

        try {
            // Any lookup failure reports -4 and ends the task before anything is written.
            characteristic = PandletLookup.findCharacteristicInServices(device.getConnection().getServices(),
                    SensorDriver.getCalibrationCode(sensor.getType()));

        } catch (BleHelperException | SensorDriverException ex) {
            reportStatus(-4);
            return;
        }

        // Ending steps interrupt this thread, so the loop exits after one of them runs and then
        // logs.
        while (!Thread.currentThread().isInterrupted()) {

            try {

                // 0 starts, 16 and 32 abort, 254 finishes, 255 fails; any other state awaits a user value
                switch (state) {
                    default:
                        sendUserValue();
                        break;
                    case 0:
                        startCalibration();
                        break;
                    case 32:
                        cancelCalibration();
                        break;
                    case 16:
                        rejectCalibration();
                        break;
                    case 255:
                        abortOnError();
                        break;
                    case 254:
                        finishCalibration();
                        break;
                }

            } catch (InterruptedException ex) {
                // An interrupt during a wait exits at once, without reporting status or
                // disconnecting.
                return;
            } catch (BleException ex) {
                // A BLE failure reports -5 and hands the device to the service for cleanup.
                reportStatus(-5);
                service.cleanBleSensor(device);
                return;
            }
        }

        FileLogger.logDebug(TAG, device.getAddress() + " - " + sensor.getName() + ": Calibration thread interrupted");
    }

    private void startCalibration() throws InterruptedException, BleException {

        FileLogger.logDebug(TAG, device.getAddress() + " - " + sensor.getName() + ": Enabling calibration notifications");
        // Notifications are enabled before the write so that the reply to the start command can be
        // delivered.
        BleConnectionHelper.enableNotifications(device, characteristic);

        FileLogger.logDebug(TAG, device.getAddress() + " - " + sensor.getName() + ": Writing calibration characteristic");
        byte[] value = new byte[1];
        BleConnectionHelper.writeCharacteristic(device, value, characteristic);

        try {
            int result = awaitResponse();
            FileLogger.logDebug(TAG, device.getAddress() + " - " + sensor.getName() + ": Received response = " + Integer.toHexString(result));
            // The driver's getDataLength result for the current state becomes the next state; the
            // reply value itself is only logged.
            state = ((CommandEncoder) sensor.getDriver()).getDataLength(state);
        } catch (TimeoutException ex) {
            // No reply within two minutes leads to cancel; a reply of 255 leads to the failure
            // path.
            state = 32;
        } catch (IllegalStateException ex) {
            state = 255;
        }
    }

    private void sendUserValue() throws InterruptedException, BleException {

        // The current state is reported as the status before waiting, so the service learns which
        // step needs a value.
        reportStatus(state);

        float val;
        try {
            val = awaitUserValue();
        } catch (TimeoutException ex) {
            state = 32;
            return;
        }

        // Float.MAX_VALUE passed to onUserValue is treated as a user cancel at any step.
        if (val == Float.MAX_VALUE) {
            state = 32;
            return;
        }

        byte[] value = ((CommandEncoder) sensor.getDriver()).encodeValue(state, val);
        // Resetting to the "no value" marker before the next wait stops the same entry from being
        // reused for the next step.
        userValue = Float.MIN_VALUE;

        BleConnectionHelper.writeCharacteristic(device, value, characteristic);

        try {
            int result = awaitResponse();
            FileLogger.logDebug(TAG, device.getAddress() + " - " + sensor.getName() + ": Received response = " + Integer.toHexString(result));
            state = ((CommandEncoder) sensor.getDriver()).getDataLength(state);
        } catch (TimeoutException ex) {
            state = 32;
        } catch (IllegalStateException ex) {
            state = 255;
        }
    }

    private void finishCalibration() throws BleException {

        FileLogger.logInfo(TAG, device.getAddress() + " - " + sensor.getName() + ": Calibration done!");
        device.setSensorEnabled(sensor.getType(), false);

        reportStatus(0);

        // The link is kept when the device is still in use elsewhere.
        if (!device.isInUse()) {
            BleConnectionHelper.disconnect(device);
        }

        Thread.currentThread().interrupt();
    }

    private void cancelCalibration() throws BleException {

        // Writes 0x20, which is 32, the cancel state, then reports -6.
        byte[] cancel = {0x20};

        BleConnectionHelper.writeCharacteristic(device, cancel, characteristic);
        device.setSensorEnabled(sensor.getType(), false);

        reportStatus(-6);

        if (!device.isInUse()) {
            BleConnectionHelper.disconnect(device);
        }
        Thread.currentThread().interrupt();
    }

    private void rejectCalibration() throws BleException {

        // Writes 0x10, which is 16, the reject state, then reports -7.
        byte[] cancel = {0x10};

        BleConnectionHelper.writeCharacteristic(device, cancel, characteristic);
        device.setSensorEnabled(sensor.getType(), false);

        reportStatus(-7);

        if (!device.isInUse()) {
            BleConnectionHelper.disconnect(device);
        }
        Thread.currentThread().interrupt();
    }

    private void abortOnError() throws BleException {

        // Unlike cancel and reject, nothing is written to the device; the status -5 is the same
        // one used for BLE failures.
        device.setSensorEnabled(sensor.getType(), false);
        reportStatus(-5);

        if (!device.isInUse()) {
            BleConnectionHelper.disconnect(device);
        }
        Thread.currentThread().interrupt();
    }

    private int awaitResponse() throws InterruptedException, TimeoutException {

        awaitingResponse = true;

        long starttime = System.currentTimeMillis();
        Integer result;

        synchronized (lock) {
            FileLogger.logDebug(TAG, device.getAddress() + " - " + sensor.getName() + ": Waiting for calibration notification");
            // The limit is measured from starttime, so an early wake shortens the next wait
            // instead of restarting it; for example a spurious wake at 30 s leaves 90 s.
            long remaining = 120000;
            while (response == null && remaining > 0) {
                lock.wait(remaining);
                remaining = 120000 - (System.currentTimeMillis() - starttime);
            }
            result = response;
            // The reply is cleared under the lock so each one is used once; a reply that arrived
            // before this wait began is returned at once.
            response = null;
        }

        awaitingResponse = false;
        // wait returns on a notify, a timeout or spuriously, so the loop waits until a response is
        // set or two minutes have passed; no response by then counts as a timeout.
        if (result == null)
            throw new TimeoutException("Calibration took too much time");

        // 255 is the device's failure reply; callers turn it into state 255.
        if (result == 255)
            throw new IllegalStateException("Calibration request failed");

        return result;
    }

    private float awaitUserValue() throws InterruptedException, TimeoutException {

        awaitingUserValue = true;
        long starttime = System.currentTimeMillis();

        float result;

        // Both waits share lock, so each re-checks its own value after any notify on it.
        synchronized (lock) {
            FileLogger.logDebug(TAG, device.getAddress() + " - " + sensor.getName() + ": Waiting for user  calibration value");
            // The user gets one minute, counted with the same remaining-time arithmetic.
            long remaining = 60000;
            while (userValue == Float.MIN_VALUE && remaining > 0) {
                lock.wait(remaining);
                remaining = 60000 - (System.currentTimeMillis() - starttime);
            }
            // userValue is not cleared here; sendUserValue resets it after encoding.
            result = userValue;
        }

        awaitingUserValue = false;

        if (result == Float.MIN_VALUE)
            throw new TimeoutException("User took too much time");

        return result;
    }

    /**
     * Called from another thread with the user's entry. A value set before awaitUserValue starts
     * is still picked up. Passing Float.MIN_VALUE looks the same as no value.
     */
    public void onUserValue(float value) {
        synchronized (lock) {
            this.userValue = value;
            lock.notify();
        }
    }

    /**
     * A null argument keeps the waiter waiting until timeout, and a second reply before the first
     * is read overwrites it.
     */
    public void onResponse(Integer response) {
        synchronized (lock) {
            this.response = response;
            lock.notify();
        }
    }

    /**
     * The status values used are -4 for lookup failure, -5 for error, -6 for cancel, -7 for reject
     * and 0 for success; any other value is the step waiting for a user value.
     */
    private void reportStatus(int status) {

        StatusEvent event = new StatusEvent();

        event.status = status;
        event.sensor = sensor;
        event.timestamp = System.currentTimeMillis();

        service.sendCalibrationEvent(event);
    }
}
