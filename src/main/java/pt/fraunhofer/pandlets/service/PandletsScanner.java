package pt.fraunhofer.pandlets.service;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.Locale;

import pt.fraunhofer.core.FileLogger;
import pt.fraunhofer.pandlets.bluetooth.BleConnectionHelper;
import pt.fraunhofer.pandlets.bluetooth.BleScanner;
import pt.fraunhofer.pandlets.bluetooth.PandletLookup;
import pt.fraunhofer.pandlets.bluetooth.exceptions.BleException;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.listeners.event.EventCode;
import pt.fraunhofer.pandlets.hardware.listeners.event.Session;

public class PandletsScanner implements Runnable {

    private static final String TAG = "c";
    private final PandletsService service;
    private final BleScanner scanner;
    private long lastStackCleanTime = System.currentTimeMillis();
    private int scanFailCount = 0;
    private final boolean startWithCleanup;
    /**
     * Volatile because requestStop, requestMacFilterUpdate and the stack cleaning state are
     * written or read across threads.
     */
    protected volatile boolean cleaningStack = false;
    protected volatile boolean stopRequested = false;
    protected volatile boolean macFilterUpdatePending = false;

    PandletsScanner(PandletsService service, boolean resetLinkReceived) {
        this.service = service;
        this.scanner = service.bluetoothStack;
        this.startWithCleanup = resetLinkReceived;
    }

    PandletsScanner(PandletsService service) {
        this(service, false);
    }

    @Override
    public void run() {
        FileLogger.logInfo(TAG, "PandletsScanner(): Started");
        try {
            Thread.sleep(1000);
            // A pending reset link restarts the BLE stack once, before the first scan.
            if (startWithCleanup) {
                FileLogger.logInfo(TAG, "PandletsScanner(): Started with mStartWithCleanup as true, cleaning stack");
                restartBleStack();
            }
            while (!Thread.currentThread().isInterrupted()) {
                boolean spaceAvailable = ensureCacheCapacity();
                if (spaceAvailable) {
                    performScan();
                } else {
                    FileLogger.logWarning(TAG, "No scan will be performed because all slots are full!");
                }

                // wait for specified delay before scanning again
                long t = System.currentTimeMillis();
                // Polls every 100 ms rather than sleeping the whole delay, so a MAC filter change
                // is applied within about 100 ms and an interrupt ends the wait promptly.
                while (System.currentTimeMillis() - t < BleConfig.connectTimeoutMs) {
                    if (macFilterUpdatePending) {
                        removeSensorsNotInMacFilter();
                    }
                    Thread.sleep(100);
                }
            }
            // The loop exits only when the interrupt flag is set. Throwing here sends that exit
            // through the same log line as an interrupted sleep.
            throw new InterruptedException();
        } catch (InterruptedException e) {
            FileLogger.logInfo(TAG, "PandletsScanner(): Interrupted. Exiting...");
        }
    }

    protected void performScan() throws InterruptedException {
        if (Thread.currentThread().isInterrupted())
            throw new InterruptedException();

        scanner.scan(true);

        // A stop request aborts the cycle right after the scan start call, before any events are
        // posted.
        if (stopRequested) {
            scanner.scan(false);
            throw new InterruptedException();
        }

        // If isScanning is false after the start request, the attempt counts as a failed start.
        if (scanner.isScanning()) {
            scanFailCount = 0;
            //send with null address to signal scan update
            service.sendSystemEvent(new Session(
                    EventCode.scanStarted, null, null, null, System.currentTimeMillis()));
            FileLogger.logDebug(TAG, "Waiting for scan...");

            // Let the scan run for the configured time
            long t = System.currentTimeMillis();
            // The scan window is scanIntervalMs, checked in 100 ms steps. An interrupt surfaces
            // through sleep.
            while (System.currentTimeMillis() - t < BleConfig.scanIntervalMs) {
                Thread.sleep(100);
            }

            // Stopping the scan now
            scanner.scan(false);

            // Performing cleanup on those sensors that were not found in this scan
            // and update data for those sensors that were
            updateSensorList(scanner.getDevices());

            if (Thread.currentThread().isInterrupted())
                throw new InterruptedException();

            cleanStackIfNeeded(false);
        } else {
            // The scan didn't initialize properly we'll give it a break
            if (Thread.currentThread().isInterrupted())
                throw new InterruptedException();

            // Stops the scan even after a failed start, before counting the failure.
            scanner.scan(false);
            scanFailCount++;
            FileLogger.logError(TAG, "PandletsScanner(): Failed to start scan. Number of scan fails - " + scanFailCount);
            if (scanFailCount > 5) {
                FileLogger.logInfo(TAG, "PandletsScanner(): Number of scan fails - " + scanFailCount + " > 5. Cleaning stack");
                scanFailCount = 0;
                cleanStackIfNeeded(true);
            }
        }
    }

    private void updateSensorList(List<BluetoothDevice> devices)
            throws InterruptedException {
        // We need to iterate through the elements of the sensor list
        // If we find that one of them was not returned on this scan
        // It means that it is not reachable anymore. SO we should delete it.
        // We would also need to check if it is still in use first.
        if (Thread.currentThread().isInterrupted())
            throw new InterruptedException();
        removeDeadSensors(devices);
        removeSensorsNotInMacFilter();
        FileLogger.logDebug(TAG, "Adding new found sensors.");
        int newPandlets = 0;
        for (BluetoothDevice foundDevice : devices) {

            if (Thread.currentThread().isInterrupted())
                throw new InterruptedException();

            // Short-circuit: the count grows only when discoverDevice returns true. After the
            // third new pandlet, the remaining devices wait for the next cycle.
            if (discoverDevice(foundDevice) && ++newPandlets >= 3) {
                FileLogger.logInfo(TAG, "Stopping sensor discovery because there are too many Pandlets around. Resuming in next scanner cycle.");
                break;
            }
        }

        if (Thread.currentThread().isInterrupted())
            throw new InterruptedException();

        //send with null address to signal end of scan update
        service.sendSystemEvent(new Session(
                EventCode.scanStopped, null, null, null, System.currentTimeMillis()));
        FileLogger.logDebug(TAG, "updateSensorList Done updating sensor list.");
        FileLogger.logInfo(TAG, "Number of Pandlets in cache: " + service.pandlets.size());
    }

    /**
     * Makes room in the pandlet cache by removing the oldest pandlets that are not in use.
     * Returns false if the cache is full and every cached pandlet is in use.
     */
    private boolean ensureCacheCapacity() {
        // Evicts the least recently created pandlet that is not in use, repeating until fewer than
        // 6 remain. Each pass must shrink service.pandlets or the loop does not end. If all 6 or
        // more are in use, it returns false and that cycle skips scanning.
        while (service.pandlets.size() >= 6) {
            Pandlet oldPandlet = null;
            for (Pandlet p : service.pandlets) {
                if (!p.isInUse()) {
                    if (oldPandlet == null || p.getCreationTime() < oldPandlet.getCreationTime()) {
                        oldPandlet = p;
                    }
                }
            }
            if (oldPandlet != null) {
                FileLogger.logInfo(TAG, "Removed sensor pandlet with address " + oldPandlet.getAddress() + " because the cache is full");
                service.cleanBleSensor(oldPandlet);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * If it is time to clean the BLE stack then it will clean it
     */
    private void cleanStackIfNeeded(boolean forceCleaning)
            throws InterruptedException {

        // Is any sensor being used?
        boolean pandletsAreInUse = PandletLookup.isAnyInUse(service.pandlets);

        // If it's time to clear the stack then we need to clear it.
        if ((System.currentTimeMillis() - lastStackCleanTime > 2400000L || forceCleaning)
                && !pandletsAreInUse) {
            if (!forceCleaning)
                FileLogger.logInfo(TAG, "PandletsScanner(): It is time to clean the ble stack.");
            // The flag is raised only for the duration of the restart, so other threads can see a
            // clean in progress.
            cleaningStack = true;
            restartBleStack();
            lastStackCleanTime = System.currentTimeMillis();
            cleaningStack = false;
        }
    }

    /**
     * Order matters: announce, reset, wait 1 s, reinitialise, wait 10 s, then announce done. A
     * BleException posts stackCleanupFailed instead. An interrupt propagates without posting
     * either end event.
     */
    protected void restartBleStack()
            throws InterruptedException {
        try {
            if (Thread.currentThread().isInterrupted())
                throw new InterruptedException();

            service.sendSystemEvent(new Session(
                    EventCode.stackCleanupStarted, null, null, null, System.currentTimeMillis()));
            service.resetBleStack();
            if (Thread.currentThread().isInterrupted())
                throw new InterruptedException();

            Thread.sleep(1000);
            FileLogger.logError(TAG, "BLE stack cleaned. Restarting it...");

            service.initBluetoothStack();
            Thread.sleep(10000);
            FileLogger.logError(TAG, "BLE stack recovered.");

            if (Thread.currentThread().isInterrupted())
                throw new InterruptedException();

            service.sendSystemEvent(new Session(
                    EventCode.stackCleanupDone, null, null, null, System.currentTimeMillis()));
        } catch (BleException e) {
            FileLogger.logError(TAG, e.getMessage());
            service.sendSystemEvent(new Session(
                    EventCode.stackCleanupFailed, null, null, null,
                    System.currentTimeMillis()));
        }
    }
    private void removeSensorsNotInMacFilter() {
        FileLogger.logDebug(TAG, "macFilterDeviceUpdate(): Cleaning sensors not in mac filter list.");
        // A null or empty filter allows every address, so nothing is pruned. The pending flag is
        // still cleared below.
        if (service.addressFilter != null && service.addressFilter.size() > 0) {
            // Walks backwards so that, when cleanBleSensor removes the current entry, the indices
            // still to be visited stay valid.
            for (int i = service.pandlets.size() - 1; i >= 0; i--) {
                Pandlet pandlet = service.pandlets.get(i);
                boolean found = false;
                for (String addressAllowed : service.addressFilter) {
                    if (pandlet.getAddress().equals(addressAllowed)) {
                        found = true;
                        break;
                    }
                }

                if (!found && !service.pandlets.get(i).isInUse()) {
                    service.cleanBleSensor(service.pandlets.get(i));
                }
            }
        }
        macFilterUpdatePending = false;
    }

    protected void removeDeadSensors(List<BluetoothDevice> devices) {
        FileLogger.logDebug(TAG, "onScanCleanDeadDevices(): Cleaning dead sensors");
        // We need to iterate through the elements of the sensor list
        // If we find that one of them was not returned on this scan
        // It means that it is not reachable anymore. SO we should delete it.
        // We would also need to check if it is still in use first.
        for (int i = service.pandlets.size() - 1; i >= 0; i--) {
            Pandlet pandlet = service.pandlets.get(i);
            // A pandlet is kept if it was seen in this scan, is in use, or is still connected.
            // Only pandlets matching none of these are cleaned.
            if (devices.contains(pandlet.getDevice()) || pandlet.isInUse() || pandlet.getConnection().isBusy()) {
                continue;
            }
            FileLogger.logDebug(TAG, "updateSensorList Removed sensor pandlet with address " + pandlet.getAddress() + " because it is not being used nor in the scan.");
            service.cleanBleSensor(pandlet);
        }
    }

    private boolean discoverDevice(BluetoothDevice device)
            throws InterruptedException {
        if (device == null || device.getName() == null) return false;

        if (Thread.currentThread().isInterrupted())
            throw new InterruptedException();

        if (!PandletLookup.containsAddress(service.pandlets, device.getAddress())
                && service.isAddressAllowed(device.getAddress())
                && (device.getName().toLowerCase(Locale.ENGLISH).contains("glw")
                || device.getName().toLowerCase(Locale.ENGLISH).contains("goliveclip"))) {
            // Creating a new sensor object
            Pandlet newPandlet = new Pandlet(
                    service, device, service.bleDataReader);
            // Adding the new sensor to our list of sensors
            service.pandlets.add(newPandlet);
            try {
                BleConnectionHelper.connect(newPandlet, false);
                if (Thread.currentThread().isInterrupted())
                    throw new InterruptedException();
                BleConnectionHelper.discoverServices(newPandlet);

                if (Thread.currentThread().isInterrupted())
                    throw new InterruptedException();

                if (newPandlet.hasSensors()) {
                    FileLogger.logDebug(TAG, "updateSensorList Added new sensor pandlet to to list with address " + newPandlet.getAddress());
                } else {
                    service.pandlets.remove(newPandlet);
                    // The connection object's disconnect is used only while it reports connected;
                    // otherwise Pandlet.disconnect is called.
                    if (newPandlet.getConnection().isConnected()) {
                        newPandlet.getConnection().disconnect();
                    } else {
                        newPandlet.disconnect();
                    }
                    FileLogger.logDebug(TAG, "updateSensorList The sensor pandlet with address " + newPandlet.getAddress() + " was not added because it doesn't have any sensor.");
                    return false;
                }
                return true;
            } catch (BleException e) {

                if (Thread.currentThread().isInterrupted())
                    throw new InterruptedException();

                service.pandlets.remove(newPandlet);
                if (newPandlet.getConnection().isConnected()) {
                    newPandlet.getConnection().disconnect();
                } else {
                    newPandlet.disconnect();
                }
                // Unlike the scan and stack events, this one carries the pandlet that failed.
                service.sendSystemEvent(new Session(
                        EventCode.discoveryFailed, newPandlet, null,
                        null, System.currentTimeMillis()));
                return false;
            }
        } else {
            //If we are already in range with this one and for some reason we are still in link loss,
            //then let's try to reconnect..
            Pandlet pInRange = PandletLookup.findPandletByAddress(service.pandlets, device.getAddress());
            if (pInRange != null && pInRange.getConnection().isNegotiating()) {
                FileLogger.logInfo(TAG, "onScanDiscoverDevice(): Trying to recover from link loss manually");
                pInRange.getConnection().reconnect();
            }
        }
        return false;
    }

    protected void requestStop() {
        stopRequested = true;
    }

    protected void requestMacFilterUpdate() {
        macFilterUpdatePending = true;
    }
}
