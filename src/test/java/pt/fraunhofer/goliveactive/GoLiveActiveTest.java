package pt.fraunhofer.goliveactive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import pt.fraunhofer.agenda.ModulesTestHost;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.settings.SettingsTestHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class GoLiveActiveTest {

    @After
    public void stop() {
        SettingsTestHost.stop();
    }

    /** The titles that the list of the pager's page at this index shows. */
    private static String titles(GlActiveMainActivity screen, int page) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        ListView rows = pager.getChildAt(page).findViewById(R.id.list_view);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            shown.append(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.video_title)).getText()).append(';');
        }
        return shown.toString();
    }

    @Test
    public void theFitAndVitalTabsListTheirExerciseVideos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ModulesTestHost.start();
        // Offline: the thumbnails are not fetched.
        Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new com.squareup.picasso.Downloader() {
            @Override
            public Response load(Request request) throws IOException {
                throw new IOException("offline");
            }

            @Override
            public void shutdown() {
            }
        }).build());

        GlActiveMainActivity screen = Robolectric.buildActivity(GlActiveMainActivity.class).setup().get();

        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(app.getString(R.string.golive_fit_title_1) + ";" + app.getString(R.string.golive_fit_title_2) + ";"
                + app.getString(R.string.golive_fit_title_3) + ";" + app.getString(R.string.golive_fit_title_4) + ";"
                + app.getString(R.string.golive_fit_title_5) + ";", titles(screen, 0));
        tabs.getTabAt(1).select();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(app.getString(R.string.golive_vital_title_1), titles(screen, 1).split(";")[0]);
    }
}
