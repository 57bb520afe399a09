/*
 * Watches the gallery settings store and reacts to its changes once Drive sync is initialized. It
 * keeps its own copies of the setup flag, last sync time and media sync panel. When a change
 * arrives from elsewhere, it writes the stored setup flag and sync time back. When the media sync
 * panel changes, it asks DriveIntentService for a full sync, schedules the sync alarms or cancels
 * them, depending on sync requirements and the previously recorded panel.
 */
package pt.fraunhofer.camera.drive;

import android.content.Context;
import android.content.Intent;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.IGallerySettings;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.contracts.ControlPanel;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class GallerySettingsObserver implements DatabaseObserver {

    private static final String TAG = "d";
    private static GallerySettingsObserver INSTANCE;

    /**
     * Registers itself with the gallery settings and takes the initial copies; the stored panel
     * goes through the advanced settings' resolvePanel.
     */
    private GallerySettingsObserver(IGallerySettings settings) {
        SettingsManager.getInstance().getRepository().getGallerySettings().registerObserver(this);
        mediaSync = SettingsManager.getInstance().getRepository().getAdvancedSettings().resolvePanel(settings.getMediaSync());
        isSetup = settings.getIsSetup();
        lastSync = settings.getLastSync();
    }

    /**
     * Lazily creates the single observer; being synchronized, only one registration happens even
     * under concurrent calls.
     */
    public static synchronized GallerySettingsObserver getInstance() {
        if(INSTANCE == null) {
            AppLog.logInfo(TAG, "Registered GallerySettings Observer");
            INSTANCE = new GallerySettingsObserver(SettingsManager.getInstance().getRepository().getGallerySettings());
        }
        return INSTANCE;
    }

    private boolean isSetup;
    private ControlPanel mediaSync;
    private long lastSync;

    @Override
    public boolean isLoading() {
        return true;
    }

    /**
     * bLoad false means the settings changed remotely. After the read-only values are restored and
     * the copies refreshed, only a change in the media sync panel leads to further work.
     */
    @Override
    public void onLoadingChanged(boolean bLoad) {
        if(!DriveSyncManager.getInstance().isInitialized()) {
            AppLog.logDebugWithTag(TAG, "DriveHelper is not initialized!");
            return;
        }

        IGallerySettings settings = SettingsManager.getInstance().getRepository().getGallerySettings();

        ControlPanel mediaSync = settings.getMediaSync();

        if(!bLoad) //Something has changed remotely- restore local read only settings
            restoreReadOnlySettings(settings);

        loadSettings(settings);

        if(mediaSync.equals(this.mediaSync))
            return;

        //From this point on the only observed value is media sync switch

        Context context = SmartCompanionApplication.getAppContext();

        // this.mediaSync still holds the previous panel at this point, so the full sync depends on
        // the old state being open.
        if(DriveSyncManager.meetsSyncRequirements()) {
            if(this.mediaSync.isOpen()) {
                AppLog.logDebugWithTag(TAG, "Requesting full sync");
                Intent fullSyncIntent = new Intent(context, DriveIntentService.class);
                fullSyncIntent.setAction(DriveIntentService.ACTION_FULL_SYNC);
                DriveIntentService.enqueue(context, fullSyncIntent);
            } else {
                DriveIntentService.scheduleSyncAlarms(context);
            }
        } else {
            DriveIntentService.cancelSyncAlarms(context);
            // Records when sync stopped because the requirements were no longer met.
            DriveIntentService.setSyncDisabledTimestamp(System.currentTimeMillis());
        }

        // Stored last, so the branches above compare against the previous panel.
        this.mediaSync = mediaSync;
    }

    /**
     * Reverts the setup flag and last sync time to the copies held here, and saves only if at
     * least one of them differed.
     */
    private void restoreReadOnlySettings(IGallerySettings settings) {
        boolean shouldSave = false;
        if(settings.getIsSetup() != isSetup) {
            settings.setIsSetup(isSetup); //Revert this
            shouldSave = true;
        }

        if(settings.getLastSync() != lastSync) {
            settings.setLastSync(lastSync); //Revert this
            shouldSave = true;
        }

        if(shouldSave) {
            AppLog.logDebugWithTag(TAG,"Read only settings changed remotely- restoring the previous state.");
            settings.saveAsync();
        }
    }

    private void loadSettings(IGallerySettings settings) {
        isSetup = settings.getIsSetup();
        lastSync = settings.getLastSync();
    }
}
