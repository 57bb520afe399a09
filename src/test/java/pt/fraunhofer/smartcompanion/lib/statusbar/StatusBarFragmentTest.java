package pt.fraunhofer.smartcompanion.lib.statusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.activities.ScWriteTextActivity;
import pt.fraunhofer.smartcompanion.lib.statusbar.gauges.GaugeHub;

@RunWith(RobolectricTestRunner.class)
public class StatusBarFragmentTest {

    private static void battery(int level, int plugged) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void forgetTheHubOfAnEarlierTestsApplication() throws Exception {
        Field instance = GaugeHub.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void theScreensStatusBarShowsBatteryAndSignalWhileShown() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("glp_keyboard_question", true).commit();
        ActivityController<ScWriteTextActivity> screen = Robolectric.buildActivity(ScWriteTextActivity.class).setup();
        ScWriteTextActivity activity = screen.get();

        battery(40, 0);
        ImageView icon = (ImageView) activity.findViewById(R.id.battery);
        assertEquals("40%", ((TextView) activity.findViewById(R.id.battery_percentage)).getText().toString());
        assertEquals(R.drawable.ic_battery_40, shadowOf(icon.getDrawable()).getCreatedFromResId());

        battery(55, BatteryManager.BATTERY_PLUGGED_AC);
        assertTrue(icon.getDrawable() instanceof AnimationDrawable);

        ImageView signal = (ImageView) activity.findViewById(R.id.network);
        assertEquals(R.drawable.status_signal_0, shadowOf(signal.getDrawable()).getCreatedFromResId());

        screen.pause().stop();
        assertEquals(0, GaugeHub.getInstance(activity).countObservers());
    }
}
