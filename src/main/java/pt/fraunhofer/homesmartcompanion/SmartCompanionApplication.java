/*
 * Starts the app in stages each time the process is created. onCreate sets up logging,
 * preferences, the app registry, project properties and the error reporter. It then either
 * continues into initAfterPermissions or stops the background services when a permission is
 * missing. initAfterPermissions opens the database connection and settings, then initServices
 * hands repositories built on that connection to singleton managers, starts services, sync and the
 * launcher, and finally releases initLatch. Static fields filled during these steps are read by
 * later steps and by other code, so their readers depend on this order. Static helpers at the end
 * switch the home screen and check whether this app is the default launcher.
 */
package pt.fraunhofer.homesmartcompanion;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;

import com.couchbase.lite.router.URLStreamHandlerFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

import pt.fraunhofer.agenda.AgendaDependencies;
import pt.fraunhofer.agenda.AgendaFacadeImpl;
import pt.fraunhofer.agenda.AgendaReminderFactory;
import pt.fraunhofer.agenda.CalendarSettingsStore;
import pt.fraunhofer.agenda.domain.CursorAppointmentStore;
import pt.fraunhofer.agenda.domain.service.CalendarEventNotificationService;
import pt.fraunhofer.camera.CouchImageDownloader;
import pt.fraunhofer.camera.GallerySyncManager;
import pt.fraunhofer.camera.ImageCache;
import pt.fraunhofer.components.locationlib.location.geofences.manager.GeofenceService;
import pt.fraunhofer.golivewear.LiveWearManager;
import pt.fraunhofer.guide_me.GuideMeFacade;
import pt.fraunhofer.homesmartcompanion.alert.AlertManager;
import pt.fraunhofer.homesmartcompanion.apps.AppRegistry;
import pt.fraunhofer.homesmartcompanion.apps.billing.PurchaseManager;
import pt.fraunhofer.homesmartcompanion.apps.bundle.SkuItem;
import pt.fraunhofer.homesmartcompanion.couch.CouchManager;
import pt.fraunhofer.homesmartcompanion.couch.SyncService;
import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;
import pt.fraunhofer.homesmartcompanion.couch.migrations.MigrationRunner;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchAlertFactory;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchAlertRepository;
import pt.fraunhofer.homesmartcompanion.couch.pojo.device.DeviceInfoManager;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionChangeRepository;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.homesmartcompanion.couch.questionnaires.QuestionnaireRepository;
import pt.fraunhofer.homesmartcompanion.couch.settings.CouchSettingsRepository;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.CallCenterProvider;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherManager;
import pt.fraunhofer.homesmartcompanion.recovery.FakeHomeActivity;
import pt.fraunhofer.homesmartcompanion.reporting.CrashlyticsReporter;
import pt.fraunhofer.homesmartcompanion.reporting.ErrorReporter;
import pt.fraunhofer.homesmartcompanion.security.LicenseChecker;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.callcenter.CallCenterManager;
import pt.fraunhofer.homesmartcompanion.subscription.SubscriptionManager;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.homesmartcompanion.util.LicenseBlockerConfig;
import pt.fraunhofer.homesmartcompanion.util.ProjectProperties;
import pt.fraunhofer.homesmartcompanion.util.SoundVibrationUtils;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.license_manager.blocker.BlockingManager;
import pt.fraunhofer.license_manager.model.ActiveLicense;
import pt.fraunhofer.medication.MedicationHostImpl;
import pt.fraunhofer.medication.MedicationRegistry;
import pt.fraunhofer.medication.domain.calendar.CalendarMedicationRepository;
import pt.fraunhofer.messages.data.ContactEntry;
import pt.fraunhofer.messages.data.Conversation;
import pt.fraunhofer.messages.sms.SmsSender;
import pt.fraunhofer.mover.MoverManager;
import pt.fraunhofer.omron.BloodPressureRepository;
import pt.fraunhofer.omron.HealthAppBridge;
import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.omron.WeightRepository;
import pt.fraunhofer.omron.domain.SharedPrefsAddressStore;
import pt.fraunhofer.questionnaires.QuestionnaireController;
import pt.fraunhofer.questionnaires.QuestionnaireFacade;
import pt.fraunhofer.questionnaires.QuestionnaireNotifier;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;
import pt.fraunhofer.store.BillingStore;

/**
 * Turns on ACRA crash reports, sent as JSON with HTTP PUT and basic authentication.
 */
@ReportsCrashes(httpMethod = HttpSender.Method.PUT, reportType = HttpSender.Type.JSON, formUriBasicAuthLogin = "reporter", formUriBasicAuthPassword = "reporter")
public class SmartCompanionApplication extends MultiDexApplication {
    /**
     * Used as the tag for every log call in this class.
     */
    private static final String TAG = SmartCompanionApplication.class.getSimpleName();

    /* Allows registering couchbase protocol urls to Android's UrlConnection */
    static {
        // Runs once when the class loads, before onCreate, so couchbase protocol URLs can be
        // opened before any database work starts.
        URLStreamHandlerFactory.registerSelfIgnoreError();
    }

    /**
     * Set in onCreate after super.onCreate and onPreInit; getInstance returns null before that,
     * and getAppContext cannot be used until then.
     */
    private static SmartCompanionApplication instance;
    /**
     * Replaced with a new AppRegistry on every onCreate; initAppsManager hands it to
     * PurchaseManager through getAppsHolder.
     */
    private static AppRegistry appsHolder;
    /**
     * Public and static, null until initPreferences runs; read here and by SharedPrefsAddressStore
     * in initModules.
     */
    public static SharedPreferences preferences;
    /**
     * Kept across calls so initImageLoader builds the configuration only once per process.
     */
    private static ImageLoaderConfiguration imageLoaderConfig;

    /**
     * Created and given the user in onCreate, but initialize runs only in initServices, so it is
     * not initialized while permissions or agreements are pending.
     */
    public static ErrorReporter errorReporter;
    /**
     * Assigned in initModules through initCaregivers, so it stays null until initServices or
     * updateApps reaches that step, and each of those runs replaces it.
     */
    public static CaregiversManager caregivers;

    /*
    Services
     */
    public static final SmsSender smsSender = new SmsSender();
    /**
     * Both message services are built when the class loads; their init calls run later, in
     * initMessages.
     */
    public static final EmailManager emailManager = new EmailManager();


    /*
    Utils
     */
    public static final CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Created in initAppsManager during initServices; updateApps and getAppsManager depend on it
     * having been set.
     */
    private PurchaseManager appsManager;

    /**
     * Returns null if called before onCreate has assigned instance.
     */
    public static synchronized SmartCompanionApplication getInstance() {
        return instance;
    }

    /**
     * Precondition: onCreate must already have set instance.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static AppRegistry getAppsHolder() {
        return appsHolder;
    }

    @Override
    public void onCreate() {
        AppLog.logDebugWithTag(TAG, "Application onCreate");
        super.onCreate();
        onPreInit();
        // Assigned before any step below that calls getAppContext, such as stopServices and
        // initImageLoader.
        instance = this;

        // Initialize basic application components
        initLogging();
        // preferences is a static field read by saveLastRunVersionCode, handleFirstLaunch,
        // initModules and isDefaultLauncher; it stays null until this runs.
        initPreferences();
        // Must precede initServices, because initAppsManager passes this registry to
        // PurchaseManager.
        initAppsHolder();
        initUtils();
        // Only builds the reporter and sets its user; initialize waits until initServices.
        initErrorReporter();

        // With any permission missing, no database connection is opened and no service is started.
        // The remaining startup sits in the public initAfterPermissions, so it does not have to
        // run from onCreate.
        if (!PermissionsActivity.hasAnyMissingPermission(this)) {
            AppLog.logDebugWithTag(TAG, "All permissions granted. Initializing app!");

            initAfterPermissions();
        } else {
            AppLog.logDebugWithTag(TAG, "Some permissions missing. Stopping main services.");
            // Stops all five background services, so none of them keeps running without the needed
            // permissions.
            stopServices();
        }

        AppLog.logDebugWithTag(TAG, "onCreate finished");
    }

    /**
     * Connection and settings come first because CouchSettingsRepository is built on the live
     * connection. If agreements are still unaccepted, the database and settings stay started but
     * services are stopped.
     */
    public void initAfterPermissions() {
        /* Start DB connection and required settings to run */
        CouchManager.getInstance().start();
        // Settings are registered here, before agreements are checked, so SettingsManager has a
        // repository even when initServices is skipped.
        initSettings(CouchManager.getInstance().getConnection());

        if (!PermissionsActivity.hasUnacceptedAgreements()) {
            initServices();
        } else {
            stopServices();
        }
    }

    public void initServices() {
        // errorReporter is assigned in initErrorReporter during onCreate, so initServices must
        // not run before onCreate has reached that step.
        errorReporter.initialize(this);
        // Reads getAppContext, so instance must already be set, which onCreate has done.
        initImageLoader();
        // Deletes old database files only on installs detected as older than the version checked
        // inside clearPreferences.
        clearPreferences(getApplicationContext());


        /* validate license on startup */
        LicenseChecker.getInstance().validate();

        initAppsManager();

        // The same connection is shared by the subscription, alert and call-center repositories
        // below.
        DatabaseOperations db = CouchManager.getInstance().getConnection();

        //start GLP if so
        LauncherHelper.toggleLauncher(getApplicationContext());

        // Sync starts here, before the subscription, alert and call-center repositories are
        // registered.
        CouchManager.getInstance().startSync();

        // Only fetches the singleton, so its lazy construction happens at this point in startup.
        DeviceInfoManager.getInstance();

        initSubscriptions(db);
        initAlerts(db);
        initCallCenter(db);

        appsManager.setLauncher(LauncherManager.getInstance());
        initMessages();
        initModules();

        startStateService();
        // When the blocker reports blocked, no launcher activity is started and the first-launch
        // flag is not written.
        if (!BlockingManager.getBlocker().isBlocked()) {
            handleFirstLaunch();
        }
        // Both handleFirstLaunch and runMigrations run before saveLastRunVersionCode records the
        // current version code near the end of startup.
        runMigrations();

        //start Calendar notifier service
        startCalendarService();

        //start notification service
        startNotificationsService();

        // Initialize Account for contacts and agenda sync.
        setupSync();

        // Records when runtime initialization reached this point, after every service above has
        // been started.
        DeviceInfo.saveRuntimeInitTimestamp();

        // Writes the current version code under DeviceInfo.lastRunVersionCodeKey with apply, so
        // the write finishes asynchronously.
        saveLastRunVersionCode();

        // finishInit currently has an empty body.
        finishInit();

        SoundVibrationUtils.installRingtones(SmartCompanionApplication.getAppContext());
        // After the channel is created, initLatch is counted down. Threads waiting on it resume
        // only once every step above has returned; if any step throws, the latch stays at one.
        NotificationHelper.createNotificationChannel(this);

        /* Signal that initialization finished */
        initLatch.countDown();
        AppLog.logDebugWithTag(TAG, "onCreate finished");
    }

    /**
     * Repeats part of initServices for a new SKU list: refreshes billing info, re-registers the
     * settings repository, restarts sync, alerts and modules, and starts the state service again.
     * appsManager must be non-null, which means initServices has already run.
     */
    public void updateApps(List<SkuItem> list) {
        appsManager.initBillingInfo(list);
        DatabaseOperations db = CouchManager.getInstance().getConnection();

        initSettings(db);
        CouchManager.getInstance().startSync();

        DeviceInfoManager.getInstance();

        initAlerts(db);
        // Running initModules again also rebuilds caregivers and re-initializes every module
        // registry with fresh repositories.
        initModules();

        Context context = getApplicationContext();

        // Same start as startStateService, written inline.
        ContextCompat.startForegroundService(context, new Intent(context, StateService.class));
    }

    public PurchaseManager getAppsManager() {
        return appsManager;
    }

    /**
     * With subscription features present, billing comes from BillingStore. Otherwise billing info
     * is seeded with a single SKU made from the active license's subscription type.
     */
    private void initAppsManager() {
        appsManager = new PurchaseManager(getAppsHolder());

        if (SubscriptionDefaults.SubscriptionFeatures.getFeatures() != null) {

            //start billing store
            appsManager.setStore(new BillingStore(this));

        } else {

            // singletonList gives an immutable one-element list, for example one SKU for the
            // current subscription type.
            appsManager.initBillingInfo(Collections.singletonList(PurchaseManager.createSku(ActiveLicense.getInstance().getSubscriptionType())));

        }
    }

    /**
     * Init the settings manager
     *
     * @param db validated CouchManager connection
     */
    private void initSettings(DatabaseOperations db) {
        // Replaces any repository registered earlier, so calling this from both
        // initAfterPermissions and updateApps leaves the latest one in place.
        CouchSettingsRepository couchSettings = new CouchSettingsRepository(this, db);

        SettingsManager.getInstance().setRepository(couchSettings);
    }

    private void initSubscriptions(DatabaseOperations db) {
        SubscriptionChangeRepository repository = new SubscriptionChangeRepository(db);

        // The second argument is true outside the test environment and false inside it.
        SubscriptionManager.getInstance().init(repository, !DeviceInfo.isTestEnvironment());
    }

    private void initAlerts(DatabaseOperations db) {
        CouchAlertRepository repository = new CouchAlertRepository(db);
        CouchAlertFactory modelFactory = new CouchAlertFactory();

        // AlertManager needs this init before setupSync, which may use its model factory when no
        // account is found.
        AlertManager.getInstance().init(repository, modelFactory);
    }

    private void initCallCenter(DatabaseOperations db) {
        CallCenterProvider repository = new CallCenterProvider(db);

        // Gives CallCenterManager a provider backed by the shared database connection.
        CallCenterManager.getInstance().setRepository(repository);
    }

    private void initMessages() {
        // Both senders were constructed when the class loaded; only their init runs here.
        smsSender.init();
        emailManager.init();
    }

    private void initModules() {
        // One connection is fetched and shared by the weight, blood-pressure and questionnaire
        // repositories below.
        DatabaseOperations db = CouchManager.getInstance().getConnection();

        LiveWearManager.getInstance().start();

        // Started after LiveWearManager and before the caregivers handler and module registries
        // are set up.
        CouchManager.getInstance().startServerMessages();

        // Start caregivers information handler
        initCaregivers();

        //start guide me repository and classes
        GuideMeFacade.getInstance().start();

        GallerySyncManager.getInstance().initGallery();

        // Prepares contact and conversation data before the module integrations below.
        initMessageData();

        // Omron SDK Facade main class
        WeightRepository weightRepository = new WeightRepository(db);
        BloodPressureRepository bpRepository = new BloodPressureRepository(db);
        // SharedPrefsAddressStore is given the static preferences, so initPreferences must already
        // have run.
        OmronRegistry.getInstance().initialize(new SharedPrefsAddressStore(preferences), bpRepository, weightRepository, new HealthAppBridge(), this);

        QuestionnaireRepository repository = new QuestionnaireRepository(db);
        // Uses its own repository on the shared connection, plus a facade and a notifier.
        QuestionnaireController.getInstance().initialize(repository, new QuestionnaireFacade(), new QuestionnaireNotifier());

        // Mover integration. Start to monitor events from it
        MoverManager.getInstance().startMonitoring();

        // Agenda integration
        AgendaDependencies.getInstance().setDependencies(new CalendarSettingsStore(), new AgendaFacadeImpl(), new CursorAppointmentStore(this), new AgendaReminderFactory());

        // Medication integration
        MedicationRegistry.getInstance().initialize(new MedicationHostImpl(), new CalendarMedicationRepository(this, false));
    }

    /**
     * ContextCompat starts a foreground service on Android O and later and a plain service before
     * that; on O and later the service must then go into the foreground itself.
     */
    private void startStateService() {
        Context context = getApplicationContext();

        ContextCompat.startForegroundService(context, new Intent(context, StateService.class));
    }

    private void initMessageData() {
        // Both message data classes are initialized with this Application as their context.
        ContactEntry.initialize(this);
        Conversation.initialize(this);

    }

    private void initCaregivers() {
        // Each call makes a new manager, dropping any previous instance held in the static field.
        caregivers = new CaregiversManager();
    }

    private void initImageLoader() {
        Context context = getAppContext();
        long start = System.currentTimeMillis();

        // The configuration is built only on the first call and reused after that.
        if (imageLoaderConfig == null) {
            AppLog.logInfo(TAG, "AVAILABLE MEMORY: " + Runtime.getRuntime().maxMemory());

            // Four loader threads at priority 10, Java's highest thread priority, with FIFO task
            // order and only one size per image kept in memory. Images are fetched through
            // CouchImageDownloader and decoded by ImageCache.
            imageLoaderConfig = new ImageLoaderConfiguration.Builder(context).threadPoolSize(4).threadPriority(10)
                    .denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.FIFO)
                    .imageDownloader(new CouchImageDownloader(context))
                    .imageDecoder(new ImageCache(false))
                    .build();
        }

        // Guards against a second init when initServices runs again in the same process.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(imageLoaderConfig);
        }

        // Logs elapsed milliseconds; for example, a start at 1000 and an end at 1042 logs 42.
        AppLog.logDebugWithTag(TAG, "Runtime duration: initImageLoader=" + (System.currentTimeMillis() - start));
    }

    /**
     * Enables periodic contacts and calendar sync for the Google account.
     */
    private void setupSync() {
        // Turns on the global auto-sync switch for all accounts, even when no Google account is
        // found below.
        ContentResolver.setMasterSyncAutomatically(true);

        Account account = GoogleAuthHelper.getGoogleAccount(getApplicationContext());

        if (account != null) {
            Bundle bundle = new Bundle();
            long TIME_IN_SECONDS = 3600;
            // The period is given in seconds, so 3600 means contacts and calendar each sync every
            // hour.
            ContentResolver.addPeriodicSync(account, ContactsContract.AUTHORITY, bundle, TIME_IN_SECONDS);
            ContentResolver.addPeriodicSync(account, CalendarContract.AUTHORITY, new Bundle(), TIME_IN_SECONDS);
        } else {
            // With no account, no sync is scheduled and an error alert is saved asynchronously
            // instead; AlertManager must already be initialized, which initAlerts does earlier in
            // initServices.
            AlertManager.getInstance().getModelFactory().createFromError(null, "App initiated without a google account configured!").saveAsync();
        }
    }


    // Settings Initialization

    /**
     * Disables every log level.
     */
    private void initLogging() {
        // Runs first in onCreate; the "Application onCreate" log call before it happens while the
        // previous flag values still apply.
        AppLog.setVerboseEnabled(false);
        AppLog.setDebugEnabled(false);
        AppLog.setInfoEnabled(false);
        AppLog.setWarnEnabled(false);
        AppLog.setErrorEnabled(false);
        AppLog.setWtfEnabled(false);
    }

    private void initErrorReporter() {
        errorReporter = new CrashlyticsReporter();
        // The reporter gets the Application as its user source right away, even though initialize
        // is deferred.
        errorReporter.setUser(this);
    }

    private void initUtils() {
        // Loads project properties before the error reporter or any service is set up.
        ProjectProperties.load(this);
    }

    private void initPreferences() {
        // Uses the default shared preferences file of the app context.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    private void saveLastRunVersionCode() {
        preferences.edit().putInt(DeviceInfo.lastRunVersionCodeKey, DeviceInfo.getVersionCode(getApplicationContext())).apply();
    }

    private void initAppsHolder() {
        // A new registry is made on every onCreate.
        appsHolder = new AppRegistry();
    }

    private void startCalendarService() {
        // Started as a plain background service, not a foreground one.
        startService(new Intent(this, CalendarEventNotificationService.class));
    }

    private void startNotificationsService() {
        // Notification access is only checked on API 18 and later; on older versions nothing
        // starts and nothing is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (NotificationAccessHelper.hasNotificationAccess(getApplicationContext())) {
                startService(new Intent(this, NotificationsService.class));
            } else {
                AppLog.logWarnWithTag(TAG, "Notification service did not start due to permission missing...");
            }
        }
    }

    private void handleFirstLaunch() {
        // In a test environment neither the flag nor the launcher activity is touched.
        if (!DeviceInfo.isTestEnvironment()) {
            Context context = getApplicationContext();
            if (DeviceInfo.isNewerThanLastRunLogged(context)) {
                AppLog.logInfo(TAG, "> First launch since update...starting launcher and showing success dialog");
                // Sets the flag to true; nothing in this class clears it again.
                preferences.edit().putBoolean("PREF_FLAG_FIRST_LAUNCH", true).apply();
            }

            // The activity class comes from LicenseBlockerConfig. FLAG_ACTIVITY_NEW_TASK is
            // required to start an activity from the Application context.
            if (SettingsManager.getInstance().getRepository().getLauncherAppearanceSettings().isGlpLauncher()) {
                Class<?> launcher = new LicenseBlockerConfig().getLauncherActivity(this);
                Intent launcherIntent = new Intent(getApplicationContext(), launcher);
                launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(launcherIntent);

            }
        }
    }


    private void runMigrations() {
        final Context context = getApplicationContext();

        // Migrations run only when the version code is newer than the stored last-run one.
        if (DeviceInfo.isNewerThanLastRunStored(context)) {
            MigrationRunner.getInstance().runMigrations();
        }
    }

    // Main initialization and termination methods


    private void onPreInit() {
    }

    /**
     * Currently empty; called from initServices just before ringtones and the notification channel
     * are set up.
     */
    private void finishInit() {
    }

    /**
     * Resets the DEFAULT home selector and sends an intent calling the HOME app.
     */
    public static void callSelectHomeIntent(Context ctx) {
        AppLog.logDebugWithTag(TAG, "callSelectHomeIntent");

        // Only delegates, so this is also a no-op unless isGlpLauncher holds.
        sendHomeIntent(ctx);
    }

    /**
     * Enables the FakeHome, sends a HOME intent so that the launchers are offered for selection, then resets the FakeHome to its default state.
     */
    public static void sendHomeIntent(Context ctx) {
        // Returns without any change unless isGlpLauncher holds.
        if (!LauncherHelper.isGlpLauncher()) {
            return;
        }

        PackageManager pm = ctx.getPackageManager();
        // Enabling FakeHomeActivity adds a second home component. The HOME intent that follows
        // then finds more than one home and offers them for selection.
        pm.setComponentEnabledSetting(new ComponentName(ctx, FakeHomeActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        try {
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_HOME);
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_ONE_SHOT, so the PendingIntent can be sent only once.
            PendingIntent.getActivity(ctx, 0, launcherIntent, PendingIntent.FLAG_ONE_SHOT).send();
        } catch (IllegalArgumentException e) {
            AppLog.logErrorWithTag(TAG, "IllegalArgumentException: Could not call home intent.");
            e.printStackTrace();
        } catch (PendingIntent.CanceledException e) {
            AppLog.logErrorWithTag(TAG, "PendingIntent.CancelerException");
            e.printStackTrace();
        }

        // The reset to the default state runs whether the send succeeded or one of the two caught
        // exceptions was thrown.
        pm.setComponentEnabledSetting(new ComponentName(ctx, FakeHomeActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    /**
     * Check if the app is a home/launcher
     */
    public static boolean isDefaultLauncher(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);

        // MATCH_DEFAULT_ONLY limits the match to activities that accept the default category.
        ResolveInfo resolveInfo = pm.resolveActivity(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            // If nothing resolves, the method returns true without writing the preference.
            return true;
        }

        // True only when the resolved home activity's package equals this app's package.
        boolean isDefaultLauncher = resolveInfo.activityInfo.packageName.equals(context.getApplicationInfo().packageName);

        try {
            // Any exception is caught here, including a NullPointerException if preferences is
            // still null; the computed result is returned either way.
            preferences.edit().putBoolean("isDefaultLauncher", isDefaultLauncher).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDefaultLauncher;
    }


    /**
     * Helper method to stop all services
     */
    public void stopServices() {
        // Each stop goes through getAppContext, so instance must already be set.
        stopService(new Intent(getAppContext(), StateService.class));
        stopService(new Intent(getAppContext(), SyncService.class));
        stopService(new Intent(getAppContext(), CalendarEventNotificationService.class));
        stopService(new Intent(getAppContext(), GeofenceService.class));
        stopService(new Intent(getAppContext(), NotificationsService.class));
    }

    /**
     * Helper method to clear preferences on older versions of the app
     *
     * @param context context
     */
    public static void clearPreferences(final Context context) {
        if (DeviceInfo.isBeforeVersion3020000(context)) {
            AppLog.logDebugWithTag(TAG, "ClearPrefs needed");

            // The filter keeps entries in the files directory whose absolute path contains
            // "cblite".
            for (File file : context.getFilesDir().listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    return file.getAbsolutePath().contains("cblite");
                }
            })) {
                // File.delete removes files and empty directories only; any failure is logged as
                // result false.
                boolean result = file.delete();
                AppLog.logDebugWithTag(TAG, "clearPreferences deleted file: " + file.getAbsolutePath() + " with result " + result);

            }
        }
    }
}
