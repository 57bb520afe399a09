/*
 * Process-wide singleton that starts and stops the GuideMe location features when the app's active
 * state changes. Turning on runs init, which builds the GpsManager, bitmap cache and tile sizes
 * once and then posts GPS setup to the main thread, followed by initStores, which lazily creates
 * the POI and guide stores. Turning off shuts down the location listener and posts the GpsManager
 * shutdown to the main thread. The accessors return null, or the default tile sizes, until start
 * has run.
 */
package pt.fraunhofer.guide_me;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import pt.fraunhofer.components.locationlib.location.pojo.LocationFhp;
import pt.fraunhofer.components.locationlib.location.core.system.LocationSystem;
import pt.fraunhofer.guide_me.location.core.GpsManager;
import pt.fraunhofer.guide_me.location.core.GuideMeState;
import pt.fraunhofer.guide_me.location.couch.LocationRepository;
import pt.fraunhofer.guide_me.location.couch.ModelFactory;
import pt.fraunhofer.guide_me.location.utils.POIHelper;
import pt.fraunhofer.guide_me.location.utils.PoiTextLogger;
import pt.fraunhofer.guide_me.util.BitmapCache;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.CouchModelFactory;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.GuideMeCouchRepository;
import pt.fraunhofer.homesmartcompanion.listeners.AppStateListener;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

public class GuideMeFacade implements AppStateListener {

    private static final String TAG = "GuideMeFacade";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static GuideMeFacade instance;

    /*
     * initialization stuff
     */
    private static boolean initialized;
    /**
     * Defaults used until the first init runs computeTileSize; maxTileSize is always set to twice
     * tileSize.
     */
    private static int maxTileSize = 512;
    private static int tileSize = 256;
    public static int defaultMode = 1;

    private static PoiTextLogger gpsListener;


    // gps
    private GpsManager gpsManager;

    /*
     * Modules
     */
    private LocationRepository poiStore;
    private ModelFactory guideStore;


    public synchronized static GuideMeFacade getInstance() {
        if (instance == null) {
            instance = new GuideMeFacade();
        }
        return instance;
    }

    private GuideMeFacade() {
        //do nothing
    }

    /**
     * true runs start and false runs stop; the facade argument is not used.
     */
    @Override
    public void onAppStateChanged(AppFacade facade, boolean newState) {
        if(newState){
            start();
        }else{
            stop();
        }
    }

    public void start() {
        init(SmartCompanionApplication.getAppContext());
        initStores();
    }

    public void stop() {
        stopGps();
    }

    /**
     * Can be called repeatedly. The heavy setup is guarded by gpsManager being null, so only the
     * first call builds it, but every call posts the main-thread GPS check.
     */
    public void init(Context context) {
        long startTime = System.currentTimeMillis();

        if (gpsManager == null) {
            final LocationSystem locationSystem = LocationSystem.getOrCreateInstance(context);
            gpsManager = new GpsManager(context, locationSystem);

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memClass = activityManager.getMemoryClass();
            // Reserves a tenth of the memory class for street views. With a memory class of 256
            // this is 25.6, which is logged as 25, and the cache gets (int)(25.6 * 1048576) =
            // 26843545 bytes.
            double memSizeMb = memClass * 0.1d;
            AppLog.logDebugWithTag(TAG, "reserving ~" + (int) memSizeMb + "MB of memory to street views");
            BitmapCache.init((int) (memSizeMb * 1024 * 1024));

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            computeTileSize(displayMetrics);
        }

        // This runs later on the main thread, so GPS setup may still be pending when init returns,
        // and the logged duration covers only the synchronous part.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GpsManager.createExternalDirs();
                // Setup happens only while the GuideMe app is active and the manager still reports
                // not ready, so a repeated init does not reinitialize a running manager.
                if (SmartCompanionApplication.getAppsHolder().findApp(Integer.valueOf(AppIds.GUIDE_ME), false).isActive()
                        && gpsManager.isNotReady()) {
                    AppLog.logInfo(TAG, "## GPS MANAGER: INIT ##");
                    gpsListener = new PoiTextLogger();
                    gpsManager.initialize(context, gpsListener);
                    gpsManager.getGuideMeState().changeStatus(GuideMeState.Status.NEED_FIX, false);
                }
            }
        });

        long duration = System.currentTimeMillis() - startTime;
        AppLog.logInfo(TAG, "GuideMe initialized in " + duration + "ms");
    }

    /**
     * Dereferences the GpsManager that init creates, so start must have run first.
     */
    private void stopGps() {
        // The listener is shut down right away on the calling thread, while the monitors and the
        // manager are stopped later on the main thread.
        final PoiTextLogger listener = getGpsManager().getLocationListener();
        if (listener != null) {
            listener.shutdown();
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (gpsManager.getLostGpsMonitor() != null) {
                    gpsManager.getLostGpsMonitor().unregister();
                }
                gpsManager.setLocationMonitoring(false, true);

                gpsManager.setPoiMonitoring(false, true, SettingsManager.getInstance().getRepository().getLocationMonitoringSettings());
                gpsManager.shutdown();

            }
        });

    }


    public GpsManager getGpsManager() {
        return gpsManager;
    }

    // Derives the tile sizes from the screen height in dp
    private static void computeTileSize(DisplayMetrics dm) {
        // Screen height in dp, multiplying by 160 before dividing by densityDpi. For
        // example, 1920 px at 480 dpi gives 1920 * 160 / 480 = 640, so tileSize is 341 and maxTileSize is
        // 682.
        int sw = dm.heightPixels * 160 / dm.densityDpi;

        tileSize = (int) (sw / 1.875);
        maxTileSize = tileSize * 2;
    }

    public static int getMaxTileSize() {
        return maxTileSize;
    }

    public static int getTileSize() {
        return tileSize;
    }

    /**
     * Returns null when GPS has not been set up or has no state yet.
     */
    public LocationFhp getLocation() {
        GpsManager gpsManager = getGpsManager();
        if (gpsManager != null) {
            GuideMeState gpsState = gpsManager.getGuideMeState();
            if (gpsState != null) {
                return gpsState.getCurrentLocation();
            }
        }

        return null;
    }

    /**
     * Returns null, with a debug log, until init has created the GpsManager.
     */
    public POIHelper getPoiHelper() {
        if (getGpsManager() != null) {
            return getGpsManager().getPoiHelper();
        } else {
            Log.d(TAG, "getPoiHelper: ---> GPS manager null");
        }
        return null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public LocationRepository getPoiStore() {
        return poiStore;
    }

    public ModelFactory getGuideStore() {
        return guideStore;
    }

    /**
     * Each store is created once and then kept; the POI store uses the shared Couch connection.
     */
    private void initStores() {
        if (poiStore == null) {
            poiStore = new GuideMeCouchRepository(CouchManager.getInstance().getConnection());
        }

        if (guideStore == null) {
            guideStore = new CouchModelFactory();
        }
    }

    public enum ModeOfTravel {WALKING, BIKING}
}
