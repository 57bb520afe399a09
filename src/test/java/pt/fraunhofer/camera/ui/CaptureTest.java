package pt.fraunhofer.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.camera.CameraTestApplication;
import pt.fraunhofer.camera.CameraTestHost;
import pt.fraunhofer.camera.GalleryItem;
import pt.fraunhofer.camera.GalleryQuery;
import pt.fraunhofer.camera.MediaStoreHelper;
import pt.fraunhofer.camera.ShadowCameraProfile;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.settings.SettingsTestHost;
import pt.fraunhofer.homesmartcompanion.util.PhotoIntentHelper;
import pt.fraunhofer.smartcompanion.lib.dialog.SpinnerDialogActivity;

/** The camera home (HC1), taking a photo (HC2) and recording a video (HC3) through Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameraTestApplication.class, shadows = ShadowCameraProfile.class)
public class CaptureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CameraTestHost.start();
        SettingsTestHost.start();
    }

    @After
    public void tearDown() {
        SettingsTestHost.stop();
    }

    /** The device makes the preview's surface. */
    private static void surfaceReady(Activity camera) {
        SurfaceView view = camera.findViewById(R.id.camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
        Surface surface = new Surface(new SurfaceTexture(false));
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.invoke(fake, args));
        for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, 1080, 1920);
        }
    }

    /** The picture is saved on the saver's thread, which then has the next screen started. */
    private static void awaitStarted(Activity from, Class<?> screen) throws Exception {
        CameraTestHost.await(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) {
                return true;
            }
            shadowOf(from).getNextStartedActivity();
            return false;
        });
    }

    /** Opens the camera held upright and presses the shutter; the camera focuses, then takes the picture. */
    private PhotoForResultActivity takePicture(Intent takePhoto) {
        return takePicture(takePhoto, new float[]{0f, 9.8f, 0f});
    }

    /** The same, with the camera held as the given gravity reading says. */
    private PhotoForResultActivity takePicture(Intent takePhoto, float[] gravity) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        PhotoForResultActivity camera = Robolectric.buildActivity(PhotoForResultActivity.class, takePhoto).setup().get();
        surfaceReady(camera);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(gravity).setTimestamp(1).build());
        camera.findViewById(R.id.shutter_button).performClick();
        Camera device = ReflectionHelpers.getField(camera, "camera");
        assertTrue(shadowOf(device).hasRequestedAutoFocus());
        shadowOf(device).invokeAutoFocusCallback(true, device);
        return camera;
    }

    @Test
    public void aPhotoForAMedicationComesBackCroppedAndStaysOutOfTheGallery() throws Exception {
        // The camera app is among the bought ones, as the purchase manager marks them
        SmartCompanionApplication.getAppsHolder().findApp(AppIds.CAMERA, false).setActive(true, false);
        // The medication screens ask this way
        Intent takePhoto = PhotoIntentHelper.createPhotoIntent(app, false, false, 720);
        PhotoForResultActivity camera = takePicture(takePhoto);
        awaitStarted(camera, PreviewActivity.class);
        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertTrue(preview.getStringExtra("PREVIEW_PATH").endsWith(".jpg"));

        shadowOf(camera).receiveResult(preview, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("result_image_path");
        assertEquals(preview.getStringExtra("PREVIEW_PATH"), path);
        assertTrue(new File(path).exists());
        assertEquals(0, GalleryQuery.getAllItems(app.getContentResolver()).length);
    }

    @Test
    public void aPhotoIsTakenWithThePhoneLyingFlat() throws Exception {
        SmartCompanionApplication.getAppsHolder().findApp(AppIds.CAMERA, false).setActive(true, false);
        // Lying flat, the phone tells no orientation
        PhotoForResultActivity camera = takePicture(PhotoIntentHelper.createPhotoIntent(app, false, false, 720),
                new float[]{0f, 0f, 9.8f});
        awaitStarted(camera, PreviewActivity.class);
    }

    @Test
    public void aPhotoTakenFromTheCameraHomeIsKeptInTheGallery() throws Exception {
        CameraMainActivity home = Robolectric.buildActivity(CameraMainActivity.class).setup().get();
        home.findViewById(R.id.first_option).performClick();
        Intent takePhoto = shadowOf(home).getNextStartedActivity();
        assertTrue(takePhoto.getBooleanExtra("requires_save_gallery", false));

        PhotoForResultActivity camera = takePicture(takePhoto);

        Intent spinner = shadowOf(camera).getNextStartedActivity();
        assertEquals(SpinnerDialogActivity.class.getName(), spinner.getComponent().getClassName());
        awaitStarted(camera, PreviewActivity.class);
        Intent preview = shadowOf(camera).getNextStartedActivity();
        GalleryItem[] gallery = GalleryQuery.getAllItems(app.getContentResolver());
        assertEquals(1, gallery.length);
        assertEquals(gallery[0].getPath(), preview.getStringExtra("PREVIEW_PATH"));
        File photo = new File(gallery[0].getPath());
        assertEquals(MediaStoreHelper.getMediaFolderPath(), photo.getParent());
        assertTrue(photo.getName(), photo.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(photo.exists());

        // Kept, the photo is reported saved, with the way to the gallery
        shadowOf(camera).receiveResult(preview, Activity.RESULT_OK, null);
        Intent saved = shadowOf(camera).getNextStartedActivity();
        assertEquals(GalleryItemDialogActivity.class.getName(), saved.getComponent().getClassName());
        shadowOf(camera).receiveResult(saved, 21, null);
        assertEquals(GalleryItemActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVideoRecordedFromTheCameraHomeIsPreviewedAndListed() throws Exception {
        CameraMainActivity home = Robolectric.buildActivity(CameraMainActivity.class).setup().get();
        home.findViewById(R.id.second_option).performClick();
        Intent recordVideo = shadowOf(home).getNextStartedActivity();

        RecordVideoActivity camera = Robolectric.buildActivity(RecordVideoActivity.class, recordVideo).setup().get();
        surfaceReady(camera);
        camera.findViewById(R.id.shutter_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.text_view_elapsed_time).getVisibility());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        camera.findViewById(R.id.shutter_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("IS_VIDEO", false));
        GalleryItem[] gallery = GalleryQuery.getAllItems(app.getContentResolver());
        assertEquals(1, gallery.length);
        assertTrue(gallery[0].isVideo());
        assertEquals(gallery[0].getPath(), preview.getStringExtra("PREVIEW_PATH"));
        assertEquals(MediaStoreHelper.getMediaFolderPath(), new File(gallery[0].getPath()).getParent());

        shadowOf(camera).receiveResult(preview, Activity.RESULT_OK, null);
        assertEquals(GalleryItemDialogActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }
}
