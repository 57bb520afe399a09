package pt.fraunhofer.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.fraunhofer.camera.CameraTestHost;
import pt.fraunhofer.camera.MediaStoreHelper;
import pt.fraunhofer.contacts.ContactsTest;
import pt.fraunhofer.contacts.ContactsTestHost;
import pt.fraunhofer.contacts.details.ContactDetailsActivity;
import pt.fraunhofer.contacts.model.ContactsProviderUtils;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;

/** A contact's photo from the gallery or the camera for result (HC2), changed or removed through the photo source dialog (HC9). */
@RunWith(RobolectricTestRunner.class)
public class ContactPhotoTest {

    private ContactDetailsActivity details;

    @Before
    public void setUp() {
        ContactsTestHost.prepare();
        CameraTestHost.start();
        MediaStoreHelper.saveImage(RuntimeEnvironment.getApplication().getContentResolver(), "20240102_100000", 1704189600000L, null, 0,
                CameraTestHost.jpeg(40, 30), 40, 30);
        SmartCompanionApplication.getAppsHolder().findApp(AppIds.GALLERY, false).setActive(true, false);
        SmartCompanionApplication.getAppsHolder().findApp(AppIds.CAMERA, false).setActive(true, false);
        long ana = ContactsTest.addContact("Ana", "912345678");
        details = Robolectric.buildActivity(ContactDetailsActivity.class,
                new Intent().putExtra("pt.fraunhofer.contacts.CONTACT_ID", ana)).setup().get();
        ContactsTestHost.settle();
    }

    @After
    public void tearDown() {
        ContactsTestHost.stop();
    }

    private ImageView photo() {
        RecyclerView rows = details.findViewById(R.id.recycler_content);
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        return rows.getChildAt(0).findViewById(R.id.image);
    }

    private Intent tapPhoto() {
        photo().performClick();
        return shadowOf(details).getNextStartedActivity();
    }

    @Test
    public void aPhotoPickedInTheGalleryIsShownAndTheSourceDialogRemovesIt() throws Exception {
        // Edit the contact, tap its empty photo: the gallery opens to pick one
        ContactsTest.tap(details, R.id.first_option);
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("pt.fraunhofer.smartcompanion.lib.OPTION_RESULT_KEY", 0));
        Intent pick = tapPhoto();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        GridView grid = gallery.findViewById(R.id.gridview);
        CameraTestHost.await(() -> grid.getAdapter().getCount() == 1);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        CameraTestHost.await(gallery::isFinishing);
        String picked = shadowOf(gallery).getResultIntent().getStringExtra("result_image_path");
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        assertTrue(shown().endsWith(picked));

        // With a photo, the tap asks whether to change it: back to the gallery, whose camera takes a square photo
        Intent pickAgain = answerSourceDialog(0);
        GalleryActivity again = Robolectric.buildActivity(GalleryActivity.class, pickAgain).setup().get();
        again.findViewById(R.id.take_photo_button).performClick();
        shadowOf(details).receiveResult(pickAgain, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        Intent camera = shadowOf(details).getNextStartedActivity();
        assertEquals(PhotoForResultActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(ContactsProviderUtils.getMaxPhotoDimension(details.getContentResolver()),
                camera.getIntExtra("desired_square_res", 0));

        // or to remove it
        answerSourceDialog(1);
        assertEquals("", shown());
    }

    @Test
    public void withTheCameraAppOffTheSystemCameraTakesThePhoto() throws Exception {
        SmartCompanionApplication.getAppsHolder().findApp(AppIds.CAMERA, false).setActive(false, false);
        ComponentName systemCamera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(systemCamera);
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(systemCamera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        ContactsTest.tap(details, R.id.first_option);
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("pt.fraunhofer.smartcompanion.lib.OPTION_RESULT_KEY", 0));

        // In the gallery the senior asks to take a photo instead
        shadowOf(details).receiveResult(tapPhoto(), 787, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(details).getNextStartedActivity().getAction());
    }

    /** Taps the photo, answers the source dialog it opens; returns the screen the answer opened. */
    private Intent answerSourceDialog(int button) {
        Intent source = tapPhoto();
        assertEquals(PhotoTypeDialogActivity.class.getName(), source.getComponent().getClassName());
        PhotoTypeDialogActivity dialog = Robolectric.buildActivity(PhotoTypeDialogActivity.class, source).setup().get();
        ((LinearLayout) dialog.findViewById(R.id.buttonsLayout)).getChildAt(button).performClick();
        shadowOf(details).receiveResult(source, shadowOf(dialog).getResultCode(), null);
        return shadowOf(details).getNextStartedActivity();
    }

    /** What the contact's picture shows: the image asked of the loader, "" for none. */
    private String shown() {
        return (String) photo().getTag();
    }
}
