package pt.fraunhofer.guide_me;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import pt.fraunhofer.homesmartcompanion.FreshProcessRunner;

import pt.fraunhofer.guide_me.location.PointOfInterest;
import pt.fraunhofer.guide_me.ui.home.mvp.GuideMeHomeView;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;

/** The GuideMe screens as the launcher's GuideMe button opens them. */
@RunWith(FreshProcessRunner.class)
public class GuideMeScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = GuideMeTestHost.start();
    }

    private GuideMeHomeView openFromLauncher() {
        Intent open = SmartCompanionApplication.getAppsHolder().findApp(AppIds.GUIDE_ME, false).createButton(app).createIntent(app);
        assertEquals(GuideMeHomeView.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(GuideMeHomeView.class, open).setup().get();
    }

    @Test
    public void theHomeListShowsTheSavedPlaces() throws Exception {
        PointOfInterest clinic = new PointOfInterest(app, "Rua da Clinica 5", 41.15, -8.61);
        GuideMeFacade.getInstance().getPoiHelper().addPOI(clinic, true, false);
        GuideMeHomeView home = openFromLauncher();
        RecyclerView list = home.findViewById(R.id.scrolling_list);
        CouchTestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Rua da Clinica 5", ((TextView) list.getChildAt(0).findViewById(R.id.main_text)).getText().toString());
    }
}
