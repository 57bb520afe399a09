package pt.fraunhofer.homesmartcompanion.util;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.SmartCompanionApplication;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppIds;
import pt.fraunhofer.homesmartcompanion.apps.facades.ContactAppFacade;
import pt.fraunhofer.homesmartcompanion.couch.pojo.apps.AppEntry;
import pt.fraunhofer.homesmartcompanion.couch.pojo.subscription.SubscriptionDefaults;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherManager;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.ContactButton;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherGroup;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;

/**
 * Helper class for all kinds of operations on the app drawer.
 */
public class LauncherUtils {

    private static final String TAG = "n";

    public static void setSpecialAppVisible(boolean visible) {
        setAppVisible(AppIds.SPECIAL_APP_ID, visible);
    }

    /**
     * Search and toggle an app's visibility on the app drawer. If no button is found and the app is to be made
     * visible, this method will try  to add it in between the other buttons to keep our expected sorting
     * criteria.
     *
     * @param appId   The ID of the app to be hidden or shown
     * @param visible True if the app is to be made visible
     */
    public static void setAppVisible(int appId, boolean visible) {
        // Get the buttons currently shown
        List<LauncherButton> buttons = LauncherButtonsManager.getInstance()
                .getButtons();
        AppFacade appFacade = SmartCompanionApplication.getAppsHolder().getApp(appId);

        // This is the app's current position among the shown buttons, or -1 when it is not shown.
        int index = buttons.indexOf(appFacade);
        if (!visible) {
            LauncherManager.getInstance().replaceApp(appFacade, true);
        } else {
            LauncherManager.getInstance().replaceApp(appFacade, false);
            // An app that is already shown keeps its position; otherwise one is derived from its
            // group and order.
            if (index < 0) {
                index = findInsertPosition(buttons, appFacade);
            }
            LauncherManager.getInstance().putAppWithIndex(appFacade, index, true);
        }
    }

    /**
     * Find the position to insert a new app facade on the currently ordered apps.
     *
     * @param apps     The currently sorted list of applications
     * @param appFacade The facade we need to add
     * @return The position to insert the app facade
     */
    public static <T> int findInsertPosition(List<T> apps, AppFacade appFacade) {
        // The special app always goes first.
        if (appFacade.getAppId() == AppIds.SPECIAL_APP_ID) {
            return 0;
        }
        int group = appFacade.getGroup().ordinal();
        if (group == LauncherGroup.OTHER.ordinal()) {
            return apps.size();
        }
        int insertAt = -1;
        // The list must already be sorted by group, then by order. Example: with [A order 1, A
        // order 3, B], a new A with order 2 returns 1, and a new A with order 5 returns 2, just
        // before B.
        for (int i = 0, size = apps.size(); i < size; ++i) {
            AppFacade existing = toAppFacade(apps.get(i));
            int existingGroup = existing.getGroup().ordinal();
            if (existingGroup == group) {
                // Save this position
                if (appFacade.getOrder() <= existing.getOrder()) {
                    return i;
                }
                insertAt = i;
            } else if (existingGroup == LauncherGroup.OTHER.ordinal()) {
                // If we previously found a position, use it.
                // Otherwise, continue
                if (insertAt != -1) {
                    // An OTHER entry reached after the group's members ends the group, so the new
                    // app goes right after its last member.
                    return insertAt + 1;
                }
            } else if (existingGroup > group) {
                return i;
            }
        }
        // Check if we've already found the position
        if (insertAt != -1) {
            return insertAt + 1;
        }
        return apps.size();
    }

    /**
     * Use a bit of generic voodoo to allow for sorting either AppFacade list, or ScLauncherButton list
     * using the same interface.
     *
     * @param object Either a ScLauncherButton or an AppFacade, otherwise will throw an exception
     * @return The AppFacade contained in the object
     */
    @SuppressWarnings("unchecked")
    private static <T> AppFacade toAppFacade(T object) {
        // Null entries and types other than AppFacade or LauncherButton throw instead of being
        // skipped.
        if (object == null) {
            throw new IllegalStateException("Null object in App list!");
        }
        if (object instanceof AppFacade) {
            return (AppFacade) object;
        }
        if (!(object instanceof LauncherButton)) {
            throw new IllegalStateException("Generic object must be either ScLauncherButton or"
                    + " AppFacade! Found: " + object.getClass());
        }
        return ((LauncherButton) object).getAppFacade();
    }

    public static int indexInLauncher(AppFacade appFacade) {
        return LauncherButtonsManager.getInstance()
                .getButtons().indexOf(appFacade);
    }

    public static boolean isAppInLauncher() {
        // When there is no button list, the special app counts as not shown.
        if (LauncherButtonsManager.getInstance()
                .getButtons() != null) {
            return LauncherButtonsManager.getInstance()
                    .getButtons().contains(SmartCompanionApplication.getAppsHolder()
                            .getApp(AppIds.SPECIAL_APP_ID));
        }

        return false;

    }

    public static List<AppFacade> getSortedApps() {
        List<AppFacade> facadeList =
                new ArrayList<>(SmartCompanionApplication.getAppsHolder().getVisibleApps());
        // The visible apps are copied, sorted and returned.
        Collections.sort(facadeList,
                SubscriptionDefaults.SubscriptionFeatures.getAppComparator());
        return facadeList;
    }

    /**
     * Creates the gradient that will be applied to the app drawers background.
     *
     * @return the calculated and resized gradient.
     */
    public static ShapeDrawable.ShaderFactory createGradientFactory() {
        return new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                Context context = SmartCompanionApplication.getAppContext();
                int[] colors = {
                        ContextCompat.getColor(context, R.color.launcher_back_gradient_start_color),
                        ContextCompat.getColor(context, R.color.launcher_back_gradient_center_color),
                        ContextCompat.getColor(context, R.color.launcher_back_gradient_end_color)};
                // The gradient runs vertically over the full height, with its centre stop at 0.2
                // when activity monitoring is on and at 0.075 otherwise. The setting is read on
                // each resize.
                float[] positions = new float[]{0f,
                        SettingsManager.getInstance().getRepository().getActivityMonitoringSettings().isActivityMonitoringEnable() ? 0.2f : 0.075f, 1f};
                return new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.CLAMP);
            }
        };
    }

    /**
     * Checks whether the entry and the apps native ids match.
     *
     * @param entry the launcher entry to compare
     * @param app   the app to compare
     * @return true if both native ids are equal and false otherwise
     */
    public static boolean matchesApp(final AppEntry entry, final AppFacade app) {
        // The entry's package must not be null. Shortcuts are stored under their name.
        return entry.getPackageName().equals(app.getUniqueKey());
    }

    /**
     * Finds the contact button for this contact id if it exists in the launcher.
     *
     * @param contactId the contact id that will be used to find if exists a contact button for that one.
     * @return the contact button corresponding to the given contact id
     * or null it if none exists for contact id or it isn't in the launcher.
     */
    public static ContactButton findContactButton(long contactId) {
        ContactButton contactButton = null;

        List<LauncherButton> launcherButtons = LauncherButtonsManager.getInstance().getButtons();
        for (LauncherButton button : launcherButtons) {
            if ((button instanceof ContactButton)) {
                // Every ContactButton is assumed to hold a ContactAppFacade; any other facade
                // makes this cast throw.
                ContactAppFacade contactAppFacade = (ContactAppFacade) button.getAppFacade();
                if (contactAppFacade.getContactId() == contactId) {
                    contactButton = (ContactButton) button;
                    break;
                }
            }
        }

        // Returns the first match, or null when no contact button has this id.
        return contactButton;
    }

    /**
     * Removes the contact button from the launcher if exists.
     *
     * @param appName           the name of the application to which the button that we want to remove belongs to
     * @param packageNativeName the phone number the contact's button calls
     */
    public static void removeContactApp(final Context context, String appName, String packageNativeName) {
        ContactAppFacade foundApp = null;
        List<LauncherButton> launcherButtons =
                LauncherButtonsManager.getInstance().getButtons();

        for (LauncherButton button : launcherButtons) {
            if (button instanceof ContactButton) {
                ContactAppFacade contactApp = (ContactAppFacade) button.getAppFacade();
                if (TextUtils.equals(contactApp.getPhoneNumber(), packageNativeName)) {
                    // Both the number and the display name in the given context must match; only
                    // the first matching button is removed.
                    if (contactApp.getLabel(context).equals(appName)) {
                        foundApp = contactApp;
                        break;
                    }
                }
            }
        }

        if (foundApp != null) {
            removeApp(foundApp);
        }
    }

    /**
     * Removes the app from the launcher if exists.
     *
     * @param appFacade that represents the app that will be removed
     */
    public static void removeApp(AppFacade appFacade) {
        LauncherManager.getInstance().replaceApp(appFacade, true);
        LauncherButtonsManager.getInstance().refresh();
    }

    public static void addContactApp(Context context, ContactAppFacade appFacade,
                                     int appIndex) {
        List<LauncherButton> launcherButtons =
                LauncherButtonsManager.getInstance().getButtons();

        // If the app index is not given and the launcherButton list is not empty,
        // then adds the app to the end of the launcher
        if (appIndex == -1 && launcherButtons != null) {
            appIndex = launcherButtons.size();
        }

        AppEntry appEntry = new AppEntry(context, appFacade, appIndex);
        LauncherManager.getInstance().putApp(appFacade, appEntry, true);
        // Order matters here: insert, renumber indexes, persist, then redraw, so the saved and
        // displayed layout match.
        LauncherManager.getInstance().updateLauncherIndexes();
        // Save the settings so that the changes are persisted
        SettingsManager.getInstance().getRepository().getLauncherSettings().saveAsync();
        // Update the UI so that the layout changes in runtime
        LauncherButtonsManager.getInstance().refresh();
    }
}
