/*
 * Keeps one process-wide list of launcher buttons, builds it from app facades, and lets callers
 * add, remove and update buttons under a single lock. Public methods that change the list or a
 * button end by calling refresh, which broadcasts LAUNCHER_CHANGES_ACTION. The ones that add,
 * remove by index or replace buttons first send AppUpdateActions.ACTION_UPDATE_APPS through
 * broadcastUpdate. The list stays null until setButtons runs, and until then most methods that
 * read it log a warning and return early. Creating the singleton registers listeners on the
 * launcher settings and, below Android M, on the contacts provider; these either rebroadcast or
 * push the current facades back to LauncherManager.
 */
package pt.fraunhofer.homesmartcompanion.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.SubscriptionAppIds;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.ContactButton;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseObserver;
import pt.fraunhofer.homesmartcompanion.util.AppUpdateActions;
import pt.fraunhofer.homesmartcompanion.util.LauncherHelper;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Manager of the launcher apps order
 */
public final class LauncherButtonsManager
{
    /**
     * The tag also prefixes LAUNCHER_CHANGES_ACTION, so changing it changes the action string that
     * receivers must register for.
     */
    private static final String LOG_TAG = "b";

    /**
     * Created lazily by getInstance, and its constructor registers the observers, so they are
     * registered once for each instance created.
     */
    private static LauncherButtonsManager instance;

    public static final String LAUNCHER_CHANGES_ACTION = LOG_TAG + ".LAUNCHER_CHANGES_ACTION";


    /**
     * Null until setButtons assigns a fresh list. After that, add, remove and addMissingApps
     * change the same list object in place, with lock held.
     */
    private List<LauncherButton> buttons;

    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * must have a Looper, and contact changes are delivered on it.
     */
    private ContactsObserver contactsObserver = new ContactsObserver(new Handler());

    /** Lock {@link #buttons} */
    private final Object lock = new Object();

    /**
     * Set only by markChanged and cleared by every refresh, including the refresh that each list
     * change triggers, so it stays true only until the next such broadcast.
     */
    private boolean dirty = false;

    /**
     * Both listeners are registered on the launcher settings repository by registerObservers; they
     * differ only in what isLoading reports and in a debug log.
     */
    private final DatabaseObserver launcherListener = new LauncherUpdateListener();
    private final DatabaseObserver appsListener = new AppsUpdateListener();

    private LauncherButtonsManager()
    {
        // Registration happens before the list exists; the settings listeners only broadcast and
        // never read buttons.
        registerObservers();
    }

    public static LauncherButtonsManager getInstance()
    {
        // The first call also creates the contacts Handler and registers the observers on the
        // calling thread.
        if (instance == null)
        {
            instance = new LauncherButtonsManager();
        }
        return instance;
    }

    /** Clears the changed mark and broadcasts a {@link #LAUNCHER_CHANGES_ACTION} */
    public void refresh()
    {
        dirty = false;
        // LocalBroadcastManager delivers this asynchronously on the main thread, so receivers run
        // after the caller returns.
        LocalBroadcastManager.getInstance(SmartCompanionApplication.getAppContext()).sendBroadcast(new Intent(LAUNCHER_CHANGES_ACTION));
    }

    /** Marks the apps order as changed */
    public void markChanged()
    {
        dirty = true;
    }

    /**
     * Indicates if the apps order was changed but changes weren't saved
     *
     * @return {@code true} if the apps order was changed
     */
    public boolean isDirty()
    {
        return dirty;
    }

    /**
     * Returns null until setButtons has run. removeNullButtons runs first and drops unlabelled
     * buttons from the stored list itself, not only from the result. In GLP launcher mode,
     * missing default apps are appended to the stored list. Otherwise a filtered copy is returned.
     */
    @Nullable
    public List<LauncherButton> getButtons()
    {
        removeNullButtons();
        if (buttons != null)
        {
            // In GLP mode the stored list is completed and returned as a read-only view, so
            // callers see later changes to it. Otherwise the result is a new list that does not
            // follow the stored one.
            if (LauncherHelper.isGlpLauncher())
            {
                return addMissingApps();
            }
            else
            {
                return filterAllowed(Collections.unmodifiableList(buttons));
            }
        }

        return null;
    }

    /**
     * Appends a button for each displayed default app whose package name no button has yet, then
     * returns a read-only view of the stored list. Example: defaults with packages P1 and P2, both
     * displayed, and buttons holding only P1: a single P2 button is appended. A facade whose
     * createButton returns null is skipped, and the lock is taken separately for each default app
     * rather than for the whole pass.
     */
    @NonNull
    private List<LauncherButton> addMissingApps()
    {
        // Here we add the default app facades that are missing from the buttons
        for (int appId : SubscriptionAppIds.getDefaultAppIds())
        {
            AppFacade defaultFacade = SmartCompanionApplication.getAppsHolder().findApp(appId, false);
            // A default app that this device does not display (e.g. GoLive Wear without
            // Bluetooth LE) gets no button.
            if (!defaultFacade.isDisplayed())
            {
                continue;
            }
            synchronized (lock)
            {
                // Matches by package name rather than by equals, so any button from the same
                // package counts as already present.
                boolean shouldAdd = true;
                for (LauncherButton button : buttons)
                {
                    if (button.getAppFacade().getPackageName().equals(defaultFacade.getPackageName()))
                    {
                        shouldAdd = false;
                    }
                }

                if (shouldAdd)
                {
                    LauncherButton defaultButton = defaultFacade.createButton(SmartCompanionApplication.getAppContext());
                    if (defaultButton != null)
                    {
                        buttons.add(defaultButton);
                    }
                }
            }
        }

        return Collections.unmodifiableList(buttons);
    }

    /**
     * Keeps only shortcut buttons that are not ContactButtons and whose facade class name equals
     * the canonical name of one of LauncherHelper.activityClasses, in their original order.
     * Example: a shortcut whose class name matches the second listed activity is kept; a
     * non-shortcut app is dropped whatever its class name. Reads buttonList without taking the
     * lock.
     */
    @NonNull
    private List<LauncherButton> filterAllowed(@NonNull List<LauncherButton> buttonList)
    {
        List<LauncherButton> filteredButtons = new ArrayList<>();

        for (LauncherButton button : buttonList)
        {
            if (button.getAppFacade().isShortcut() && !(button instanceof ContactButton))
            {
                for (Class<?> supportedActivity : LauncherHelper.activityClasses)
                {
                    if (supportedActivity.getCanonicalName().equals(button.getAppFacade().getClassName()))
                    {
                        filteredButtons.add(button);
                        // Stopping at the first matching class adds each button at most once.
                        break;
                    }
                }
            }
        }
        return filteredButtons;
    }

    /**
     * Returns the removed button's facade. It returns null when the facade is null, when the list
     * is not set, or when no button matches.
     */
    @Nullable
    public AppFacade removeApp(@Nullable AppFacade appFacade)
    {
        if (appFacade == null)
        {
            AppLog.logErrorWithTag(LOG_TAG, "Remove App received null");
            return null;
        }

        if (buttons == null)
        {
            AppLog.logWarnWithTag(LOG_TAG, "Null buttons list!");
            return null;
        }

        synchronized (lock)
        {
            // ArrayList.indexOf calls appFacade.equals against each button and gives -1 when none
            // matches, which removeAppAt rejects. Java monitors are reentrant, so removeAppAt
            // taking lock again does not block.
            return removeAppAt(buttons.indexOf(appFacade));
        }
    }

    /**
     * Drops every button whose label is null from the stored list. getButtons calls it first, so
     * reading the buttons can shrink the list without any broadcast.
     */
    private void removeNullButtons()
    {
        List<LauncherButton> removeList = new ArrayList<>();

        synchronized (lock)
        {
            if (buttons != null)
            {
                for (LauncherButton button : buttons)
                {
                    if (button.getLabel() == null)
                    {
                        // Buttons are collected first, because removing from the list inside the
                        // for-each loop would throw ConcurrentModificationException.
                        removeList.add(button);
                    }
                }

                for (LauncherButton buttonToRemove : removeList)
                {
                    buttons.remove(buttonToRemove);
                }
            }
        }
    }

    /**
     * Valid indexes run from 0 to size-1. Anything else, including the -1 from a failed lookup,
     * logs and returns null without broadcasting.
     */
    @Nullable
    public AppFacade removeAppAt(int index)
    {
        if (buttons == null)
        {
            AppLog.logWarnWithTag(LOG_TAG, "Null buttons list!");
            return null;
        }

        LauncherButton removedButton;

        synchronized (lock)
        {
            if (index < 0 || index >= buttons.size())
            {
                AppLog.logDebugWithTag(LOG_TAG, "App index #" + index + " wasn't there.");
                return null;
            }

            removedButton = buttons.remove(index);
        }

        // onRemoved and both broadcasts run after the lock is released.
        if (removedButton != null)
        {
            AppLog.logDebugWithTag(LOG_TAG, "Removed app at index " + index + ": " + removedButton.getLabel());
            removedButton.onRemoved();
            broadcastUpdate();
            refresh();

            return removedButton.getAppFacade();
        }
        return null;
    }

    /**
     * Removes the first app specified by the packageName
     *
     * @param packageName the application's package unique name
     */
    public void removeExternalApp(@NonNull String packageName)
    {
        if (buttons == null)
        {
            AppLog.logWarnWithTag(LOG_TAG, "Null buttons list!");
            return;
        }

        synchronized (lock)
        {
            // Iterator.remove keeps the iteration valid while deleting. The loop stops at the
            // first button whose facade package matches, so later buttons from the same package
            // stay.
            for (Iterator<LauncherButton> iterator = buttons.iterator(); iterator.hasNext(); )
            {
                LauncherButton button = iterator.next();
                if (button.getAppFacade().getPackageName().equals(packageName))
                {
                    iterator.remove();
                    button.onRemoved();
                    // Only LAUNCHER_CHANGES_ACTION is sent here, and it is sent while lock is
                    // still held.
                    refresh();
                    AppLog.logDebugWithTag(LOG_TAG, "Removed external app: " + packageName);
                    break;
                }
            }
        }
    }

    /**
     * Inserts a button for appFacade at index when 0 <= index <= size, and appends it otherwise.
     * Example: with 3 buttons, index 3 puts it at the end, and index 5 or -1 also appends. Returns
     * false without broadcasting when the list is not set, the facade is already present, or
     * createButton returns null.
     */
    public boolean addApp(int index, AppFacade appFacade)
    {
        if (buttons == null)
        {
            AppLog.logErrorWithTag(LOG_TAG, "Null buttons list!");
            return false;
        }

        synchronized (lock)
        {
            // contains passes appFacade to equals against each button, the same check that indexOf
            // uses.
            if (buttons.contains(appFacade))
            {
                return false;
            }

            LauncherButton button = appFacade.createButton(SmartCompanionApplication.getAppContext());
            if (button == null)
            {
                return false;
            }
            if (index >= 0 && index <= buttons.size())
            {
                buttons.add(index, button);
            }
            else
            {
                buttons.add(button);
            }
        }
        broadcastUpdate();
        refresh();
        return true;
    }

    /**
     * Replaces the whole list. Each old button gets onRemoved, then a new list is built from apps
     * in order, skipping facades whose createButton returns null. apps must not be null, since its
     * size is read. Both broadcasts follow.
     */
    public void setButtons(List<AppFacade> apps)
    {
        // onRemoved runs on the old buttons before the lock is taken.
        if (buttons != null && !buttons.isEmpty())
        {
            for (LauncherButton button : buttons)
            {
                button.onRemoved();
            }
        }

        synchronized (lock)
        {
            Context context = SmartCompanionApplication.getAppContext();
            List<LauncherButton> buttonList = new ArrayList<>(apps.size());

            for (AppFacade appFacade : apps)
            {
                LauncherButton button = appFacade.createButton(context);
                if (button != null)
                {
                    buttonList.add(button);
                }
            }

            // Because the reference is swapped, a read-only view handed out earlier by getButtons
            // keeps showing the old list.
            buttons = buttonList;
        }

        broadcastUpdate();
        refresh();
    }

    /**
     * Sends AppUpdateActions.ACTION_UPDATE_APPS locally. This is separate from the
     * LAUNCHER_CHANGES_ACTION that refresh sends, and callers send it before calling refresh.
     */
    private void broadcastUpdate()
    {
        Context context = SmartCompanionApplication.getAppContext();
        final Intent updateIntent = new Intent(AppUpdateActions.ACTION_UPDATE_APPS);
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);
    }

    /**
     * Updates the notification state and the launch intent of a button
     *
     * @param appFacade the facade used to compare the one in the LauncherButton
     * @param notification if the button has notification
     * @param intent the intent to be launched when clicked
     */
    public void updateButton(@NonNull AppFacade appFacade, boolean notification, @Nullable Intent intent)
    {
        if (buttons == null)
        {
            AppLog.logWarnWithTag(LOG_TAG, "Null buttons list!");
            return;
        }

        synchronized (lock)
        {
            int buttonIndex = buttons.indexOf(appFacade);

            if (buttonIndex < 0)
            {
                AppLog.logWarnWithTag(LOG_TAG, "How come this app isn't found!? " + appFacade.getComponentName());
                return;
            }

            LauncherButton button = buttons.get(buttonIndex);
            button.setNotification(notification);
            // setLaunchIntent stores the intent only if the button holds none yet; while an
            // earlier intent is stored, a later one is ignored.
            button.setLaunchIntent(intent);
        }
        refresh();
    }

    /**
     * Clears the notification flag of the matching button, except for the messages app, whose
     * button keeps its state. Only the refresh broadcast is sent.
     */
    public void resetNotifications(AppFacade appFacade)
    {
        if (buttons == null)
        {
            AppLog.logWarnWithTag(LOG_TAG, "Null buttons list!");
            return;
        }

        synchronized (lock)
        {
            int buttonIndex = buttons.indexOf(appFacade);
            if (buttonIndex < 0)
            {
                AppLog.logWarnWithTag(LOG_TAG, "How come this app isn't found!? " + appFacade.getComponentName());
                return;
            }
            else if (appFacade.getAppId() == AppIds.MESSAGES)
            {
                AppLog.logDebugWithTag(LOG_TAG, "Ignored messages app notification reset. As intended!");
                return;
            }

            LauncherButton button = buttons.get(buttonIndex);
            button.setLaunchIntent((Intent)null);
            // With notification false, createIntent skips any stored launch intent and builds one
            // from the facade's class name.
            button.setNotification(false);
            AppLog.logDebugWithTag(LOG_TAG, "Resetting notifications for: " + button.getLabel());
        }
        refresh();
    }

    /**
     * Position of the button matching facade, or -1 when none matches; read without taking the
     * lock.
     */
    public int indexOfApp(AppFacade facade)
    {
        return buttons.indexOf(facade);
    }

    private void registerObservers()
    {
        SettingsManager.getInstance().getRepository().getLauncherSettings().registerObserver(launcherListener);
        SettingsManager.getInstance().getRepository().getLauncherSettings().registerObserver(appsListener);
        // Contacts are only observed here before API level 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            // With notifyForDescendants set to true, changes under child URIs of the contacts URI
            // are reported as well.
            SmartCompanionApplication.getAppContext().getContentResolver()
                                     .registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
        }
    }

    /**
     * Observes changes made by the user settings of the launcher order
     */
    private class LauncherUpdateListener implements DatabaseObserver
    {

        /**
         * Ignores isLoading and resends both broadcasts, so listeners read the buttons again.
         */
        @Override
        public void onLoadingChanged(boolean isLoading)
        {
            AppLog.logDebugWithTag(LOG_TAG, "Receiving a launcher update from: " +
                    LauncherUpdateListener.class.getSimpleName());

            broadcastUpdate();
            refresh();
        }

        @Override
        public boolean isLoading()
        {
            return false;
        }
    }

    /**
     * Observes changes made by the user settings of the Subscription Apps
     */
    private class AppsUpdateListener implements DatabaseObserver
    {

        @Override
        public void onLoadingChanged(boolean isLoading)
        {
            // Sends the same two broadcasts as LauncherUpdateListener, without the log.
            broadcastUpdate();
            refresh();
        }

        @Override
        public boolean isLoading()
        {
            return true;
        }
    }

    /**
     * Observes any change on the Contacts list and, when it happens, sets the launcher apps again
     * from the current buttons.
     */
    private class ContactsObserver extends android.database.ContentObserver
    {
        /**
         * Creates a content observer.
         *
         * @param mainThreadHandler The handler to run {@link #onChange} on, or null if none.
         */
        public ContactsObserver(Handler mainThreadHandler)
        {
            super(mainThreadHandler);
        }

        @Override
        public void onChange(boolean selfChange)
        {
            // Forwards with a null Uri so that both callbacks share one path.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri)
        {
            // Goes through getButtons, so in GLP launcher mode missing defaults are appended
            // first; otherwise only the filtered shortcuts are passed on.
            List<LauncherButton> lButtons = LauncherButtonsManager.getInstance().getButtons();
            if (lButtons == null)
            {
                return;
            }
            // Facades are copied under lock, because in GLP mode lButtons is a view backed by the
            // stored list.
            List<AppFacade> appFacades = new ArrayList<>();
            synchronized (lock)
            {
                for (LauncherButton b : lButtons)
                {
                    appFacades.add(b.getAppFacade());
                }
            }

            // The facades are handed on after the lock is released.
            LauncherManager.getInstance().setLauncherApps(appFacades);
        }
    }
}
