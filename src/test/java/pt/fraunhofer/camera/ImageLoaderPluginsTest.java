package pt.fraunhofer.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.util.Base64;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenterManager;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;

/** The image loader's plug-ins (HC11): call-centre logos stored in the couch documents. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderPluginsTest {

    private static String pngData(int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
    }

    @Test
    public void aCallCentreLogoIsDecodedFromItsDocumentAndOtherSourcesFail() {
        CameraTestHost.start();
        String logo = CouchImageDownloader.buildCouchUri(DatabaseModelType.CALL_CENTER.getType() + "_1", "cc7").toString();
        Bitmap loaded = ImageLoader.getInstance().loadImageSync(logo, CallCenterManager.buildDisplayOptions(pngData(48, 32)));
        assertEquals(48, loaded.getWidth());
        assertEquals(32, loaded.getHeight());

        String other = CouchImageDownloader.buildCouchUri("Contacts", "c1").toString();
        assertNull(ImageLoader.getInstance().loadImageSync(other, CallCenterManager.buildDisplayOptions(pngData(8, 8))));
    }
}
