package pt.fraunhofer.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.fraunhofer.camera.CameraTestHost;
import pt.fraunhofer.homesmartcompanion.R;

/** The capture preview (HC4), the contact photo's source dialog (HC9, removal in ContactPhotoTest) and the saved-item dialog (HC10). */
@RunWith(RobolectricTestRunner.class)
public class PreviewAndDialogsTest {

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void press(Activity dialog, int position) {
        ((LinearLayout) dialog.findViewById(R.id.buttonsLayout)).getChildAt(position).performClick();
    }

    @Test
    public void aPhotoPreviewIsKeptOrDiscarded() {
        CameraTestHost.start();
        Intent photo = new Intent().putExtra("PREVIEW_PATH", "/sdcard/DCIM/Gallery/20240102_030405.jpg");

        PreviewActivity keep = open(PreviewActivity.class, photo);
        keep.findViewById(R.id.accept_button).performClick();
        assertTrue(keep.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keep).getResultCode());

        PreviewActivity discard = open(PreviewActivity.class, photo);
        discard.findViewById(R.id.delete_photo_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(discard).getResultCode());
    }

    @Test
    public void aVideoPreviewPlaysOnATap() {
        CameraTestHost.start();
        PreviewActivity preview = open(PreviewActivity.class, new Intent()
                .putExtra("PREVIEW_PATH", "/sdcard/DCIM/Gallery/20240102_030405.mp4").putExtra("IS_VIDEO", true));

        assertEquals(preview.getString(R.string.accept_video), text(preview, R.id.accept_button));
        assertEquals(preview.getString(R.string.delete_video), text(preview, R.id.delete_photo_button));
        preview.findViewById(R.id.imageview_preview).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.video_view).getVisibility());
        assertEquals("/sdcard/DCIM/Gallery/20240102_030405.mp4",
                shadowOf((android.widget.VideoView) preview.findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void thePhotoSourceDialogAnswersChangeOrCancel() {
        PhotoTypeDialogActivity change = open(PhotoTypeDialogActivity.class, new Intent());
        assertEquals(change.getString(R.string.dialog_picture_source), text(change, R.id.dialogMessage));
        press(change, 0);
        assertEquals(54, shadowOf(change).getResultCode());

        PhotoTypeDialogActivity back = open(PhotoTypeDialogActivity.class, new Intent());
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void theSavedDialogOffersTheGalleryOrTheCamera() {
        GalleryItemDialogActivity gallery = open(GalleryItemDialogActivity.class, new Intent());
        assertEquals(gallery.getString(R.string.item_saved_text), text(gallery, R.id.dialogMessage));
        press(gallery, 0);
        assertEquals(21, shadowOf(gallery).getResultCode());

        GalleryItemDialogActivity camera = open(GalleryItemDialogActivity.class, new Intent());
        press(camera, 1);
        assertEquals(22, shadowOf(camera).getResultCode());
    }
}
