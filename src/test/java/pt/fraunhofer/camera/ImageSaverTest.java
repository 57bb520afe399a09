package pt.fraunhofer.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** How a taken picture is stored (job HC2): in the gallery, or as a square crop for the caller. */
@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> replies = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(msg.what);
        }
    };
    private ImageSaver saver;

    @Before
    public void setUp() {
        CameraTestHost.start();
        saver = new ImageSaver(context, handler);
        saver.start();
    }

    private void awaitReplies(int count) throws Exception {
        CameraTestHost.await(() -> replies.size() >= count);
        assertEquals(count, replies.size());
    }

    @Test
    public void aPictureForTheGalleryIsWrittenThereAndListed() throws Exception {
        byte[] picture = CameraTestHost.jpeg(40, 30);
        saver.saveImage(picture, "20240102_030405.jpg", null, 40, 30, 90, 1704164645000L, handler);
        awaitReplies(1);

        assertEquals(498, (int) replies.get(0));
        File file = new File(MediaStoreHelper.getMediaPath("20240102_030405.jpg"));
        assertArrayEquals(picture, Files.readAllBytes(file.toPath()));
        GalleryItem[] items = GalleryQuery.getAllItems(context.getContentResolver());
        assertEquals(1, items.length);
        assertEquals(file.getPath(), items[0].getPath());
        assertEquals(90, items[0].getOrientation());
        assertEquals(1704164645000L, items[0].getDate());
    }

    @Test
    public void aPictureForTheCallerIsKeptTurnedAndAsASquareOfTheAskedSize() throws Exception {
        saver.cropAndSave(CameraTestHost.jpeg(400, 300), "20240102_030405.jpg", 90, 200);
        awaitReplies(1);

        assertEquals(498, (int) replies.get(0));
        Bitmap turned = BitmapFactory.decodeFile(context.getCacheDir() + "/20240102_030405.jpg");
        assertEquals(300, turned.getWidth());
        assertEquals(400, turned.getHeight());
        Bitmap square = BitmapFactory.decodeFile(context.getCacheDir() + "/crop_20240102_030405.jpg");
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        assertEquals(0, GalleryQuery.getAllItems(context.getContentResolver()).length);
    }

    @Test
    public void anAcceptedCropMovesTheFullPictureIntoTheGallery() throws Exception {
        File temp = new File(context.getCacheDir(), "20240102_030405.jpg");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(CameraTestHost.jpeg(40, 30));
        }
        saver.saveTempFile(temp.getPath(), null, 40, 30, 0, handler);
        awaitReplies(1);

        assertEquals(0, (int) replies.get(0));
        assertFalse(temp.exists());
        GalleryItem[] items = GalleryQuery.getAllItems(context.getContentResolver());
        assertEquals(1, items.length);
        assertTrue(new File(items[0].getPath()).exists());
    }
}
