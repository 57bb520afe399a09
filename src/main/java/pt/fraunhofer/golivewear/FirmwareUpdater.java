/*
 * Decides whether a device's firmware is older than one of the bundled FIRMWARE_VERSIONS and, if
 * so, runs a DFU transfer through the hardware manager with this object as the result listener.
 * shouldUpdateDevice throttles repeated checks of the same reported version to one per hour.
 * startUpdate picks the target image by codename, copies it from assets into the cache directory
 * and starts the transfer. The updating flag, set by startUpdate and cleared by the error,
 * completed and aborted events in onResult, blocks both entry points while a transfer runs.
 */
package pt.fraunhofer.golivewear;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.mover.utils.TimeUtils;
import pt.fraunhofer.pandlets.hardware.Pandlet;
import pt.fraunhofer.pandlets.hardware.SensorListenerBase;
import pt.fraunhofer.pandlets.hardware.listeners.ResultListener;
import pt.fraunhofer.pandlets.hardware.listeners.event.result.CodedResult;
import pt.fraunhofer.pandlets.hardware.listeners.event.result.NamedResult;
import pt.fraunhofer.pandlets.hardware.listeners.event.result.PairResult;
import pt.fraunhofer.pandlets.hardware.listeners.event.result.ThresholdResult;
import pt.fraunhofer.smartcompanion.lib.dialog.InformDialogActivity;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class FirmwareUpdater implements ResultListener {
    private static final String TAG = "d";
    /** Firmware versions to be updated to */
    static final String[] FIRMWARE_VERSIONS = new String[] {
            "FhP_GLC_v_2.1.2.THORIUM",
            "FhP_GLC_v_2.2.3.PROTACTINIUM"
    };

    /**
     * Within this window a repeated check for the same reported version is refused; a different
     * version is checked at once.
     */
    private static final long UPDATE_INTERVAL_MS = TimeUnit.HOURS.toMillis(1);

    /**
     * Starts one interval in the past, so the first check sees a gap of at least
     * UPDATE_INTERVAL_MS (elapsedRealtime is never negative). The throttle condition then
     * short-circuits before lastVersionRequested, still null, is dereferenced.
     */
    private long lastUpdateTime = -UPDATE_INTERVAL_MS;
    private String lastVersionRequested = null;
    private boolean updating = false;

    /**
     * Saved by startUpdate for the asynchronous result callbacks: context shows dialogs,
     * firmwareVersion is persisted on completion, and deviceAddress filters out events from other
     * devices.
     */
    private Context context;
    private String firmwareVersion;
    private String deviceAddress;

    public FirmwareUpdater() {

    }

    /**
     * Check if the firmware version is old and we can update it
     * @param deviceAddress to compare with and check if we need update
     * @param currentVersion
     * @return true if the current version is older than the one we can update
     */
    public boolean shouldUpdateDevice(String deviceAddress, String currentVersion) {
        AppLog.logDebugWithTag(TAG, "shouldUpdateDevice: "+ deviceAddress);
        // do not update during an ongoing update
        if (updating) {
            AppLog.logDebugWithTag(TAG, "already updating! Ignoring request!");
            return false;
        }
        // Example: a check for version V made 30 minutes after another check for V is refused,
        // while the same call for a different version proceeds.
        long now = SystemClock.elapsedRealtime();
        long timeSinceLastUpdate = now - lastUpdateTime;
        if (timeSinceLastUpdate < UPDATE_INTERVAL_MS && lastVersionRequested.equals(currentVersion)) {
            AppLog.logDebugWithTag(TAG, "shouldUpdateDevice: No, we tried to update " + TimeUtils.formatDuration(timeSinceLastUpdate) + " ago");
            return false;
        }
        // The timestamp and version are recorded before the comparison, so even a check that finds
        // no newer firmware blocks a repeat for the same version for one hour.
        lastUpdateTime = now;
        lastVersionRequested = currentVersion;
        boolean update = isVersionNewer(currentVersion, FIRMWARE_VERSIONS);
        AppLog.logDebugWithTag(TAG, "shouldUpdateDevice version increasing: " + update);
        return update;
    }

    /**
     * Updates the firmware of the current connected device
     * @param deviceAddress connected device to find its firmware version
     * @param context to show UI (dialogs) feedback
     */
    public boolean startUpdate(SensorListenerBase hardwareManager, String deviceAddress, Context context) {
        AppLog.logWarnWithTag(TAG, "updateFirmware");
        if (updating) {
            AppLog.logDebugWithTag(TAG, "already updating! Ignoring request!");
            return false;
        }
        // A null result means the device's codename matches neither bundled image, so nothing is
        // started.
        String version = findFirmwareVersion(hardwareManager, deviceAddress);
        if (version == null) {
            return false;
        }
        File firmwareFile = getFirmwareFile(context, version);
        // These fields are assigned before startDfu so that onResult can match and report events
        // from this transfer.
        this.deviceAddress = deviceAddress;
        this.context = context;
        this.firmwareVersion = version;
        // updating takes startDfu's return value, so a refused start leaves the updater idle and
        // lets a later call retry.
        updating = hardwareManager.startDfu(deviceAddress, firmwareFile.getPath(), 4, this);
        if (!updating) return false;

        // The dialog is posted to the main looper so the activity start runs on the main thread,
        // whatever thread called startUpdate.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                showUpdatingDialog(FirmwareUpdater.this.context);
            }
        });
        return true;
    }

    /**
     * Takes the last dot-separated segment of the device's version string, its codename, and
     * returns the first bundled version that contains it as a substring. For a device reporting
     * 'FhP_GLC_v_2.0.9.THORIUM', the segment 'THORIUM' selects FIRMWARE_VERSIONS[0].
     */
    private String findFirmwareVersion(SensorListenerBase hardwareManager, String deviceAddress) {
        Pandlet pandlet = hardwareManager.getPandlet(deviceAddress);
        String firmwareVersion = hardwareManager.getFirmwareVersion(pandlet);
        String[] splitVersion = firmwareVersion.split("\\.");
        String action = splitVersion[splitVersion.length - 1];
        if (FIRMWARE_VERSIONS[0].contains(action)) {
            return FIRMWARE_VERSIONS[0];
        } else if (FIRMWARE_VERSIONS[1].contains(action)) {
            return FIRMWARE_VERSIONS[1];
        }
        return null;
    }

    @Override
    public void onResult(CodedResult result) {
        // Events whose message is not the address saved by startUpdate are dropped.
        if(!result.message.equals(deviceAddress)) {
            AppLog.logErrorWithTag(TAG, "onPandletDfuEvent(): Something is wrong, DFU event is not the same of the saved one...");
            return;
        }

        // The code decides the concrete result subtype: 1 carries a NamedResult log entry, 0 a
        // ThresholdResult progress event, and -1 a PairResult error whose first value is decoded
        // as a GATT error. Other codes are ignored.
        switch(result.code) {
            case 1:
                AppLog.logInfo(TAG, "DFU log event: " + ((NamedResult)result).value + " " + ((NamedResult)result).label);
                break;
            case 0:
                handleProgress((ThresholdResult) result);
                break;

            case -1:
                PairResult dfuEvent = (PairResult) result;
                AppLog.logErrorWithTag(TAG, "DFU error event: " + dfuEvent.firstValue + " " + dfuEvent.secondValue);
                AppLog.logErrorWithTag(TAG, "onPandletDfuEvent: " + no.nordicsemi.android.error.GattError.parse(dfuEvent.firstValue));
                // Clearing updating after an error lets a later startUpdate try again.
                showFailedDialog(context);
                updating = false;
                break;
        }
    }

    private void handleProgress(ThresholdResult dfuEvent) {
        // Negative ids mark transfer stages; any other id is logged as a progress percentage, with
        // offset as the speed.
        switch (dfuEvent.id) {
            case -2:
                AppLog.logInfo(TAG, "Starting");
                break;
            case -3:
                AppLog.logInfo(TAG, "Enabling DFU mode");
                break;
            case -4:
                AppLog.logInfo(TAG, "Validating file");
                break;
            case -5:
                AppLog.logInfo(TAG, "Disconnecting...");
                break;
            case -1:
                AppLog.logInfo(TAG, "Connecting...");
                break;
            case -6:
                AppLog.logInfo(TAG, "Completed! 100%");
                // On completion the target version is saved as the device's version, then the
                // success dialog is shown and the updater is released.
                SettingsManager.getInstance().getRepository().getGoLiveWearSettings().saveDeviceVersion(firmwareVersion);
                showUpdatedDialog(context);
                updating = false;
                break;
            case -7:
                AppLog.logInfo(TAG, "Aborted!");
                // An abort only clears the flag; no dialog is shown.
                updating = false;
                break;
            default:
                AppLog.logDebugWithTag(TAG, "DFU progress event: "+ dfuEvent.id + "% @"+dfuEvent.offset+" kB/s");
                break;
        }
    }

    private void showUpdatedDialog(Context context) {
        Intent info = DeviceInfo.buildIntent(context, InformDialogActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        info.putExtra(InformDialogActivity.EXTRA_MESSAGE, context.getString(R.string.glw_version_updated, firmwareVersion));
        info.putExtra(InformDialogActivity.EXTRA_ICON, R.drawable.ic_glw_connecting_04);
        context.startActivity(info);
    }

    private void showUpdatingDialog(Context context) {
        Intent info = DeviceInfo.buildIntent(context, InformDialogActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        info.putExtra(InformDialogActivity.EXTRA_MESSAGE, context.getString(R.string.glw_version_updating));
        context.startActivity(info);
    }


    private void showFailedDialog(Context context) {
        Intent info = DeviceInfo.buildIntent(context, InformDialogActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        info.putExtra(InformDialogActivity.EXTRA_MESSAGE, context.getString(R.string.glw_version_update_failed));
        context.startActivity(info);
    }

    /**
     * Returns the cached copy of '<version>.bin', copying it from the app assets on first use. An
     * existing cache file is reused without checking its contents.
     */
    private static File getFirmwareFile(Context context, String version) {
        String file = version + ".bin";
        File firmware = new File(context.getCacheDir() + "/" + file);
        if(!firmware.exists()) {
            InputStream in = null;
            FileOutputStream out = null;
            boolean copied = false;
            try {
                in = context.getAssets().open(file);
                out = new FileOutputStream(firmware);
                IOUtils.copy(in, out);
                // out is closed explicitly and then nulled so closeQuietly in finally does not
                // close it again. copied is set only after a complete copy, so a failed copy
                // deletes the partial file and rethrows as an unchecked exception.
                out.close();
                out = null;
                copied = true;
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
                if (!copied) {
                    firmware.delete();
                }
            }
        }
        return firmware;
    }


    /**
     * Returns true as soon as any candidate with the same codename compares newer than current.
     * Each string is split on dots, and its first part is reduced to the text after the last
     * underscore, so 'FhP_GLC_v_2.1.1.THORIUM' becomes [2, 1, 1, THORIUM]. Against
     * 'FhP_GLC_v_2.1.2.THORIUM' ([2, 1, 2, THORIUM]) the shared prefix ends at index 2, and 1 < 2
     * gives true.
     */
    public static boolean isVersionNewer(String current, String[] newVersions) {
        boolean newer = false;
        int index = 0;
        while(index < newVersions.length) {
            //the current version of the GW
            String[] currentVersionNumbers = current.split("\\.");
            //the new firmware
            String[] candidateVersionNumbers = newVersions[index].split("\\.");

            String[] currentProtocol = currentVersionNumbers[0].split("_");
            String[] candidateProtocol = candidateVersionNumbers[0].split("_");

            currentVersionNumbers[0] = currentProtocol[currentProtocol.length - 1];
            candidateVersionNumbers[0] = candidateProtocol[candidateProtocol.length - 1];

            int currentVersionLength = currentVersionNumbers.length;
            int candidateVersionLength = candidateVersionNumbers.length;
            //check if the codename is the same
            if (currentVersionNumbers[currentVersionLength - 1].equals(candidateVersionNumbers[candidateVersionLength - 1])) {
                int i = 0;
                // i stops at the first differing component or at the end of the shorter array.
                while (i < currentVersionLength && i < candidateVersionLength && currentVersionNumbers[i].equals(candidateVersionNumbers[i])) {
                    if (i < candidateVersionLength) {
                        i++;
                    }
                }

                // In this branch the codenames already match, so a differing component that
                // contains '-' yields true without any numeric comparison.
                if (i < currentVersionLength && i < candidateVersionLength) {
                    String[] localstring = currentVersionNumbers[i].split("-");
                    // Special case when the name is Vx.x.xxxx-SPECIALNAME then we only update when it's the same special name
                    //example of firmware with special case: V0.9.1-1_mspa2
                    if (localstring.length > 1 && currentVersionNumbers[currentVersionNumbers.length - 1].equals(candidateVersionNumbers[candidateVersionNumbers.length - 1])) {
                        newer = true;
                    } else {
                        try {
                            // Components that are not integers fall back to string order. For
                            // example, '1a' against '2' compares '1' with '2' and yields true.
                            newer = Integer.signum(Integer.valueOf(currentVersionNumbers[i]).compareTo(Integer.valueOf(candidateVersionNumbers[i]))) < 0;
                        } catch (NumberFormatException ex) {
                            newer = currentVersionNumbers[i].compareTo(candidateVersionNumbers[i]) < 0;
                        }
                    }
                } else {
                    // When one version is a prefix of the other, the shorter one counts as older;
                    // identical versions have equal lengths and yield false.
                    newer = Integer.signum(currentVersionNumbers.length - candidateVersionNumbers.length) < 0;
                }
                if (newer) {
                    return newer;
                }
            }
            index++;
        }
        return newer;
    }
    public boolean isUpdating() {
        return updating;
    }
}
