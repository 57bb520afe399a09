package pt.fraunhofer.homesmartcompanion.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Checkable;
import android.support.v7.widget.RecyclerView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_manage.mvp.LauncherSettingsManagerView;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort.mvp.LauncherSettingsSortView;
import pt.fraunhofer.homesmartcompanion.settings.senior.ActivitySeniorSettings;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;

/** Sorting the launcher's apps and choosing which are on it, from the launcher's apps-settings button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartCompanionApplication.class)
public class LauncherSortTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SettingsTestHost.start();
        SettingsTestHost.loadLauncher();
    }

    @After
    public void tearDown() {
        SettingsTestHost.stop();
    }

    private ActivityController<LauncherSettingsSortView> openSort() throws Exception {
        Intent open = SmartCompanionApplication.getAppsHolder().findApp(AppIds.LAUNCHER_APPLICATION_SETTINGS, false)
                .createButton(app).createIntent(app);
        ActivityController<LauncherSettingsSortView> sort = Robolectric.buildActivity(LauncherSettingsSortView.class, open).setup();
        DragSortListView list = sort.get().findViewById(R.id.list);
        CouchTestHost.waitFor(() -> list.getInputAdapter() != null && list.getInputAdapter().getCount() > 1);
        return sort;
    }

    /** The sort screen's "manage" button, and the list it opens laid out in full. */
    private static LauncherSettingsManagerView openManage(ActivityController<LauncherSettingsSortView> sort) throws Exception {
        SettingsTestHost.tap(sort.get(), R.id.container_first_option);
        Intent ask = shadowOf(sort.get()).getNextStartedActivityForResult().intent;
        LauncherSettingsManagerView manage = Robolectric.buildActivity(LauncherSettingsManagerView.class, ask).setup().get();
        RecyclerView list = manage.findViewById(R.id.list);
        CouchTestHost.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 10000);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                    && list.getChildCount() == list.getAdapter().getItemCount();
        });
        return manage;
    }

    private static List<String> launcherOrder() {
        List<String> names = new ArrayList<>();
        for (LauncherButton button : LauncherButtonsManager.getInstance().getButtons()) {
            names.add(button.getAppFacade().getUniqueKey());
        }
        return names;
    }

    @Test
    public void aDraggedAppKeepsItsNewPlaceOnTheLauncherAndInTheSettings() throws Exception {
        List<String> before = launcherOrder();
        ActivityController<LauncherSettingsSortView> sort = openSort();
        ((DragSortListView) sort.get().findViewById(R.id.list)).moveItem(0, 1);
        sort.pause().stop().destroy();

        CouchTestHost.waitFor(() -> before.get(0).equals(launcherOrder().get(1)));
        assertEquals(before.get(1), launcherOrder().get(0));
        assertEquals(1, SettingsTestHost.stored("SeniorSetting_Launcher_Settings", "Apps/" + before.get(0) + "/Launcher index", 1));
    }

    @Test
    public void anInstalledAppCheckedInTheManageListIsReturnedAsSelected() throws Exception {
        ComponentName radio = new ComponentName("com.example.radio", "com.example.radio.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(radio);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(radio, launcher);

        LauncherSettingsManagerView manage = openManage(openSort());
        RecyclerView list = manage.findViewById(R.id.list);
        // The installed app is the last row, under "Others apps", and starts unchecked.
        View row = list.getChildAt(list.getChildCount() - 1);
        assertFalse(((Checkable) row.findViewById(R.id.checkbox)).isChecked());
        row.performClick();
        Phone.tapText(manage, manage.getString(R.string.save_button_label));
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());

        ArrayList<AbstractAppFacade> selected = shadowOf(manage).getResultIntent().getParcelableArrayListExtra("selected_apps");
        assertEquals("com.example.radio", selected.get(selected.size() - 1).getPackageName());
    }

    @Test
    public void outsideLauncher2TheAppGridHasSettingsAndManageAppsConfirms() throws Exception {
        SettingsTestHost.startPurchases();
        LauncherHelper.restoreDefaultLauncher(app);
        // The app grid shows the launcher's buttons that it allows; Settings is among them and opens the senior hub.
        Intent settings = null;
        for (LauncherButton button : LauncherButtonsManager.getInstance().getButtons()) {
            if (button.getAppFacade().getAppId() == AppIds.LAUNCHER_SETTINGS) {
                settings = button.createIntent(app);
            }
        }
        assertEquals(ActivitySeniorSettings.class.getName(), settings.getComponent().getClassName());

        LauncherSettingsManagerView manage = openManage(openSort());
        Phone.tapText(manage, manage.getString(R.string.save_button_label));
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
    }
}
