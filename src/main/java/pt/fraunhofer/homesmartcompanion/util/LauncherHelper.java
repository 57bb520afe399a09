/*
 * Switches the app between acting as the home launcher and running as a normal app, and adjusts
 * activity chrome to match. The mode is stored in the launcher appearance settings of
 * SettingsManager. restoreDefaultLauncher and enableGlpLauncher swap which of two entry activities
 * is enabled in the package manager and then write the setting, while toggleLauncher re-applies
 * the components from the stored value. The status bar helpers read the same setting and change
 * the window only when the app is not the launcher.
 */
package pt.fraunhofer.homesmartcompanion.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

import pt.fraunhofer.activitylevel.ui.onboarding.ActivityLevelOnBoardingActivity;
import pt.fraunhofer.falldetect.FallDetectionMainActivity;
import pt.fraunhofer.fallrisk.main.FallRiskMainScreenView;
import pt.fraunhofer.goliveactive.GlActiveMainActivity;
import pt.fraunhofer.golivewear.ui.GlwMainActivity;
import pt.fraunhofer.guide_me.ui.home.mvp.GuideMeHomeView;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.dialogs.EmergencyDialogActivity;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherActivity;
import pt.fraunhofer.homesmartcompanion.launcher.launcher_disabled_activities.glp_non_launcher_activity.GlpNonLauncherActivity;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort.mvp.LauncherSettingsSortView;
import pt.fraunhofer.homesmartcompanion.settings.senior.ActivitySeniorSettings;
import pt.fraunhofer.medication.ui.list.MedicationListActivity;
import pt.fraunhofer.omron.ui.bloodpressure.BpChartActivity;
import pt.fraunhofer.omron.ui.scale.WeightChartActivity;
import pt.fraunhofer.other_apps.EmergencyHelpAppActivity;
import pt.fraunhofer.other_apps.GoHealthAppActivity;
import pt.fraunhofer.other_apps.ICEAppActivity;
import pt.fraunhofer.other_apps.MyStatusAppActivity;
import pt.fraunhofer.questionnaires.ui.list.QuestionnaireListActivity;
import pt.fraunhofer.smartcompanion.lib.views.ActivityHeader;

public class LauncherHelper {

    public static final  String logTag    = "i";
    /**
     * Built with Arrays.asList, so the list has a fixed size: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static       List<Class<? extends Activity>> activityClasses = Arrays.asList(
            ActivitySeniorSettings.class,
            EmergencyHelpAppActivity.class,
            GlwMainActivity.class,
            ICEAppActivity.class,
            EmergencyHelpAppActivity.class,
            MyStatusAppActivity.class,
            MedicationListActivity.class,
            QuestionnaireListActivity.class,
            ActivityLevelOnBoardingActivity.class,
            FallRiskMainScreenView.class,
            BpChartActivity.class,
            WeightChartActivity.class,
            GuideMeHomeView.class,
            LauncherSettingsSortView.class,
            EmergencyDialogActivity.class,
            GoHealthAppActivity.class,
            GlActiveMainActivity.class,
            FallDetectionMainActivity.class
    );

    public static void restoreDefaultLauncher(Context context) {
        // Enabling the other entry first keeps at least one of the two activities enabled between
        // the calls, and the setting is written last.
        enableActivity(context, GlpNonLauncherActivity.class);
        disableActivity(context, LauncherActivity.class);
        setGlpDefaultLauncher(false);
    }

    public static void enableGlpLauncher(Context context) {
        // Same order as restoreDefaultLauncher with the roles swapped.
        enableActivity(context, LauncherActivity.class);
        disableActivity(context, GlpNonLauncherActivity.class);
        setGlpDefaultLauncher(true);
    }

    public static void applyStandardStatusBar(Activity activity) {
        // Only when GLP is not the launcher
        if (!isGlpLauncher()) {
            // The header and the fragment may be absent from a layout, so each is null-checked
            // before use.
            ActivityHeader activityHeader = (ActivityHeader) activity.findViewById(R.id.activity_header);

            if (activityHeader != null) {
                activityHeader.hideBackAndAction();
            }

            View fragment = activity.findViewById(R.id.status_bar_fragment);

            if (fragment != null) {
                fragment.setVisibility(View.GONE);
            }

            // Leaves full-screen mode so the system status bar shows while the in-app fragment is
            // hidden.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Light status bar icons require API 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The status bar takes the card background colour, and the light flag switches its
                // icons to dark so they stay visible on it.
                Window window = activity.getWindow();
                window.setStatusBarColor(ContextCompat.getColor(activity, R.color.card_background));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Every feature screen follows the launcher mode's status bar as it starts.
     */
    public static void onActivityStarted(Activity activity) {
        applyStandardStatusBar(activity);
    }

    /**
     * Hides the in-app status bar fragment and leaves full-screen mode when GLP is not the launcher.
     */
    public static void hideStatusBar(Activity activity) {
        // Unlike applyStandardStatusBar there is no null check here, so when the app is not the
        // launcher the layout must contain R.id.status_bar_fragment.
        if (! isGlpLauncher()) {
            View fragment = activity.findViewById(R.id.status_bar_fragment);
            fragment.setVisibility(View.GONE);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Read on every call, so a changed setting takes effect at the next status-bar or toggle call.
     */
    public static boolean isGlpLauncher() {
        return SettingsManager.getInstance().getRepository().getLauncherAppearanceSettings().isGlpLauncher();
    }

    private static void setGlpDefaultLauncher(boolean value) {
        SettingsManager.getInstance().getRepository().getLauncherAppearanceSettings().setGlpDefaultLauncher(value);
    }

    private static void disableActivity(Context context, Class<? extends FragmentActivity> componentClass) {
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        context.getPackageManager().setComponentEnabledSetting(
            new ComponentName(context.getApplicationContext(), componentClass),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        );
    }

    private static void enableActivity(Context context, Class<? extends FragmentActivity> componentClass) {
        context.getPackageManager().setComponentEnabledSetting(
            new ComponentName(context.getApplicationContext(), componentClass),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        );
    }

    /**
     * Enables the launcher components that match the stored GLP launcher setting.
     */
    public static void toggleLauncher(Context context) {
        // Does not flip the setting: it enables the components that match the stored value and
        // writes that same value back. For example, a stored true enables LauncherActivity,
        // disables GlpNonLauncherActivity and stores true again.
        if (!isGlpLauncher()) {
            restoreDefaultLauncher(context);
        } else {
            enableGlpLauncher(context);
        }
    }
}
