package pt.fraunhofer.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import pt.fraunhofer.homesmartcompanion.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sets the camera's host up as the app's start does (gallery folder, image loader) on a device with
 * a back camera and a mounted shared storage with 200 MB free, and the media store stand-in.
 */
public final class CameraTestHost {

    public static MediaProviderStandIn start() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo backCamera = new Camera.CameraInfo();
        backCamera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        backCamera.orientation = 90;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, backCamera);
        ShadowCamcorderProfile.addProfile(Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4,
                        MediaRecorder.VideoEncoder.H264, 10000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC,
                        128000, 44100, 2));
        // The shutter sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName()
                + "/" + R.raw.hojus), new ShadowMediaPlayer.MediaInfo(300, 0));
        // A new process: the photo names' same-second counter starts again, whatever an earlier test named
        Object photoNames = ReflectionHelpers.getStaticField(Util.class, "FORMATTER");
        ReflectionHelpers.setField(photoNames, "lastTimeMillis", 0L);
        ReflectionHelpers.setField(photoNames, "sequence", 0);
        MediaStoreHelper.init(context.getString(R.string.gallery_folder_name));
        ShadowStatFs.registerStats(MediaStoreHelper.getMediaFolderPath(), 100000, 50000, 50000);
        // The image loader as SmartCompanionApplication.initImageLoader sets it up, not an earlier test's
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .imageDownloader(new CouchImageDownloader(context)).imageDecoder(new ImageCache(false)).build());
        return MediaProviderStandIn.install();
    }

    /** Waits for the work of the app's own threads (saver, loaders, services), running what they post to the main thread. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** A JPEG picture of the given size. */
    public static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
