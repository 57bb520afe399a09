package pt.fraunhofer.homesmartcompanion.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import pt.fraunhofer.golivewear.LiveWearManager;
import pt.fraunhofer.homesmartcompanion.NotificationAccessHelper;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppRegistry;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.ContactAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.ExternalAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.FallRiskAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.GlwAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.facades.OmronBpAppFacade;
import pt.fraunhofer.homesmartcompanion.couch.pojo.apps.AppEntry;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILauncherSettings;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.LauncherUtils;
import pt.fraunhofer.messages.data.Conversation;
import pt.fraunhofer.omron.OmronRegistry;
import pt.fraunhofer.other_apps.ContactCallActivity;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Singleton class responsible to manage future and existing launcher apps
 */
public class LauncherManager {

    private static final String LOG_TAG = "a";

    private ILauncherSettings settings;

    private final DatabaseObserver storageListener = new DatabaseObserver() {
        @Override
        public void onLoadingChanged(boolean loading) {
            // Indexes are updated before saving so the stored map matches the rebuilt buttons. The
            // conversation refresh runs whether or not anything was repaired.
            boolean repaired = repairLauncherState();
            if (repaired) {
                AppLog.logWarnWithTag(LOG_TAG, "The array received from the backend was corrupted. Updating and " +
                                        "saving back to a valid launcher state");
                updateLauncherIndexes();
                settings.saveAsync();
            }

            Conversation.refresh(SmartCompanionApplication.getAppContext());
        }

        @Override
        public boolean isLoading() {
            // This observer never reports itself as loading.
            return false;
        }
    };

    private final BroadcastReceiver localeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.logDebugWithTag(LOG_TAG, "Device locale was changed: updating launcher apps' label");
            // The repair rebuilds the app facades and buttons, which refreshes their labels. Its
            // return value is ignored here.
            repairLauncherState();
        }
    };

    private final Context context;

    private static class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, and JVM class
         * initialisation makes creation happen once even across threads.
         */
        private final static LauncherManager INSTANCE = new LauncherManager();
    }

    public static LauncherManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private LauncherManager() {
        // The context must be set first because registerLocaleReceiver uses it. Settings must be
        // loaded before an observer can be registered on them.
        context = SmartCompanionApplication.getAppContext();
        registerLocaleReceiver();
        loadSettings();
        settings.registerObserver(storageListener);
        AppLog.logDebugWithTag(LOG_TAG, "LauncherManager created");
    }

    private void loadSettings() {
        final SettingsManager settingsManager = SettingsManager.getInstance();
        settings = settingsManager.getRepository().getLauncherSettings();

        // on revision 1 the map is populated with both internal and external apps,
        // otherwise the saved launcher state is repaired
        final int revisionNumber = settings.getRevisionNumber();
        // On revision 1 the map is rebuilt from the defaults. The buttons are set before
        // updateLauncherIndexes, which reads them.
        if (revisionNumber == 1) {
            populateDefaultApps();

            refreshAppsList();
            updateLauncherIndexes();
        } else {
            repairLauncherState();
        }
    }

    /**
     * Reset App list to the default (internal and external) apps
     */
    public synchronized void populateDefaultApps() {
        final List<AppFacade> sortedApps = LauncherUtils.getSortedApps();

        // pre-populate the map with known applications
        settings.clearAppsMap();
        for (final AppFacade appMetadata : sortedApps) {
            // An index of -1 marks an entry that is in the map but not on the launcher.
            final AppEntry appEntry = new AppEntry(context, appMetadata, -1);
            putAppEntry(appEntry, false);
        }

        // add external apps, except this app itself
        for (final ExternalAppFacade externalApp : getExternalApps(context, true)) {
            final AppEntry appEntry = new AppEntry(context, externalApp, -1);
            putAppEntry(appEntry, false);
        }
    }

    /**
     * Sets the launcher apps to the sorted default apps
     */
    public synchronized void refreshAppsList() {
        final List<AppFacade> sortedApps = LauncherUtils.getSortedApps();

        // final rebuilt launcher order
        final List<AppFacade> launcherApps = new ArrayList<>(sortedApps.size());
        // The buttons get their own copy of the sorted list.
        launcherApps.addAll(sortedApps);

        setLauncherApps(launcherApps);
    }

    /**
     * Update the index of each app to match the one on the current LAUNCHER configuration
     */
    public void updateLauncherIndexes() {
        final Map<String, AppEntry> appsMap = settings.getAppsMap();
        // This reads the current buttons, so it must run after setLauncherApps for the indexes to
        // match the new order.
        final List<LauncherButton> buttons = LauncherButtonsManager.getInstance().getButtons();

        final int appsCount = buttons.size();

        // clear launcher indexes from existing entries in the map
        for (String appName : appsMap.keySet()) {
            final AppEntry app = appsMap.get(appName);
            app.setLauncherIndex(-1);
        }

        for (int index = 0; index < appsCount; index++) {
            final AppFacade appFacade = buttons.get(index).getAppFacade();

            // get the entry associated to the current app:
            // shortcuts are keyed by their name, other apps by their package
            final String key = appFacade.isShortcut() ? appFacade.getUniqueKey() : appFacade.getPackageName();
            final AppEntry appEntry = appsMap.get(key);
            if (appEntry != null) {
                appEntry.setLauncherIndex(index);
                appEntry.setName(appFacade.getLabel(context));
            } else {
                AppLog.logWarnWithTag(LOG_TAG, "App: " + appFacade.getLabel(context) + " not found in appsMap..adding it");
                // The new entry is added without saving and keeps index -1. Callers that need it
                // persisted must save afterwards.
                putAppEntry(new AppEntry(context, appFacade, -1), false);
            }
        }
    }

    /**
     * Handles a package event (install, update, removal, enable or disable).
     *
     * @param intent the complete package intent
     */
    public void onPackageEvent(final Intent intent) {

        AppLog.logDebugWithTag(LOG_TAG, "onAppInstalledOrUninstalled");
        final String action = intent.getAction();
        final Uri data = intent.getData();
        // A missing data URI yields an empty package name, not null.
        final String packageName = data != null ? data.getEncodedSchemeSpecificPart() : "";

        if (action == null || packageName == null) {
            AppLog.logDebugWithTag(LOG_TAG, "Intent action or package are null!");
            return;
        }

        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                addAppByPackage(packageName, true);
                AppLog.logVerbose(LOG_TAG, "App installed/updated: " + packageName);
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                // ignore removals that are part of an update
                boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (!isReplacing) {
                    removeApp(packageName, true);
                    AppLog.logVerbose(LOG_TAG, "App removed: " + packageName);
                }
                break;
            case Intent.ACTION_PACKAGE_CHANGED:
                // only react when the whole package changed, then check if it's enabled or disabled
                final String[] changedComponents = intent.getStringArrayExtra((Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST));
                // The package name itself appears in the changed-component list only when the
                // whole package changed state. Changes to single components are ignored.
                final boolean isComponentChanged = AndroidUtils.ArrayUtils.containsElement(changedComponents, packageName);
                if (isComponentChanged) {
                    try {
                        // getApplicationInfo throws NameNotFoundException when the package is no
                        // longer installed.
                        if (context.getPackageManager().getApplicationInfo(packageName, 0).enabled) {
                            addAppByPackage(packageName, true);
                            AppLog.logVerbose(LOG_TAG, "App enabled: " + packageName);
                        } else {
                            removeApp(packageName, true);
                            AppLog.logVerbose(LOG_TAG, "App disabled: " + packageName);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        AppLog.logWarnWithTag(LOG_TAG, "Could not find info for package: " + packageName);
                        e.printStackTrace();
                    }
                }
                break;
            default:
                AppLog.logWarnWithTag(LOG_TAG, "Received unexpected event: " + action + "...ignored");
        }
    }

    /**
     * Remove app with the specified package name from the managed apps running at the time this
     * method is called. The list will be regenerated on the next
     * LauncherManager#repairLauncherState() if the app is still found in the OS.
     *
     * @param packageName the package name to delete
     */
    private synchronized void removeApp(final String packageName, final boolean commitChange) {
        settings.getAppsMap().remove(packageName);

        // clear it from the launcher buttons
        LauncherButtonsManager.getInstance().removeExternalApp(packageName);

        if (commitChange)
            settings.saveAsync();
    }

    /**
     * Adds or replaces the entry of an external app in the apps map. It doesn't modify the
     * current active launcher list (use #repairLauncherState() for that).
     *
     * @param packageName the package of the newly installed app to add
     */
    private synchronized void addAppByPackage(final String packageName, final boolean commitChange) {

        if (packageName == null) {
            throw new IllegalArgumentException("Package name can't be null");
        }

        // A package that cannot be wrapped as an external app leaves the map unchanged.
        final AppFacade app = AppRegistry.createExternalApp(context, packageName);
        if (app == null) return;

        // check if app belongs to launcher
        final int launcherIndex = LauncherUtils.indexInLauncher(app);
        final AppEntry appEntry = new AppEntry(context, app, launcherIndex);

        final Map<String, AppEntry> appsMap = settings.getAppsMap();
        // The entry is keyed by package name and replaces any earlier entry for that package.
        appsMap.put(packageName, appEntry);

        if (commitChange)
            settings.saveAsync();
    }

    public synchronized void replaceApp(final AppFacade app, final boolean commit) {

        if (app == null)
            return;

        // clear the app's launcher index and remove its launcher button
        final String packageName = app.isShortcut() ? app.getUniqueKey() : app.getPackageName();
        // The entry stays in the map with index -1, and only the button is removed.
        clearAppIndex(packageName);
        LauncherButtonsManager.getInstance().removeApp(app);
        if (commit)
            settings.saveAsync();
    }

    /**
     * Sets the App index associated to the provided packageName to -1, marking the app
     * as not part of the launcher while keeping its entry in the map.
     *
     * @param packageName the key that defines the entry in the package map
     */
    private void clearAppIndex(final String packageName) {
        final AppEntry app = settings.getAppsMap().get(packageName);
        if (app != null) app.setLauncherIndex(-1);
    }


    /**
     * Repairs the current launcher buttons from the saved apps map: removes unsupported,
     * unknown and not purchased apps, detects duplicate indexes and adds missing default apps.
     *
     * @return true only if the launcher was corrupted and something was repaired
     */
    public boolean repairLauncherState() {
        final Context context = SmartCompanionApplication.getAppContext();

        // apps that have a launcher index
        final List<AppEntry> savedApps = new ArrayList<>();

        // drop the apps not supported on this device
        final List<AppEntry> appEntries = new ArrayList<>(settings.getAppsMap().values());
        // Only this working copy is filtered. The apps map itself keeps the unsupported entries.
        removeUnsupportedApps(appEntries);

        // sort apps by index so that we can detect duplicates easily
        Collections.sort(appEntries);

        boolean needsRepair = false;
        AppEntry previousApp = null;
        for (final AppEntry item : appEntries) {
            final int appIndex = item.getLauncherIndex();

            // skip non-launcher apps (that have -1 index)
            if (appIndex == -1) continue;
            savedApps.add(item);

            if (previousApp != null) {
                // based on the index ordering, we check if two consecutive apps have the same
                // index. if true, a wrongly saved launcher configuration was found
                if (previousApp.getLauncherIndex() == appIndex) {
                    AppLog.logDebugWithTag(LOG_TAG, "Found duplicate indexes in launcher map.");
                    needsRepair = true;
                }
            }

            previousApp = item;
        }

        // sorts list so that it is launcher-index dependent
        Collections.sort(savedApps);

        // 2. Add installed and subscribed apps by using the backend repository
        final List<AppFacade> launcherApps = new ArrayList<>();
        boolean externalAppAdded = false;
        boolean unkownAppRemoved = false;
        boolean internalAppWasNotPurchased = false;

        for (final AppEntry item : savedApps) {

            final String packageName = item.getPackageName();

            // sanity check for null or invalid package names
            if (TextUtils.isEmpty(packageName)) {
                AppLog.logErrorWithTag(LOG_TAG, "Ignored invalid app on launcher without package info!");
                continue;
            }

            final AppFacade app;
            // Contact shortcuts are stored under the ContactCallActivity class name as their
            // package. They are rebuilt from the entry's custom field and name.
            if (packageName.equals(ContactCallActivity.class.getName())) {
                app = toContactApp(item);
            } else {
                app = SmartCompanionApplication.getAppsHolder().findAppByPackage(packageName);
            }

            // apps unknown to the apps holder are tried as installed external apps
            if (app == null) {
                final AppFacade externalApp = AppRegistry.createExternalApp(context, packageName);
                if (externalApp != null) {
                    launcherApps.add(externalApp);
                    externalAppAdded = true;
                } else {

                    // the external app is not installed on the system: delete it
                    AppLog.logErrorWithTag(LOG_TAG, "Unknown app with pkg: " + packageName + " could not be" +
                                            " added to launcher, will be deleted");
                    // The app is neither known nor installed. removeApp drops its map entry and
                    // its button and saves right away. savedApps is a separate list, so the loop
                    // is not disturbed.
                    removeApp(packageName, true);
                    unkownAppRemoved = true;
                }
            } else if (app.isActive()) {
                launcherApps.add(app);
            } else {
                AppLog.logWarnWithTag(LOG_TAG, "Internal app " + app.getLabel(context) + " not purchased !");
                internalAppWasNotPurchased = true;
            }
        }

        // The notification access check is armed only when an external app was added and access is
        // not yet granted.
        if (externalAppAdded && !NotificationAccessHelper.hasNotificationAccess(context)) {
            AppLog.logDebugWithTag(LOG_TAG, "Sending auth request to launcher...");
            NotificationAccessHelper.getInstance().armAccessCheck();
        }

        // 3. Add default apps that aren't on the launcher apps
        boolean apkMissing = false;
        for (AppFacade app : SmartCompanionApplication.getAppsHolder().getDefaultApps()) {
            // Whether an app is missing is decided by AppFacade equality. Missing defaults are
            // inserted at the position LauncherUtils computes, not appended.
            if (!launcherApps.contains(app)) {
                // find its insert position inside the list
                final int insertIndex = LauncherUtils.findInsertPosition(launcherApps, app);
                launcherApps.add(insertIndex, app);

                AppLog.logDebugWithTag(LOG_TAG, "Missing mandatory app: [" + app.getAppId()
                                        + "] " + app.getClassName());
                apkMissing = true;
            }
        }


        // 4. Put the saved entries back in the map
        for (final AppEntry app : savedApps) {
            // Entries go back in through putAppEntry, so contact entries are keyed as package plus
            // "_" plus custom field.
            putAppEntry(app, false);
        }

        // 5. Save launcher state
        settings.saveAsync();

        // 6. Update the launcher buttons
        setLauncherApps(launcherApps);

        // Adding an external app alone does not count as a repair.
        return needsRepair || unkownAppRemoved || apkMissing || internalAppWasNotPurchased;
    }

    /**
     * Translates an AppEntry to a AppFacade. This only works for AppEntries that
     * represent a contact shortcut, i.e., where the packageName matches that of
     * ContactCallActivity
     */
    public AppFacade toContactApp(final AppEntry entry) {
        final String phoneNumber = entry.getCustomField();
        final String displayName = entry.getName();
        return new ContactAppFacade(phoneNumber, displayName);
    }

    /**
     * Checks if any of the apps among the provided ones is not supported by the watch and removes
     * it from the collection entity.
     *
     * @param appEntries the complete list of loaded or received apps
     */
    private void removeUnsupportedApps(final List<AppEntry> appEntries) {
        // Each flag is true when the matching feature is not available on this device.
        final boolean cfRemoved = !SubscriptionDefaults.isFallRiskSupported();
        final boolean glwRemoved = !LiveWearManager.isSupported(context);
        final boolean btleRemoved = !OmronRegistry.hasBluetoothLe(context);
        if (cfRemoved || glwRemoved || btleRemoved) {
            final FallRiskAppFacade fallRiskApp = new FallRiskAppFacade();
            final GlwAppFacade glwApp = new GlwAppFacade();
            final OmronBpAppFacade omronBpApp = new OmronBpAppFacade();

            // Iterate backwards so that remove() doesn't skip or overrun entries
            final int appNbr = appEntries.size();
            // Walking from the end means a removal only shifts entries already visited. With 5
            // entries the loop visits 4, 3, 2, 1, 0.
            for (int index = appNbr - 1; index >= 0; index--) {
                final AppEntry app = appEntries.get(index);

                boolean fallRisk = false;
                boolean glw = false;
                boolean omron = false;

                if (cfRemoved && LauncherUtils.matchesApp(app, fallRiskApp))
                    fallRisk = true;

                if (glwRemoved && LauncherUtils.matchesApp(app, glwApp))
                    glw = true;

                if (btleRemoved && LauncherUtils.matchesApp(app, omronBpApp))
                    omron = true;

                // The index is a primitive int, so this calls List.remove(int) and drops the entry
                // at that position, not an element equal to it.
                if (fallRisk || glw || omron)
                    appEntries.remove(index);
            }
        }
    }

    /**
     * Registers locale receiver
     */
    private void registerLocaleReceiver() {
        final IntentFilter extraFilters = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(localeReceiver, extraFilters);
    }


    public void setLauncherApps(List<AppFacade> apps) {
        // Only a null list is rejected. An empty list is passed on and clears the buttons.
        if (apps == null) {
            AppLog.logErrorWithTag(LOG_TAG, "Trying to set an empty apps list!");
            return;
        }

        LauncherButtonsManager.getInstance().setButtons(apps);
    }

    /**
     * Adds to the current launcher map or replaces existing elements that use the same key (same
     * packageName)
     *
     * @param newApp   new app
     * @param doUpdate if true, saves the new state in the repository. If a repair operation will occur
     *                 right after this call, the save operation can be safely omitted avoiding a
     *                 potential double save
     */
    public synchronized void putAppEntry(final AppEntry newApp, boolean doUpdate) {
        // Entries need a non-empty package name because it forms the map key.
        if (newApp == null || newApp.getPackageName() == null || newApp.getPackageName().isEmpty()) {
            throw new IllegalArgumentException("New app can't be null, neither can its package" +
                                                " name be null or empty");
        }

        final String appName = newApp.getPackageName();
        final String key;

        // contact apps all share the same package name, so their key also gets the custom field
        if (appName.contains(ContactCallActivity.class.getSimpleName())) {
            // Contact shortcuts share one package name, so the custom field makes their keys
            // unique. Package "p" with custom field "x" gives the key "p_x".
            key = appName + "_" + newApp.getCustomField();
        } else {
            key = appName;
        }

        final Map<String, AppEntry> appsMap = settings.getAppsMap();
        appsMap.put(key, newApp);

        if (doUpdate) {
            settings.saveAsync();
        }
    }

    /**
     * Find the configured position of an app on the launcher.
     *
     * @param packageName        the name of the app that will be used as key for the search
     * @param cachedLauncherIndex the index returned if no valid index is stored for that app
     * @return the associated app index, or cachedLauncherIndex if not found
     */
    public int getAppIndex(final String packageName, final int cachedLauncherIndex) {
        int appIndex = cachedLauncherIndex;

        final AppEntry app = settings.getAppsMap().get(packageName);
        if (app != null) {

            // ensure that app index is meaningful (not = -1)
            final int storedIndex = app.getLauncherIndex();
            // A stored -1 never overrides the fallback. -1 is returned only when it is the
            // fallback value itself.
            if (storedIndex != -1) appIndex = storedIndex;
        }

        return appIndex;
    }


    /**
     * Returns the list of contact apps currently added to the launcher.
     *
     * @return a list of ContactApp based from the launcher buttons
     */
    public List<ContactAppFacade> getContactApps() {
        final List<ContactAppFacade> contactApps = new ArrayList<>();

        final List<LauncherButton> buttons = LauncherButtonsManager.getInstance().getButtons();
        for (LauncherButton button : buttons) {
            if (button.getAppFacade() instanceof ContactAppFacade) {
                contactApps.add((ContactAppFacade) button.getAppFacade());
            }
        }

        return contactApps;
    }

    /**
     * Replaces an already existing launcher button/app with a new one defined by the
     * provided app and entry
     *
     * @param appFacade the button behavior
     * @param newApp the button app entry, its launcherIndex represents the launcherButton position
     */
    public synchronized void putApp(final AppFacade appFacade, final AppEntry newApp,
                                    final boolean doUpdate) {
        if (newApp == null || newApp.getPackageName() == null || newApp.getPackageName().isEmpty()) {
            throw new IllegalArgumentException("New app can't be null, neither can its" +
                                                " package name be null or empty");
        }

        // The key here comes from getUniqueKey(), not from the package name that putAppEntry uses.
        final String key = appFacade.getUniqueKey();
        settings.getAppsMap().put(key, newApp);
        // The button position is taken from the entry's launcher index.
        LauncherButtonsManager.getInstance().addApp(newApp.getLauncherIndex(), appFacade);
        AppLog.logDebugWithTag(LOG_TAG, "Added/updated app: " + newApp.getPackageName());

        if (doUpdate) {
            settings.saveAsync();
        }
    }

    public synchronized void putAppWithIndex(final AppFacade app, Integer userIndex, boolean doUpdate) {
        if (app == null) {
            throw new IllegalArgumentException("New app can't be null, neither can its" +
                                                " package name be null or empty");
        }

        Context context = SmartCompanionApplication.getAppContext();
        putApp(app, new AppEntry(context, app, userIndex), doUpdate);
    }

    /**
     * Get the installed apps that have a launcher activity, as external apps.
     *
     * @return the sorted list containing available external apps
     */
    public List<ExternalAppFacade> getExternalApps(final Context context, final boolean removeSelf) {
        // The sorted set drops facades that compare equal, so a package with several launcher
        // activities may appear once.
        final SortedSet<ExternalAppFacade> appFacadeSet = new TreeSet<>();

        final PackageManager pm = context.getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // query all available launcher activities avoiding duplicates from the sorted set
        final List<ResolveInfo> packages = pm.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo resolveFacade : packages) {
            try {
                final String packageName = resolveFacade.activityInfo.packageName;
                // The current launcher index comes from the apps map, or -1 when the package has
                // no entry.
                final int currentIndex = getAppIndex(packageName, -1);
                appFacadeSet.add(new ExternalAppFacade(context, packageName, currentIndex));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // remove the SmartCompanion app itself from the list
        if (removeSelf) {
            try {
                // TreeSet finds the element through compareTo. This removal therefore depends on
                // how ExternalAppFacade is ordered, not on object identity.
                appFacadeSet.remove(new ExternalAppFacade(context, context.getPackageName(), -1));
            } catch (PackageManager.NameNotFoundException e) {
                AppLog.logWarnWithTag(LOG_TAG, "SmartCompanion App not found ?!?");
            }
        }

        final List<ExternalAppFacade> externalAppList = new ArrayList<>(appFacadeSet.size());
        externalAppList.addAll(appFacadeSet);
        return externalAppList;
    }
}
