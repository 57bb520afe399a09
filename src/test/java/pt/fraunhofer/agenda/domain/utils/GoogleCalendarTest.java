package pt.fraunhofer.agenda.domain.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.CalendarContract;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.calendar.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import calendarserver.CalendarApiServer;
import pt.fraunhofer.agenda.AgendaTestHost;
import pt.fraunhofer.agenda.SyncStatusStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncStatusStandIn.class)
public class GoogleCalendarTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private final CreateCalendarTask.CreateCalendarCallback callback = new CreateCalendarTask.CreateCalendarCallback() {
        @Override public void onError(int error) { results.add("error " + error); }
        @Override public void onCalendarId(long calId) { results.add("calendar " + calId); }
        @Override public void onAuthRequired(UserRecoverableAuthIOException e) { results.add("auth"); }
    };
    private AgendaTestHost host;
    private CalendarApiServer server;

    @Before
    public void setUp() throws Exception {
        host = AgendaTestHost.start();
        server = CalendarApiServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCalendarIsCreatedOnceThroughTheApiAndItsLocalIdReported() throws Exception {
        Account account = new Account(AgendaTestHost.ACCOUNT, "com.google");
        Calendar api = new Calendar.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), (HttpRequestInitializer) null)
                .setRootUrl(server.url()).setApplicationName("test").build();
        for (int attempt = 0; attempt < 2; attempt++) {
            CreateCalendarTask task = new CreateCalendarTask(context, api, callback, account, "Glp_med");
            task.execute();
            if (attempt == 0) {
                // The account's calendar sync brings the new calendar to the device
                host.provider.addCalendar(AgendaTestHost.ACCOUNT, "Glp_med");
            }
            SyncStatusStandIn.endSync(account, CalendarContract.AUTHORITY);
        }
        assertEquals(1, server.calendarCount());
        assertEquals("[calendar 2, calendar 2]", results.toString());
    }

    @Test
    public void withoutPlayServicesOrNetworkNothingIsAsked() {
        CalendarUtils.createGoogleCalendar(context, "Glp_cal", callback);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CalendarUtils.createGoogleCalendar(context, "Glp_cal", callback);
        assertEquals("[error 0, error 2]", results.toString());
        assertEquals(0, server.calendarCount());
    }
}
