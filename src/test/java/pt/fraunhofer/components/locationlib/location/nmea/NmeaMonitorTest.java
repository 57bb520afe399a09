package pt.fraunhofer.components.locationlib.location.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.components.locationlib.location.events.RequestCode;

@RunWith(RobolectricTestRunner.class)
public class NmeaMonitorTest {
    private final List<RequestCode> events = new ArrayList<>();

    @Subscribe
    public void onCode(RequestCode code) {
        events.add(code);
    }

    @Test
    public void sentencesGiveTheFixAtATimeAndLockEvents() {
        EventBus bus = EventBus.builder().build();
        bus.register(this);
        NmeaMonitor monitor = new NmeaMonitor(bus);
        long t = 1_700_000_000_000L;

        // GGA: quality 1 and HDOP 0.9; GSA: 3D fix, PDOP 1.8, HDOP 0.9
        monitor.onNmeaReceived(t, "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47");
        monitor.onNmeaReceived(t + 200, "$GPGSA,A,3,04,05,,09,12,,,24,,,,,1.8,0.9,2.1*39");
        NmeaFix fix = monitor.getNmeaState(t + 300);
        assertEquals(1, fix.getFixQuality());
        assertEquals(3, fix.getFixType());
        assertEquals(1.8, fix.getDop(), 1e-9);
        assertTrue(fix.isFixValid() && fix.isReliable());
        assertEquals(8, events.get(0).getRequestCode());

        // Other talkers are ignored; a field that does not parse keeps the last value.
        monitor.onNmeaReceived(t + 400, "$GNGGA,123519,4807.038,N,01131.000,E,0,08,0.9,545.4,M,46.9,M,,*47");
        monitor.onNmeaReceived(t + 500, "$GPGGA,123520,4807.038,N,01131.000,E,0,08,x,545.4,M,46.9,M,,*47");
        assertFalse(monitor.getNmeaState(t + 500).isFixValid());
        assertEquals(0.9, monitor.getNmeaState(t + 500).getHdop(), 1e-9);
        assertEquals(9, events.get(1).getRequestCode());
        // Nothing within a second of the asked time gives no fix.
        assertNull(monitor.getNmeaState(t + 5000));
    }
}
