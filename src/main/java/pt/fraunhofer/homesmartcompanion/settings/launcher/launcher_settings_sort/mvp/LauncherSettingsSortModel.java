/*
 * Reads the launcher buttons and writes a new button order back to the stored launcher settings
 * and to the running launcher. saveApps rebuilds the per-app entries keyed by unique key, sets
 * index -1 on stored apps left out, saves asynchronously, then hands the ordered facades to
 * LauncherManager.
 */
package pt.fraunhofer.homesmartcompanion.settings.launcher.launcher_settings_sort.mvp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.fraunhofer.homesmartcompanion.apps.AbstractAppFacade;
import pt.fraunhofer.homesmartcompanion.apps.AppFacade;
import pt.fraunhofer.homesmartcompanion.couch.pojo.apps.AppEntry;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherManager;
import pt.fraunhofer.homesmartcompanion.launcher.LauncherButtonsManager;
import pt.fraunhofer.homesmartcompanion.launcher.buttons.LauncherButton;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces.ILauncherSettings;

public class LauncherSettingsSortModel {

    public static final String TAG = "a";

    private Context context;

    public LauncherSettingsSortModel(final Context context) {
        this.context = context;
    }

    /**
     * Returns a new list holding the manager's buttons, so reordering it leaves the manager's own
     * list untouched; the button objects themselves are shared.
     */
    public List<LauncherButton> getButtons() {
        return new ArrayList<>(LauncherButtonsManager.getInstance().getButtons());
    }

    /**
     * Each button's launcher index is its position in newAppsList, so [A, B, C] gives A=0, B=1,
     * C=2; indexOf finds the first match, so a button listed twice gets its first position.
     */
    public void saveApps(final List<LauncherButton> newAppsList, final List<AbstractAppFacade> apps) {
        final Map<String, AppEntry> appsMap = SettingsManager.getInstance().getRepository().getLauncherSettings().getAppsMap();
        List<String> newAppEntriesFacadeNames = new ArrayList<>();

        final ILauncherSettings launcherSettings = SettingsManager.getInstance().getRepository().getLauncherSettings();
        for (LauncherButton appEntry : newAppsList) {
            String name2 = appEntry.getAppFacade().getUniqueKey();
            appsMap.put(name2, new AppEntry(context, appEntry.getAppFacade(), newAppsList.indexOf(appEntry)));
            newAppEntriesFacadeNames.add(name2);
        }

        // A stored key missing from the new buttons keeps its entry, so its other stored data
        // survives even though it leaves the launcher.
        for (String name2 : appsMap.keySet()) {
            if (! newAppEntriesFacadeNames.contains(name2)) {
                AppEntry appEntry = appsMap.get(name2);
                appEntry.setLauncherIndex(-1); // this removes app from launcher list
            }
        }

        // Entries for apps are written last, so they replace any entry with the same key set
        // above.
        if (apps != null) {
            for (AbstractAppFacade facade : apps) {
                appsMap.put(facade.getUniqueKey(), new AppEntry(context, facade, newAppsList.indexOf(facade)));
            }
        }

        launcherSettings.setAppsMap(appsMap);
        launcherSettings.saveAsync();

        List<AppFacade> appFacades = new ArrayList<>();

        for (LauncherButton button : newAppsList) {
            appFacades.add(button.getAppFacade());
        }
        LauncherManager.getInstance().setLauncherApps(appFacades);
    }

    public Context getContext() {
        return context;
    }
}
