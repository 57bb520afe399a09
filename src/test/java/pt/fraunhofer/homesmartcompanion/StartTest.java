package pt.fraunhofer.homesmartcompanion;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.launcher.LauncherActivity;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the manifest's application and home screen. Run on its own (README) it prints the
 * labels of the launcher's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void homeScreenShowsTheBuiltInApps() {
        SmartCompanionApplication app = Phone.setUp();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        assertEquals(LauncherActivity.class.getName(),
                app.getPackageManager().resolveActivity(home, 0).activityInfo.name);

        GridView grid = Phone.home().get().findViewById(R.id.launcherGridView);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((LauncherButton) grid.getAdapter().getItem(i)).getLabel());
        }
        System.out.println("The launcher shows: " + labels);
        assertTrue(labels.containsAll(java.util.Arrays.asList(
                app.getString(R.string.emergency_app_label), app.getString(R.string.calls_app_label),
                app.getString(R.string.activity_settings_header))));
    }
}
