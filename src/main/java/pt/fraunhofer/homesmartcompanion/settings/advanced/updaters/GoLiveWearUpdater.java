/*
 * Applies remote changes of the wearable settings by comparing the settings object with a snapshot
 * of three values: the enabled flag, the paired device and the placement. On each notification,
 * applyChanges acts on the differences and loadSettings then refreshes the snapshot, so each
 * change is handled once. When the subscription lacks the feature, the paired device is forgotten
 * and no other step runs, though the snapshot is still refreshed. A placement change refreshes the
 * mover's usage detector while the mover runs, and a new paired device restarts a disconnected
 * manager.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.updaters;

import android.text.TextUtils;

import pt.fraunhofer.golivewear.GlwManager;
import pt.fraunhofer.golivewear.LiveWearManager;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionFeatures;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGoLiveWearSettings;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.mover.MoverManager;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.ErrorReporter;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Class responsible for reactively applying remote changes of GLW settings
 */

public class GoLiveWearUpdater implements DatabaseObserver {

    private static final String tag = "c";

    private final IGoLiveWearSettings settings;
    private boolean wearEnabled;
    private String pairedDevice;
    private String placement;

    @Override
    public boolean isLoading() {
        return true;
    }

    /**
     * Takes the first snapshot, so the first notification only acts on values that differ from
     * those present at construction.
     */
    public GoLiveWearUpdater(IGoLiveWearSettings settings) {
        this.settings = settings;
        loadSettings();
    }

    /**
     * Applies the remote changes and stores the new values.
     *
     * @param isInitialLoad indicates whether this is the first time this document is being loaded.
     */
    @Override
    public void onLoadingChanged(boolean isInitialLoad) {
        // The isInitialLoad argument is not read here; changes are found only by comparison with
        // the snapshot.
        AppLog.logDebugWithTag(tag, "update(): checking for document changes");
        applyChanges();
        // The snapshot is refreshed after the changes are applied, so the next call compares
        // against the values just handled; in the reverse order every difference would vanish
        // before it was checked.
        loadSettings();
        AppLog.logDebugWithTag(tag, "update(): finished");
    }

    private void applyChanges() {
        if (!SubscriptionFeatures.includesGoLiveWear()) {
            AppLog.logVerbose(tag, "Release does not include GLW, all updates in this document should be discarded");
            settings.forgetDevice();
            return;
        }
        final LiveWearManager manager = LiveWearManager.getInstance();
        // Starts or stops the manager only when the enabled flag flips; an unchanged value, true
        // or false, triggers neither call.
        if (settings.isEnabled() && !wearEnabled) {
            manager.start();
        } else if ((!settings.isEnabled()) && wearEnabled) {
            manager.stop();
        }
        // The stored placement is the argument to equals, so a null snapshot, as after
        // construction with no placement, counts as a change.
        if (!settings.getPlacement().equals(placement)) {
            settings.validatePlacement();
            if (MoverManager.getInstance().isMoverRunning()) {
                applyUsageChanges();
            }
        }
        // Only a non-empty new paired device is acted on; clearing the pairing updates the
        // snapshot but triggers nothing here.
        if (!settings.getPairedDevice().equals(pairedDevice) && !TextUtils.isEmpty(settings.getPairedDevice())) {
            settings.validatePairedDevice();
            // An inactive manager is left alone; an active one is left alone when connected,
            // restarted when disconnected, and left alone in any other state.
            if (manager.isActive()) {
                final GlwManager glw = manager.getManager();
                if (glw.isConnected()) {
                    AppLog.logDebugWithTag(tag, "handleDocumentChange(): new device paired and connected. Doing nothing.");
                } else if (glw.isDisconnected()) {
                    // Restarts the manager, which picks up the newly paired device.
                    glw.stop();
                    glw.start();
                }
            }
        }
    }

    /**
     * A mover that was not created is reported rather than thrown, so the paired-device check and
     * the snapshot reload still run afterwards.
     */
    private void applyUsageChanges() {
        try {
            final Mover mover = Mover.getInstance();
            AppLog.logDebugWithTag(tag + " Mover Usage", "Applying phone usage changes.");
            if (mover.getUsageDetector() != null) {
                mover.getUsageDetector().refresh();
            }
        } catch (MoverNotCreatedException e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Snapshot that the next applyChanges compares against.
     */
    private void loadSettings() {
        this.wearEnabled = settings.isEnabled();
        this.pairedDevice = settings.getPairedDevice();
        this.placement = settings.getPlacement();
    }

}
