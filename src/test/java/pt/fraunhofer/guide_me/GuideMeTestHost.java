package pt.fraunhofer.guide_me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import mapsserver.MapsServer;
import pt.fraunhofer.components.locationlib.location.geofences.manager.GeofenceService;
import pt.fraunhofer.components.locationlib.location.requester.FusedLocationStandIn;
import pt.fraunhofer.components.locationlib.location.requester.LocationLibraryTest;
import pt.fraunhofer.homesmartcompanion.Phone;
import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.CouchTestHost;
import pt.fraunhofer.guide_me.util.BackgroundExecutor;

/**
 * GuideMe as the app's start brings it up; run with FreshProcessRunner, each test in a process of
 * its own.
 */
public final class GuideMeTestHost {

    private static ServiceController<GeofenceService> geofences;
    private static MapsServer maps;

    private GuideMeTestHost() {
    }

    /**
     * The app's whole start on a phone with GPS, motion sensors and SMS; then GuideMe bought (set
     * here, among the tests alone), whose listener starts the location engine.
     */
    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String feature : new String[]{PackageManager.FEATURE_SENSOR_GYROSCOPE, PackageManager.FEATURE_SENSOR_COMPASS,
                PackageManager.FEATURE_TELEPHONY, PackageManager.FEATURE_TELEPHONY_MESSAGING}) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startMapsServer();
        Phone.setUp();
        // The start opens the home screen; the tests follow the screens opened after it.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // Android binds the app's geofence service: the instance the app also starts.
        geofences = Robolectric.buildService(GeofenceService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GeofenceService.class), geofences.get().onBind(null));
        SmartCompanionApplication.getAppsHolder().findApp(AppIds.GUIDE_ME, false).setActive(true, true);
        runStartedServices();
        FusedLocationStandIn.attach(app);
        return app;
    }

    /** The platform geocoder of a phone without a geocoding service: each lookup fails, as Android's does there. */
    @Implements(Geocoder.class)
    public static class NoGeocodingService {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            throw new IOException("Service not Available");
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
            throw new IOException("Service not Available");
        }
    }

    /** A GPS fix a minute after the last one, handed on as the fused provider does and handled as the app handles it. */
    public static void feed(double lat, double lon, float accuracy) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(LocationLibraryTest.fix(LocationManager.GPS_PROVIDER, lat, lon, accuracy));
        runStartedServices();
    }

    /** The map web services' stand-in at the app's maps_server setting, for this test. */
    private static void startMapsServer() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.maps_server)).getPort();
        maps = whenPortFree(() -> MapsServer.start(port));
    }

    /** Starts a stand-in server on its fixed port, once a run in another worktree has let go of it. */
    public static <T> T whenPortFree(Callable<T> start) throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                return start.call();
            } catch (BindException taken) {
                if (attempt == 600) throw taken;
                Thread.sleep(100);
            }
        }
    }

    /** Ends the test's stand-ins. */
    public static void stop() {
        if (maps != null) {
            maps.stop();
        }
    }

    /**
     * Waits until the work GuideMe has handed to its three background threads (street-view
     * pictures, addresses) is done: each thread then takes one of the waits queued after it.
     */
    public static void finishBackgroundWork() throws Exception {
        CyclicBarrier threads = new CyclicBarrier(4);
        for (int i = 0; i < 3; i++) {
            BackgroundExecutor.getInstance().execute(() -> {
                try {
                    threads.await();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        threads.await(30, TimeUnit.SECONDS);
    }

    /** The services the app has started since the last call, each run as Android runs it. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CouchTestHost.idle();
        boolean geofencesStarted = false;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(started.getComponent().getClassName());
            if (type == GeofenceService.class) {
                // Robolectric lists the app's bind of the service among the starts: Android starts it once for the two.
                if (!geofencesStarted) {
                    geofences.startCommand(0, 1);
                }
                geofencesStarted = true;
            } else if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<IntentService>) type, started).create().handleIntent();
            } else {
                Robolectric.buildService((Class<Service>) type, started).create().startCommand(0, 1);
            }
            CouchTestHost.idle();
        }
    }

    /** The texts that the overlay dialogs (alerts drawn over other apps) show. */
    public static List<String> overlayTexts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : overlayTextViews()) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** Taps the overlay dialogs' button that shows the given label. */
    public static void tapOverlay(String label) {
        for (TextView view : overlayTextViews()) {
            if (label.equals(view.getText().toString())) {
                View button = view;
                while (!button.hasOnClickListeners()) {
                    button = (View) button.getParent();
                }
                button.performClick();
                CouchTestHost.idle();
                return;
            }
        }
        throw new AssertionError("No overlay button " + label);
    }

    private static List<TextView> overlayTextViews() {
        List<TextView> views = new ArrayList<>();
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            collectTextViews(window, views);
        }
        return views;
    }

    private static void collectTextViews(View view, List<TextView> views) {
        if (view instanceof TextView) {
            views.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTextViews(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
