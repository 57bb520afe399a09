package pt.fraunhofer.homesmartcompanion;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadPoolExecutor;

import pt.fraunhofer.camera.MediaProviderStandIn;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppRegistry;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.homesmartcompanion.couch.IAgreementsDocument;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.couch.pojo.apps.AppEntry;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherActivity;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherManager;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.homesmartcompanion.receivers.BroadcastReceiverAppChanges;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app on a phone after its first-run setup: the phone's sensors, the permissions granted and
 * the agreements accepted, each step followed by the restart that the app itself asks for.
 */
public final class Phone {

    private Phone() {
    }

    public static SmartCompanionApplication setUp() {
        SmartCompanionApplication app = (SmartCompanionApplication) RuntimeEnvironment.getApplication();
        CouchTestHost.prepareDevice();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        for (String feature : new String[]{PackageManager.FEATURE_SENSOR_ACCELEROMETER,
                PackageManager.FEATURE_LOCATION_GPS, PackageManager.FEATURE_BLUETOOTH_LE}) {
            packageManager.setSystemFeature(feature, true);
        }
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowSettings.setCanDrawOverlays(true);
        // The phone's media store, where the start installs the app's ringtones
        MediaProviderStandIn.install();
        restart(app);
        IAgreementsDocument agreements = SettingsManager.getInstance().getRepository().getAgreementsDocument();
        // The settings documents are created in the background on the first start.
        for (int wait = 0; agreements.getRevisionNumber() == 0 && wait < 100; wait++) {
            sleep();
        }
        agreements.setEulaAccepted(true);
        agreements.setPolicyAccepted(true);
        agreements.saveSync();
        restart(app);
        return app;
    }

    /** A new start of the app's process: the last one's database work ends and its database is closed first. */
    private static void restart(SmartCompanionApplication app) {
        if (SyncService.getDatabase() != null) {
            ThreadPoolExecutor work = (ThreadPoolExecutor) CouchManager.getInstance().getConnection().getExecutor();
            for (int wait = 0; work.getActiveCount() > 0 && wait < 200; wait++) {
                sleep();
            }
            CouchManager.getInstance().stop();
        }
        app.onCreate();
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app started of the given class (earlier ones of other classes are skipped). */
    public static Intent nextStarted(Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Taps the launcher button with the given label, as the senior does. */
    public static void tap(android.app.Activity launcher, String label) {
        android.widget.AdapterView<?> grid = launcher.findViewById(pt.fraunhofer.homesmartcompanion.R.id.launcherGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(((pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton) grid.getAdapter().getItem(i)).getLabel())) {
                // A moment passes before the tap: the launcher ignores taps that come too fast.
                org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
                grid.getAdapter().getView(i, null, (android.view.ViewGroup) grid).performClick();
                return;
            }
        }
        throw new AssertionError("No button " + label);
    }

    /** Opens the home screen as the system does for the HOME intent. */
    public static ActivityController<LauncherActivity> home() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        return Robolectric.buildActivity(LauncherActivity.class, home).setup();
    }

    /** An app is installed (the system announces it) and the senior puts it on the home screen. */
    public static void putOnTheHomeScreen(SmartCompanionApplication app, String packageName) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main).applicationInfo = info.applicationInfo;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        new BroadcastReceiverAppChanges().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));

        AppFacade facade = AppRegistry.createExternalApp(app, packageName);
        LauncherManager.getInstance().putApp(facade,
                new AppEntry(app, facade, LauncherButtonsManager.getInstance().getButtons().size()), true);
        ShadowLooper.idleMainLooper();
    }
    /**
     * Taps the control that shows the given word, as the user finds it: the word's view, or the view around it that
     * takes the tap, has a height and is wholly on the phone's screen once scrolled to.
     */
    public static void tapText(Activity screen, String word) {
        View control = shown(screen, word);
        while (!control.hasOnClickListeners() && control.getParent() instanceof View) {
            control = (View) control.getParent();
        }
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        ShadowLooper.idleMainLooper();
        Rect onScreen = new Rect();
        if (control.getHeight() == 0 || !control.getGlobalVisibleRect(onScreen) || onScreen.height() < control.getHeight()) {
            throw new AssertionError("'" + word + "' is not wholly on the screen: " + onScreen);
        }
        control.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The shown view whose text is the given word. */
    public static TextView shown(Activity screen, String word) {
        ShadowLooper.idleMainLooper();
        Deque<View> views = new ArrayDeque<>();
        views.add(screen.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof TextView && view.isShown()
                    && word.equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("No shown view says '" + word + "'");
    }
}
