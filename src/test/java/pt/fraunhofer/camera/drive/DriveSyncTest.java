package pt.fraunhofer.camera.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import driveserver.DriveApiServer;
import pt.fraunhofer.camera.CameraTestApplication;
import pt.fraunhofer.camera.CameraTestHost;
import pt.fraunhofer.camera.GalleryItem;
import pt.fraunhofer.camera.GalleryQuery;
import pt.fraunhofer.camera.GallerySyncManager;
import pt.fraunhofer.camera.MediaStoreHelper;
import pt.fraunhofer.homesmartcompanion.FreshProcessRunner;
import pt.fraunhofer.homesmartcompanion.couch.ShadowGoogleAuthUtil;
import pt.fraunhofer.homesmartcompanion.settings.SettingsTestHost;

/** The gallery's backup to Google Drive on its alarm (job HC8), against the Drive stand-in. */
@RunWith(FreshProcessRunner.class)
@Config(application = CameraTestApplication.class, shadows = ShadowGoogleAuthUtil.class)
public class DriveSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DriveApiServer drive;

    @Before
    public void setUp() throws Exception {
        CameraTestHost.start();
        SettingsTestHost.start();
        // The app's setting R.string.drive_api_server names this port
        drive = DriveApiServer.start(8767);
    }

    @After
    public void tearDown() {
        drive.stop();
        SettingsTestHost.stop();
    }

    @Test
    public void theAlarmBacksNewItemsUpAndBringsInTheOnesOnDrive() throws Exception {
        MediaStoreHelper.saveImage(app.getContentResolver(), "20240102_030405", 1704164645000L, null, 0,
                CameraTestHost.jpeg(40, 30), 40, 30);
        GallerySyncManager.getInstance().initGallery();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Once Drive answers, the backup's alarm is set
        CameraTestHost.await(() -> !alarms.getScheduledAlarms().isEmpty());
        // A photo that another device of the senior backed up
        drive.add(app.getString(pt.fraunhofer.homesmartcompanion.R.string.gallery_folder_name),
                "20230101_120000.jpg", "image/jpeg", CameraTestHost.jpeg(30, 40));
        drive.add("Meds", "Aspirin.jpg", "image/jpeg", CameraTestHost.jpeg(72, 72));

        syncOnAlarm(alarms);

        assertEquals("[Gallery/20230101_120000.jpg, Meds/Aspirin.jpg, Gallery/20240102_030405.jpg]",
                drive.titles().toString());
        List<String> local = new ArrayList<>();
        for (GalleryItem item : GalleryQuery.getAllItems(app.getContentResolver())) {
            assertTrue(new File(item.getPath()).exists());
            local.add(item.getPath().substring(MediaStoreHelper.getMediaFolderPath().length() + 1));
        }
        Collections.sort(local);
        assertEquals("[20230101_120000.jpg, 20240102_030405.jpg, Meds/Aspirin.jpg]", local.toString());
        assertEquals(DriveIntentService.ACTION_LOCAL_FOLDER_CHANGED,
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void theMedsAlbumIsSyncedAlsoWhenTheGalleryHasNothingNew() throws Exception {
        GallerySyncManager.getInstance().initGallery();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        CameraTestHost.await(() -> !alarms.getScheduledAlarms().isEmpty());
        drive.add("Meds", "Aspirin.jpg", "image/jpeg", CameraTestHost.jpeg(72, 72));

        syncOnAlarm(alarms);

        assertTrue(new File(MediaStoreHelper.getMediaPath("Meds/Aspirin.jpg")).exists());
    }

    /** The backup's alarm goes off and the sync it starts runs. */
    private void syncOnAlarm(ShadowAlarmManager alarms) throws Exception {
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(DriveIntentService.ACTION_SYNC_DRIVE_FOLDER, sync.getAction());
        Robolectric.buildService(DriveIntentService.class, sync).create().get().onHandleIntent(sync);
    }
}
