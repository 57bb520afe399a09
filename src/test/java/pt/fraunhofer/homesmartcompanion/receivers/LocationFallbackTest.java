package pt.fraunhofer.homesmartcompanion.receivers;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.location.requester.LocationLibraryTest;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.guide_me.location.CircularSafezone;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.homesmartcompanion.FreshProcessRunner;
import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILocationMonitoringSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location fallback: while the caregivers monitor the senior's location, an alarm checks that
 * locations keep coming; two checks without one make GuideMe wait for a new fix.
 */
@RunWith(FreshProcessRunner.class)
public class LocationFallbackTest {

    @Test
    public void twoChecksWithoutALocationMakeGuideMeWaitForAFix() {
        SmartCompanionApplication app = Phone.setUp();
        GuideMeState guideMe = monitorLocation();
        guideMe.changeStatus(GuideMeState.Status.AWAY_FROM_BORDER, true);
        guideMe.setGpsFix(true);

        fire(app);
        assertFalse(guideMe.hasGpsFix());
        assertEquals(GuideMeState.Status.AWAY_FROM_BORDER, guideMe.getStatus());
        fire(app);
        assertEquals(GuideMeState.Status.NEED_FIX, guideMe.getStatus());

        // The check comes back while the monitoring lasts.
        boolean rescheduled = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent fired = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            rescheduled |= fired != null && fired.getComponent() != null
                    && BroadcastReceiverTooLongWithoutLocations.class.getName().equals(fired.getComponent().getClassName());
        }
        assertTrue(rescheduled);
    }

    @Test
    public void aFixFromBeforeTheChecksDoesNotEndTheWaitForANewOne() {
        SmartCompanionApplication app = Phone.setUp();
        GuideMeState guideMe = monitorLocation();
        guideMe.setSafeZone(new CircularSafezone(app, 41.15, -8.61, 300), false);
        // The last fix, at home, came ten minutes ago.
        Location fix = LocationLibraryTest.fix(LocationManager.GPS_PROVIDER, 41.15, -8.61, 5f);
        fix.setTime(fix.getTime() - TimeUnit.MINUTES.toMillis(10));
        guideMe.setNewLocation(new LocationFhp(fix), null, true);
        guideMe.changeStatus(GuideMeState.Status.AT_HOME, true);
        guideMe.setGpsFix(true);

        fire(app);
        fire(app);
        assertEquals(GuideMeState.Status.NEED_FIX, guideMe.getStatus());
    }

    /** The caregivers turn the location monitoring on: GuideMe's state. */
    private static GuideMeState monitorLocation() {
        ILocationMonitoringSettings monitoring = SettingsManager.getInstance().getRepository().getLocationMonitoringSettings();
        monitoring.setLocationMonitoring(true);
        monitoring.saveSync();
        ShadowLooper.idleMainLooper();
        return GuideMeFacade.getInstance().getGpsManager().getGuideMeState();
    }

    /** The alarm goes off. */
    private static void fire(SmartCompanionApplication app) {
        app.sendBroadcast(new Intent(app, BroadcastReceiverTooLongWithoutLocations.class));
        ShadowLooper.idleMainLooper();
    }
}
