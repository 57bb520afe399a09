/*
 * Starts the gallery by giving MediaStoreHelper the configured folder name and then bringing up
 * Drive sync. Drive setup runs on its own background thread, so initGallery returns before Drive
 * is ready. A missing Drive permission or authorisation is only logged as a warning, and it does
 * not stop the gallery.
 */
package pt.fraunhofer.camera;

import android.content.Context;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import pt.fraunhofer.camera.drive.DriveSyncManager;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class GallerySyncManager {
    private static final String TAG = "a";
    private static GallerySyncManager instance;

    /**
     * A lazy singleton; the method-level lock ensures that concurrent first calls create only one
     * instance.
     */
    public static synchronized GallerySyncManager getInstance() {
        if (instance == null) {
            instance = new GallerySyncManager();
        }
        return instance;
    }

    /**
     * Initializes the Gallery.
     */
    public void initGallery() {
        String galleryFolderName = SmartCompanionApplication.getAppContext().getString(R.string.gallery_folder_name);
        MediaStoreHelper.init(galleryFolderName);

        startDriveSync();
    }

    /**
     * Start the drive Sync
     */
    private void startDriveSync() {
        // Only starts the background thread when DriveSyncManager reports that it is not yet
        // initialized.
        if (!DriveSyncManager.getInstance().isInitialized()) {
            Thread driveInitThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Context appContext = SmartCompanionApplication.getAppContext();
                        DriveSyncManager.getInstance().init(appContext);
                    } catch (UserRecoverableAuthIOException e) {
                        AppLog.logWarnWithTag(TAG, "Could not init Drive sync: Missing permission/auth");
                    }
                }
            };
            driveInitThread.start();
        }
    }
}
