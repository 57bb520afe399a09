package pt.fraunhofer.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;

import pt.fraunhofer.homesmartcompanion.R;

/**
 * Sets the camera's host up as the app's start does (gallery folder, image loader) on a mounted
 * shared storage with 200 MB free and the media store stand-in.
 */
public final class CameraTestHost {

    public static MediaProviderStandIn start() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreHelper.init(context.getString(R.string.gallery_folder_name));
        ShadowStatFs.registerStats(MediaStoreHelper.getMediaFolderPath(), 100000, 50000, 50000);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                    .imageDecoder(new ImageCache(false)).build());
        }
        return MediaProviderStandIn.install();
    }

    /** A JPEG picture of the given size. */
    public static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
