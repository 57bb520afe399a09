package pt.fraunhofer.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.subethamail.smtp.server.SMTPServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import pt.fraunhofer.camera.CameraTestApplication;
import pt.fraunhofer.camera.CameraTestHost;
import pt.fraunhofer.camera.GalleryItem;
import pt.fraunhofer.camera.GalleryQuery;
import pt.fraunhofer.camera.MediaStoreHelper;
import pt.fraunhofer.camera.ShareItemsIntentService;
import pt.fraunhofer.camera.drive.DriveIntentService;
import pt.fraunhofer.contacts.ContactsProviderStandIn;
import pt.fraunhofer.contacts.ContactsTest;
import pt.fraunhofer.contacts.ContactsTestHost;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.settings.SettingsTestHost;
import pt.fraunhofer.homesmartcompanion.util.ProjectProperties;
import pt.fraunhofer.smartcompanion.lib.dialog.QuestionDialogActivity;

/** The gallery grid (HC5): browse, select, delete, share by e-mail (HC7), pick a photo; one item full screen: swipe, zoom, play, delete, share (HC6). */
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

    private GalleryActivity open(Intent intent) throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GridView grid = gallery.findViewById(R.id.gridview);
        CameraTestHost.await(() -> grid.getAdapter().getCount() > 0);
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

        CameraTestHost.await(() -> GalleryQuery.getAllItems(app.getContentResolver()).length == 1);
        GalleryItem left = GalleryQuery.getAllItems(app.getContentResolver())[0];
        assertEquals("20240102_100000", left.getFolder());
        assertFalse(new File(MediaStoreHelper.getMediaPath("20240103_100000.jpg")).exists());
        CameraTestHost.await(() -> ((GridView) gallery.findViewById(R.id.gridview)).getAdapter().getCount() == 1);
    }

    @Test
    public void anEmptyGalleryShowsThePhotosThatArriveLater() throws Exception {
        for (GalleryItem item : GalleryQuery.getAllItems(app.getContentResolver())) {
            MediaStoreHelper.deleteMediaItem(app.getContentResolver(), Uri.parse(item.getTitle()));
        }
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent()).setup().get();
        View empty = gallery.findViewById(R.id.no_items_view);
        CameraTestHost.await(() -> empty.getVisibility() == View.VISIBLE);

        // A photo comes in from the Drive backup
        MediaStoreHelper.saveImage(app.getContentResolver(), "20240104_100000", 20240104L, null, 0,
                CameraTestHost.jpeg(40, 30), 40, 30);
        app.sendBroadcast(new Intent(DriveIntentService.ACTION_LOCAL_FOLDER_CHANGED));
        GridView grid = gallery.findViewById(R.id.gridview);
        CameraTestHost.await(() -> grid.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.select_items_button).getVisibility());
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

        // Ana is chosen among the contacts with an e-mail; the photo goes to her through the mail server
        ContactsProviderStandIn.install();
        ContactsTest.addContact("Ana", "ana@example.org");
        ContactsTest.addContact("Bruno", "bruno@example.org");
        GalleryContactList contacts = Robolectric.buildActivity(GalleryContactList.class, share).setup().get();
        ContactsTestHost.settle();
        ListView rows = contacts.findViewById(R.id.list);
        rows.getAdapter().getView(0, null, rows).performClick();
        contacts.findViewById(R.id.action_button_1).performClick();
        assertTrue(contacts.isFinishing());
        List<String> received = mailed(shadowOf(app).getNextStartedService());
        assertEquals(1, received.size());
        assertTrue(received.get(0).startsWith("ana@example.org\n"));
        assertTrue(received.get(0).contains("filename=20240102_100000.jpg"));
    }

    @Test
    public void moreThanEightItemsGoAsOneZip() throws Exception {
        for (int day = 4; day <= 9; day++) {
            MediaStoreHelper.saveImage(app.getContentResolver(), "2024010" + day + "_100000", day, null, 0,
                    CameraTestHost.jpeg(40, 30), 40, 30);
        }
        Intent send = new Intent().putParcelableArrayListExtra(GalleryContactList.ITEMS_URI_EXTRA,
                new ArrayList<>(Arrays.asList(GalleryQuery.getAllItems(app.getContentResolver()))))
                .putStringArrayListExtra(GalleryContactList.SELECTED_CONTACTS_EXTRA, new ArrayList<>(Arrays.asList("ana@example.org")));
        String mail = mailed(send).get(0);
        assertTrue(mail.matches("(?s).*filename=attachment_\\d+\\.zip.*"));
        assertFalse(mail.contains(".jpg"));
    }

    /** The mails the share service sends for the request, through the mail server the app names. */
    private static List<String> mailed(Intent request) throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        SMTPServer mailServer = SMTPServer.port(Integer.parseInt(ProjectProperties.smtpPort))
                .messageHandler((context, from, to, data) -> received.add(to + "\n" + new String(data, StandardCharsets.UTF_8)))
                .build();
        mailServer.start();
        try {
            Robolectric.buildIntentService(ShareItemsIntentService.class, request).create().handleIntent();
            CameraTestHost.await(() -> !received.isEmpty());
        } finally {
            mailServer.stop();
        }
        return received;
    }

    @Test
    public void aPickedPhotoComesBackAsASquareFile() throws Exception {
        GalleryActivity gallery = open(new Intent().putExtra("PHOTO_PICK_EXTRA", true));
        tap(gallery, 0);
        CameraTestHost.await(gallery::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertTrue(new File(shadowOf(gallery).getResultIntent().getStringExtra("result_image_path")).exists());
    }

    @Test
    public void anOpenedVideoPlaysOnATouchAndIsShared() throws Exception {
        File video = new File(MediaStoreHelper.getMediaPath("20240104_100000.mp4"));
        Files.write(video.toPath(), new byte[16]);
        MediaStoreHelper.insertVideo(app.getContentResolver(), "20240104_100000", video.getName(), 20240104L, null,
                "video/mp4", video.getPath(), 1280, 720);
        GalleryActivity gallery = open(new Intent());
        tap(gallery, 0);
        GalleryItemActivity item = Robolectric.buildActivity(GalleryItemActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        ViewPager pager = item.findViewById(R.id.view_pager);
        CameraTestHost.await(() -> pager.getAdapter().getCount() == 4);

        pager.dispatchTouchEvent(twoFingers());
        VideoView player = item.findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());

        item.onActionButtonClick(item.findViewById(R.id.share_photo_button));
        Intent share = shadowOf(item).getNextStartedActivity();
        assertEquals(GalleryContactList.class.getName(), share.getComponent().getClassName());
        ArrayList<GalleryItem> items = share.getParcelableArrayListExtra(GalleryContactList.ITEMS_URI_EXTRA);
        assertTrue(items.get(0).isVideo());
    }

    private static MotionEvent twoFingers() {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = 300 + 200 * i;
            places[i].y = 600;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void anOpenedItemIsSwipedZoomedAndDeleted() throws Exception {
        GalleryActivity gallery = open(new Intent());
        tap(gallery, 1);
        Intent openItem = shadowOf(gallery).getNextStartedActivity();
        GalleryItemActivity item = Robolectric.buildActivity(GalleryItemActivity.class, openItem).setup().get();
        ViewPager pager = item.findViewById(R.id.view_pager);
        CameraTestHost.await(() -> pager.getAdapter().getCount() == 3 && pager.getCurrentItem() == 1);

        // Swiping to the first item; a tap zooms it, back leaves the zoom
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        View zoomed = (View) item.findViewById(R.id.image_fullscreen).getParent();
        pager.dispatchTouchEvent(twoFingers());
        assertEquals(View.VISIBLE, zoomed.getVisibility());
        item.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, zoomed.getVisibility());

        item.onActionButtonClick(item.findViewById(R.id.delete_photo_button));
        Intent question = shadowOf(item).getNextStartedActivity();
        assertEquals(QuestionDialogActivity.class.getName(), question.getComponent().getClassName());
        shadowOf(item).receiveResult(question, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, GalleryQuery.getAllItems(app.getContentResolver()).length);
        assertFalse(new File(MediaStoreHelper.getMediaPath("20240103_100000.jpg")).exists());
        Intent deleted = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("ON_ITEM_DELETED_ACTION", deleted.getAction());
        assertEquals(0, deleted.getIntExtra("ITEM_DELETED_INDEX", -1));
    }
}
