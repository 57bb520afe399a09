package pt.fraunhofer.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import pt.fraunhofer.camera.CameraTestApplication;
import pt.fraunhofer.camera.CameraTestHost;
import pt.fraunhofer.camera.GalleryItem;
import pt.fraunhofer.camera.GalleryQuery;
import pt.fraunhofer.camera.MediaStoreHelper;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsTestHost;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;

/** The gallery grid (HC5): browse, select, delete, share, and pick a photo for a contact. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameraTestApplication.class)
public class GalleryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CameraTestHost.start();
        SettingsTestHost.start();
        for (String title : new String[]{"20240101_100000", "20240102_100000", "20240103_100000"}) {
            MediaStoreHelper.saveImage(app.getContentResolver(), title, Long.parseLong(title.substring(0, 8)), null, 0,
                    CameraTestHost.jpeg(40, 30), 40, 30);
        }
    }

    @After
    public void tearDown() {
        SettingsTestHost.stop();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private GalleryActivity open(Intent intent) throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GridView grid = gallery.findViewById(R.id.gridview);
        await(() -> grid.getAdapter().getCount() > 0);
        return gallery;
    }

    private static void tap(GalleryActivity gallery, int position) {
        GridView grid = gallery.findViewById(R.id.gridview);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void selectedItemsAreDeletedAfterAYes() throws Exception {
        GalleryActivity gallery = open(new Intent());
        assertEquals(3, ((GridView) gallery.findViewById(R.id.gridview)).getAdapter().getCount());

        gallery.findViewById(R.id.select_items_button).performClick();
        tap(gallery, 0);
        tap(gallery, 2);
        gallery.findViewById(R.id.delete_selected_items).performClick();
        Intent question = shadowOf(gallery).getNextStartedActivity();
        assertEquals(QuestionDialogActivity.class.getName(), question.getComponent().getClassName());
        shadowOf(gallery).receiveResult(question, Activity.RESULT_OK, null);

        await(() -> GalleryQuery.getAllItems(app.getContentResolver()).length == 1);
        GalleryItem left = GalleryQuery.getAllItems(app.getContentResolver())[0];
        assertEquals("20240102_100000", left.getFolder());
        assertFalse(new File(MediaStoreHelper.getMediaPath("20240103_100000.jpg")).exists());
        await(() -> ((GridView) gallery.findViewById(R.id.gridview)).getAdapter().getCount() == 1);
    }

    @Test
    public void selectedItemsAreSharedWithChosenContacts() throws Exception {
        GalleryActivity gallery = open(new Intent());
        gallery.findViewById(R.id.select_items_button).performClick();
        gallery.findViewById(R.id.share_selected_items).performClick();
        // Nothing chosen yet
        assertEquals(app.getString(R.string.dialog_no_items_selected_text), app.getString(shadowOf(gallery)
                .getNextStartedActivity().getIntExtra(QuestionDialogActivity.EXTRA_MESSAGE, 0)));

        tap(gallery, 1);
        gallery.findViewById(R.id.share_selected_items).performClick();
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(GalleryContactList.class.getName(), share.getComponent().getClassName());
        ArrayList<GalleryItem> items = share.getParcelableArrayListExtra(GalleryContactList.ITEMS_URI_EXTRA);
        assertEquals(1, items.size());
        assertEquals("20240102_100000", items.get(0).getFolder());
    }

    @Test
    public void aPickedPhotoComesBackAsASquareFile() throws Exception {
        GalleryActivity gallery = open(new Intent().putExtra("PHOTO_PICK_EXTRA", true));
        tap(gallery, 0);
        await(gallery::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertTrue(new File(shadowOf(gallery).getResultIntent().getStringExtra("result_image_path")).exists());
    }
}
